/*
 * Carries the text of an "error" reply, read from the message parameter, which may be null.
 */
package com.intellij.firefoxConnector.commands.responses;

public class ErrorResponse extends FirefoxResponse {
  private final String myMessage;

  public ErrorResponse(final int id, final String message) {
    super(id);
    myMessage = message;
  }

  public String getMessage() {
    return myMessage;
  }
}

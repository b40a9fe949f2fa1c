/*
 * Wraps a plain "string" reply; the value is stored as received and may be null.
 */
package com.intellij.firefoxConnector.commands.responses;

public class StringResponse extends FirefoxResponse {
  private final String myValue;

  public StringResponse(final int id, final String value) {
    super(id);
    myValue = value;
  }

  public String getValue() {
    return myValue;
  }
}

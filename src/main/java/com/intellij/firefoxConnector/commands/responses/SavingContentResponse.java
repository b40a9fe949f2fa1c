/*
 * Carries the content type named in a "contentSaved" message; it is taken from the contentType
 * parameter and may be null.
 */
package com.intellij.firefoxConnector.commands.responses;

public class SavingContentResponse extends FirefoxResponse {
  private final String myContentType;

  public SavingContentResponse(final int id, final String contentType) {
    super(id);
    myContentType = contentType;
  }

  public String getContentType() {
    return myContentType;
  }
}

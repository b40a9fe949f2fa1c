/*
 * Reports a new page address; the factory normalizes the url with fixUrl before building this
 * object.
 */
package com.intellij.firefoxConnector.commands.responses;

public class LocationChangedResponse extends FirefoxResponse {
  private final String myUrl;

  public LocationChangedResponse(final int id, final String url) {
    super(id);
    myUrl = url;
  }

  public String getUrl() {
    return myUrl;
  }
}

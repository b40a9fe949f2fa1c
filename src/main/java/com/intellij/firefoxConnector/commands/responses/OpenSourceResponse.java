/*
 * Carries the url from an "openSource" message, already normalized by the factory's fixUrl.
 */
package com.intellij.firefoxConnector.commands.responses;

public class OpenSourceResponse extends FirefoxResponse {
  private final String myUrl;

  public OpenSourceResponse(int id, final String url) {
    super(id);
    myUrl = url;
  }

  public String getUrl() {
    return myUrl;
  }
}

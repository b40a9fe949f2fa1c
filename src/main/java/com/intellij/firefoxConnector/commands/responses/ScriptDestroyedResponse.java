/*
 * Reports a script that has gone away, identified by its normalized url and integer tag, the same
 * fields ScriptCreatedResponse carries.
 */
package com.intellij.firefoxConnector.commands.responses;

public class ScriptDestroyedResponse extends FirefoxResponse {
  private String myUrl;
  private int myTag;

  public ScriptDestroyedResponse(final int id, final String url, final int tag) {
    super(id);
    myUrl = url;
    myTag = tag;
  }

  public String getUrl() {
    return myUrl;
  }

  public int getTag() {
    return myTag;
  }
}

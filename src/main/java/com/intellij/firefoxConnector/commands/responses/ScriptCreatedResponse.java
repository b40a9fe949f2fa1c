/*
 * Describes a newly reported script: its url, tag, function name and the inclusive range of lines
 * it spans.
 */
package com.intellij.firefoxConnector.commands.responses;

public class ScriptCreatedResponse extends FirefoxResponse {
  private final String myUrl;
  private final int myTag;
  private final String myFunctionName;
  private final int myStartLine;
  private final int myEndLine;

  public ScriptCreatedResponse(final int id, final String url, final int tag, final String functionName, final int startLine, final int lineExtent) {
    super(id);
    myUrl = url;
    myTag = tag;
    myFunctionName = functionName;
    myStartLine = startLine;
    myEndLine = startLine + lineExtent - 1;
  }

  public String getUrl() {
    return myUrl;
  }

  public int getTag() {
    return myTag;
  }

  public String getFunctionName() {
    return myFunctionName;
  }

  public int getStartLine() {
    return myStartLine;
  }

  public int getEndLine() {
    return myEndLine;
  }
}

/*
 * Reports that execution stopped at a url and line, with the script tag and function name kept by
 * the base class; the factory normalizes the url first.
 */
package com.intellij.firefoxConnector.commands.responses;

public class SuspendedResponse extends StackFrameInfoResponseBase {
  private final String myUrl;
  private final int myLine;

  public SuspendedResponse(final int id,
                           final String url, final int line,
                           final long scriptTag, final String functionName) {
    super(id, scriptTag, functionName);
    myUrl = url;
    myLine = line;
  }

  public String getUrl() {
    return myUrl;
  }

  public int getLine() {
    return myLine;
  }
}

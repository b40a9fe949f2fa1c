/*
 * Describes one stack frame: the url and line of its location plus the frame index, on top of the
 * script tag and function name held by the base class.
 */
package com.intellij.firefoxConnector.commands.responses;

import org.jetbrains.annotations.Nullable;

public class StackFrameInfoResponse extends StackFrameInfoResponseBase {
  private final String myUrl;
  private final int myLine;
  /**
   * The factory parses this from the "index" parameter, separately from the response id.
   */
  private final int myFrameIndex;

  public StackFrameInfoResponse(final int id, final String url, final int line,
                                final long scriptTag, @Nullable final String functionName,
                                final int frameIndex) {
    super(id, scriptTag, functionName);
    myUrl = url;
    myLine = line;
    myFrameIndex = frameIndex;
  }

  public String getUrl() {
    return myUrl;
  }

  public int getLine() {
    return myLine;
  }

  public int getFrameIndex() {
    return myFrameIndex;
  }
}

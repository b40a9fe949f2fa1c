/*
 * Shared base for the breakpoint, suspension and stack frame replies, storing the script tag and
 * function name they have in common.
 */
package com.intellij.firefoxConnector.commands.responses;

import org.jetbrains.annotations.Nullable;

public class StackFrameInfoResponseBase extends FirefoxResponse {
  private long myScriptTag;
  /**
   * Null when the message carries no function parameter.
   */
  private String myFunctionName;

  public StackFrameInfoResponseBase(final int id, final long scriptTag, @Nullable final String functionName) {
    super(id);
    myScriptTag = scriptTag;
    myFunctionName = functionName;
  }

  public long getScriptTag() {
    return myScriptTag;
  }

  @Nullable
  public String getFunctionName() {
    return myFunctionName;
  }
}

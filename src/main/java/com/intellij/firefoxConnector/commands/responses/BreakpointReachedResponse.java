/*
 * Carries a stop at a numbered breakpoint, with its id and log text added to the script tag and
 * function name held by the base class.
 */
package com.intellij.firefoxConnector.commands.responses;

public class BreakpointReachedResponse extends StackFrameInfoResponseBase {
  private final int myBreakpointId;
  /**
   * Read from the "log" parameter and stored as given, so it is null when that parameter is
   * absent.
   */
  private final String myLogMessage;

  public BreakpointReachedResponse(final int id, final int breakpointId, final String logMessage,
                                   long scriptTag, final String functionName) {
    super(id, scriptTag, functionName);
    myBreakpointId = breakpointId;
    myLogMessage = logMessage;
  }

  public String getLogMessage() {
    return myLogMessage;
  }

  public int getBreakpointId() {
    return myBreakpointId;
  }
}

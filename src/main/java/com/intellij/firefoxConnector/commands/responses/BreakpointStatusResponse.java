/*
 * Reports the status text returned for a breakpoint request, together with the breakpoint id it
 * refers to.
 */
package com.intellij.firefoxConnector.commands.responses;

import org.jetbrains.annotations.NonNls;

public class BreakpointStatusResponse extends FirefoxResponse {
  @NonNls public static final String OK = "OK";
  private final String myStatus;
  private final int myBreakpointId;

  public BreakpointStatusResponse(final int id, final String status, final int breakpointId) {
    super(id);
    myStatus = status;
    myBreakpointId = breakpointId;
  }

  public int getBreakpointId() {
    return myBreakpointId;
  }

  public String getStatus() {
    return myStatus;
  }

  /**
   * Calls equals on the constant, so a null status yields false instead of throwing; matching is
   * case-sensitive, so "ok" does not count.
   */
  public boolean isOk() {
    return OK.equals(myStatus);
  }
}

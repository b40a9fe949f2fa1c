// Stand-in for the IDE's API: a breakpoint, its condition, log expression and whether it suspends.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.Nullable;

/**
 * Plain fields hold the condition and log expression, and suspending stays on unless it is set
 * off.
 */
public abstract class XBreakpoint<P extends XBreakpointProperties> {
  private String myCondition;
  private String myLogExpression;
  private boolean mySuspend = true;

  @Nullable
  public abstract XSourcePosition getSourcePosition();

  @Nullable
  public String getCondition() {
    return myCondition;
  }

  public void setCondition(@Nullable String condition) {
    myCondition = condition;
  }

  @Nullable
  public String getLogExpression() {
    return myLogExpression;
  }

  public void setLogExpression(@Nullable String logExpression) {
    myLogExpression = logExpression;
  }

  public boolean isSuspend() {
    return mySuspend;
  }

  public void setSuspend(boolean suspend) {
    mySuspend = suspend;
  }
}

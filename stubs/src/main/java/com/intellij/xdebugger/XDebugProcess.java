// Stand-in for the IDE's API: the debugger's side of a session; the session calls it.
package com.intellij.xdebugger;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps its session; hooks are empty, no handlers are offered, and the state message follows the
 * session's stopped flag.
 */
public abstract class XDebugProcess {
  private final XDebugSession mySession;

  protected XDebugProcess(@NotNull XDebugSession session) {
    mySession = session;
  }

  public XDebugSession getSession() {
    return mySession;
  }

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return new XBreakpointHandler<?>[0];
  }

  public XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return null;
  }

  public void sessionInitialized() {
  }

  public void registerAdditionalContent(@NotNull RunnerLayoutUi ui) {
  }

  public void startPausing() {
  }

  public abstract void startStepOver();

  public abstract void startStepInto();

  public abstract void startStepOut();

  public abstract void stop();

  public abstract void resume();

  public abstract void runToPosition(@NotNull XSourcePosition position);

  public String getCurrentStateMessage() {
    return mySession.isStopped() ? "Disconnected" : "Connected";
  }
}

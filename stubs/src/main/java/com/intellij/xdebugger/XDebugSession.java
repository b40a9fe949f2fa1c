// Stand-in for the IDE's debug session: it starts its process, hands it the IDE's line
// breakpoints, keeps where the process stopped and prints what the IDE would show.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Is a class here, where the IDE's session is an interface, and it prints where the IDE would
 * update its views. start() lets the starter create the process, registers every given line
 * breakpoint with each of its handlers, then calls registerAdditionalContent and
 * sessionInitialized in that order. positionReached stores the suspend context and wakes
 * waitForSuspendContext; each step, resume and run-to call clears it before passing on to the
 * process, and stop() acts only once, clearing it, disposing the UI contents and leaving the
 * manager's list.
 */
public class XDebugSession {
  private final Project myProject;
  private final RunProfile myRunProfile;
  private final RunContentDescriptor myRunContentDescriptor = new RunContentDescriptor();
  private final RunnerLayoutUi myUi = new RunnerLayoutUi();
  private final Map<XBreakpoint<?>, Icon> myBreakpointIcons = new ConcurrentHashMap<XBreakpoint<?>, Icon>();
  private final Map<XBreakpoint<?>, String> myBreakpointMessages = new ConcurrentHashMap<XBreakpoint<?>, String>();
  private XDebugProcess myDebugProcess;
  private XSuspendContext mySuspendContext;
  private boolean myStopped;

  XDebugSession(Project project, @Nullable RunProfile runProfile) {
    myProject = project;
    myRunProfile = runProfile;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  void start(XDebugProcessStarter starter, List<XLineBreakpoint<?>> breakpoints) {
    myDebugProcess = starter.start(this);
    for (XBreakpointHandler handler : myDebugProcess.getBreakpointHandlers()) {
      for (XLineBreakpoint<?> breakpoint : breakpoints) {
        handler.registerBreakpoint(breakpoint);
      }
    }
    myDebugProcess.registerAdditionalContent(myUi);
    myDebugProcess.sessionInitialized();
  }

  public Project getProject() {
    return myProject;
  }

  @Nullable
  public RunProfile getRunProfile() {
    return myRunProfile;
  }

  public RunContentDescriptor getRunContentDescriptor() {
    return myRunContentDescriptor;
  }

  public RunnerLayoutUi getUI() {
    return myUi;
  }

  public XDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  public synchronized boolean isStopped() {
    return myStopped;
  }

  public synchronized XSuspendContext getSuspendContext() {
    return mySuspendContext;
  }

  /**
   * Waits up to timeout milliseconds for the session to stop somewhere.
   */
  @Nullable
  public synchronized XSuspendContext waitForSuspendContext(long timeout) throws InterruptedException {
    long end = System.currentTimeMillis() + timeout;
    while (mySuspendContext == null && !myStopped && System.currentTimeMillis() < end) {
      wait(Math.max(1, end - System.currentTimeMillis()));
    }
    return mySuspendContext;
  }

  public void positionReached(XSuspendContext suspendContext) {
    XExecutionStack stack = suspendContext.getActiveExecutionStack();
    XStackFrame frame = stack != null ? stack.getTopFrame() : null;
    System.out.println("Suspended at " + (frame != null ? frame.getSourcePosition() : null));
    synchronized (this) {
      mySuspendContext = suspendContext;
      notifyAll();
    }
  }

  /**
   * Prints the log message, and stops at the breakpoint when it suspends.
   */
  public boolean breakpointReached(XBreakpoint<?> breakpoint, @Nullable String logMessage, XSuspendContext suspendContext) {
    if (logMessage != null) {
      myRunContentDescriptor.getExecutionConsole().print(logMessage + "\n", ConsoleViewContentType.NORMAL_OUTPUT);
    }
    if (!breakpoint.isSuspend()) return false;
    positionReached(suspendContext);
    return true;
  }

  public void updateBreakpointPresentation(XLineBreakpoint<?> breakpoint, Icon icon, @Nullable String errorMessage) {
    myBreakpointIcons.put(breakpoint, icon);
    if (errorMessage != null) {
      myBreakpointMessages.put(breakpoint, errorMessage);
    }
    else {
      myBreakpointMessages.remove(breakpoint);
    }
    System.out.println("Breakpoint " + breakpoint + ": " + icon + (errorMessage != null ? " (" + errorMessage + ")" : ""));
  }

  @Nullable
  public Icon getBreakpointIcon(XBreakpoint<?> breakpoint) {
    return myBreakpointIcons.get(breakpoint);
  }

  @Nullable
  public String getBreakpointMessage(XBreakpoint<?> breakpoint) {
    return myBreakpointMessages.get(breakpoint);
  }

  /**
   * Empty here, so nothing is redrawn, while the IDE rebuilds its debugger views.
   */
  public void rebuildViews() {
  }

  private synchronized void clearSuspendContext() {
    mySuspendContext = null;
  }

  public void resume() {
    clearSuspendContext();
    myDebugProcess.resume();
  }

  public void stepOver() {
    clearSuspendContext();
    myDebugProcess.startStepOver();
  }

  public void stepInto() {
    clearSuspendContext();
    myDebugProcess.startStepInto();
  }

  public void stepOut() {
    clearSuspendContext();
    myDebugProcess.startStepOut();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public void smartStepInto(XSmartStepIntoVariant variant) {
    clearSuspendContext();
    ((XSmartStepIntoHandler)myDebugProcess.getSmartStepIntoHandler()).startStepInto(variant);
  }

  public void pause() {
    myDebugProcess.startPausing();
  }

  public void runToPosition(XSourcePosition position) {
    clearSuspendContext();
    myDebugProcess.runToPosition(position);
  }

  public void stop() {
    synchronized (this) {
      if (myStopped) return;
      myStopped = true;
      mySuspendContext = null;
      notifyAll();
    }
    myDebugProcess.stop();
    for (Content content : myUi.getContents()) {
      Disposer.dispose(content);
    }
    XDebuggerManager.getInstance(myProject).sessionStopped(this);
    System.out.println("Session stopped");
  }
}

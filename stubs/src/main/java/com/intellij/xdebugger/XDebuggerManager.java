// Stand-in for the IDE's API: a project's line breakpoints and debug sessions.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps line breakpoints and running sessions, and hands each new session the breakpoints added so
 * far; startSessionAndShowTab prints instead of opening a tab and ignores contentToReuse.
 */
public class XDebuggerManager {
  private final Project myProject;
  private final List<XLineBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<XLineBreakpoint<?>>();
  private final List<XDebugSession> mySessions = new CopyOnWriteArrayList<XDebugSession>();

  public XDebuggerManager(Project project) {
    myProject = project;
  }

  public static XDebuggerManager getInstance(Project project) {
    return project.getComponent(XDebuggerManager.class);
  }

  public void addBreakpoint(XLineBreakpoint<?> breakpoint) {
    myBreakpoints.add(breakpoint);
  }

  public XDebugSession[] getDebugSessions() {
    return mySessions.toArray(new XDebugSession[0]);
  }

  public XDebugSession startSession(@Nullable RunProfile runProfile, XDebugProcessStarter starter) {
    XDebugSession session = new XDebugSession(myProject, runProfile);
    mySessions.add(session);
    session.start(starter, myBreakpoints);
    return session;
  }

  public XDebugSession startSessionAndShowTab(String sessionName, @Nullable RunContentDescriptor contentToReuse, XDebugProcessStarter starter) {
    System.out.println("Debug session \"" + sessionName + "\" started");
    return startSession(null, starter);
  }

  void sessionStopped(XDebugSession session) {
    mySessions.remove(session);
  }
}

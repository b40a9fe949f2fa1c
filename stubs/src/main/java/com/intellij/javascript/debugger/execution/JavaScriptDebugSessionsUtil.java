// Stand-in for the IDE's API: the running JavaScript debug sessions.
package com.intellij.javascript.debugger.execution;

import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.ArrayList;
import java.util.List;

public class JavaScriptDebugSessionsUtil {
  private JavaScriptDebugSessionsUtil() {
  }

  public static List<JSDebugProcess> getDebugProcesses() {
    List<JSDebugProcess> processes = new ArrayList<JSDebugProcess>();
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      for (XDebugSession session : XDebuggerManager.getInstance(project).getDebugSessions()) {
        if (session.getDebugProcess() instanceof JSDebugProcess) {
          processes.add((JSDebugProcess)session.getDebugProcess());
        }
      }
    }
    return processes;
  }

  /**
   * True when no JavaScript debug session runs, or when the user agreed to stop them all.
   */
  public static boolean stopDebugSessions(String message) {
    List<JSDebugProcess> processes = getDebugProcesses();
    if (processes.isEmpty()) return true;
    if (Messages.showOkCancelDialog(message + " Stop the JavaScript debug sessions?", "JavaScript Debugger", Messages.getInformationIcon()) != Messages.OK) {
      return false;
    }
    for (JSDebugProcess process : processes) {
      process.getSession().stop();
    }
    return true;
  }
}

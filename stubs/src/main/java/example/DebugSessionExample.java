// Does the IDE's part for one JavaScript debug session with the "firefox" engine, on the stand-ins:
//   DebugSessionExample <page> <breakpoint file> <breakpoint line, 1-based> <expression>
// Files are paths or URLs. It stops at the breakpoint, prints the frames, the top frame's variables
// (one level into objects) and the expression's value, then resumes and stops the session.
package example;

import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.javascript.debugger.engine.JSDebugEngine;
import com.intellij.javascript.debugger.impl.DefaultDebuggableFileFinder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.PrintingNode;

import java.io.File;
import java.util.Collections;

/**
 * Registers the breakpoint with the manager before the session starts, so start() hands it to the
 * engine's handlers. It then waits up to 30 seconds for a suspend; if none comes, it goes straight
 * on to stopping. The frame listing prints the top frame itself and asks the stack only from index
 * 1, so that frame is not printed twice. Each listing blocks on its PrintingNode before the next
 * one begins.
 */
public class DebugSessionExample {
  private static String toUrl(String pathOrUrl) {
    return pathOrUrl.contains("://") ? pathOrUrl : "file://" + new File(pathOrUrl).getAbsolutePath();
  }

  @SuppressWarnings("unchecked")
  public static void main(String[] args) throws Exception {
    PluginManager.loadPlugin();
    BrowsersConfiguration.getInstance().updateBrowserValue(BrowsersConfiguration.BrowserFamily.FIREFOX,
                                                           new File("stubs/firefox").getAbsolutePath(), true);
    Project project = ProjectManager.getInstance().openProject("example");
    JSDebugEngine<Object> engine = null;
    for (JSDebugEngine<?> candidate : PluginManager.getExtensions(JSDebugEngine.class)) {
      if (candidate.getId().equals("firefox")) engine = (JSDebugEngine<Object>)candidate;
    }
    if (engine == null || !engine.prepareDebugger(project)) {
      System.out.println("The firefox engine is not ready");
      System.exit(1);
    }
    final JSDebugEngine<Object> firefox = engine;
    final Object connection = engine.openConnection();
    final VirtualFile page = VirtualFileManager.getInstance().findFileByUrl(toUrl(args[0]));
    XDebuggerManager.getInstance(project).addBreakpoint(new XLineBreakpoint<XBreakpointProperties>(toUrl(args[1]), Integer.parseInt(args[2]) - 1));
    XDebugSession session = XDebuggerManager.getInstance(project).startSession(null, new XDebugProcessStarter() {
      public XDebugProcess start(XDebugSession session) {
        return firefox.createDebugProcess(session, new DefaultDebuggableFileFinder(), connection, page);
      }
    });
    XSuspendContext suspendContext = session.waitForSuspendContext(30000);
    if (suspendContext != null) {
      XStackFrame topFrame = suspendContext.getActiveExecutionStack().getTopFrame();
      System.out.println("Frames:");
      new PrintingNode("  ").addStackFrames(Collections.singletonList(topFrame), false);
      PrintingNode frames = new PrintingNode("  ");
      suspendContext.getActiveExecutionStack().computeStackFrames(1, frames);
      frames.await();
      System.out.println("Variables:");
      PrintingNode variables = new PrintingNode("  ");
      topFrame.computeChildren(variables);
      for (XValue value : variables.await().getChildren()) {
        PrintingNode node = new PrintingNode("  ");
        value.computePresentation(node);
        if (node.hasChildren()) {
          PrintingNode children = new PrintingNode("    ");
          value.computeChildren(children);
          for (XValue child : children.await().getChildren()) {
            child.computePresentation(new PrintingNode("    "));
          }
        }
      }
      System.out.println("Expression:");
      PrintingNode expression = new PrintingNode("  ");
      topFrame.getEvaluator().evaluate(args[3], expression);
      expression.await();
      session.resume();
    }
    Thread.sleep(1000);
    session.stop();
    Thread.sleep(500);
    System.exit(0);
  }
}

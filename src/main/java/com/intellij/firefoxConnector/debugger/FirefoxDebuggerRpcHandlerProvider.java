/*
 * Registers an XML-RPC handler named FirefoxDebugger when the application component initializes,
 * letting an external caller list open projects and start a Firefox debug session in one of them.
 * startDebugger finds the project by name on the event dispatch thread, normalizes the URL,
 * connects to Firefox and starts a session. Its FirefoxDebugProcess opens that URL as a source
 * file. Connection failures are logged and shown in an error dialog.
 */
package com.intellij.firefoxConnector.debugger;

import com.intellij.CommonBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunManager;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl;
import com.intellij.firefoxConnector.commands.responses.ResponseFactory;
import com.intellij.ide.XmlRpcServer;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.javascript.debugger.impl.DefaultDebuggableFileFinder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ArrayUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FirefoxDebuggerRpcHandlerProvider implements ApplicationComponent {
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.debugger.FirefoxDebuggerRpcHandlerProvider");

  private XmlRpcServer myRpcServer;

  public FirefoxDebuggerRpcHandlerProvider(final XmlRpcServer rpcServer) {
    myRpcServer = rpcServer;
  }

  @NotNull
  public String getComponentName() {
    return "FirefoxDebuggerRpcHandlerProvider";
  }

  public void initComponent() {
    myRpcServer.addHandler("FirefoxDebugger", new StartFirefoxDebuggerHandler());
  }

  public void disposeComponent() {
  }

  public static class StartFirefoxDebuggerHandler {

    /**
     * Returns at once because the work is queued with invokeLater, so the RPC caller sees no
     * result or error. The first open project whose name matches exactly is used; if none matches,
     * the request is only logged.
     */
    public void startDebugger(final String projectName, final String url) {
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          final Project[] projects = ProjectManager.getInstance().getOpenProjects();

          for (Project project : projects) {
            if (project.getName().equals(projectName)) {
              doStartDebugger(project, ResponseFactory.fixUrl(url));
              return;
            }
          }

          LOG.info("project " + projectName + " not found");
        }
      });
    }

    /**
     * Names are collected under a read action. For example, a project "shop" with at least one
     * JavaScript debug configuration is returned as "[jsd]shop".
     */
    public String[] getProjectNames() {
      final List<String> projectNames = new ArrayList<String>();

      new ReadAction() {
        protected void run(final Result result) {
          final Project[] projects = ProjectManager.getInstance().getOpenProjects();

          for (Project project : projects) {
            String projectName = project.getName();

            // mark projects that already have JavaScript debug configurations
            if (RunManager.getInstance(project).getConfigurations(JavascriptDebugConfigurationType.getTypeInstance()).length > 0) {
              projectName = "[jsd]" + projectName;
            }

            projectNames.add(projectName);
          }
        }
      }.execute();

      return ArrayUtil.toStringArray(projectNames);
    }

    private static void doStartDebugger(final Project project, final String url) {
      try {
        // Connecting comes before the session starts, so a failure here leaves no session tab
        // behind.
        final FirefoxConnection connection = FirefoxConnectionImpl.connectToFirefox(true);
        XDebuggerManager.getInstance(project).startSessionAndShowTab("JavaScript", null, new XDebugProcessStarter() {
          @NotNull
          public XDebugProcess start(@NotNull final XDebugSession session) {
              // Passing true makes the process open the URL as a source file instead of loading it
              // in the browser, as shown in sessionInitialized.
              return new FirefoxDebugProcess(session, new DefaultDebuggableFileFinder(), connection, url, true);
          }
        });
      }
      catch (ExecutionException e) {
        LOG.info(e);
        Messages.showErrorDialog(project, "Cannot connect to Firefox: " + e.getMessage(), CommonBundle.getErrorTitle());
      }
    }
    }
}

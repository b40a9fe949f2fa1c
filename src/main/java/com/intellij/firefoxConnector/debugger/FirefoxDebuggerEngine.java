/*
 * Plugs Firefox into the generic JavaScript debug engine under the id "firefox". It opens a
 * connection to the browser, builds a FirefoxDebugProcess for each session, and makes sure the
 * browser extension is installed before debugging starts.
 */
package com.intellij.firefoxConnector.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.firefoxConnector.FirefoxConnectorBundle;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl;
import com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil;
import com.intellij.javascript.debugger.engine.JSDebugEngine;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FirefoxDebuggerEngine extends JSDebugEngine<FirefoxConnection> {
  public FirefoxDebuggerEngine() {
    super("firefox");
  }

  public FirefoxConnection openConnection() throws ExecutionException {
    // Passes false here, whereas the RPC start path in FirefoxDebuggerRpcHandlerProvider passes
    // true.
    return FirefoxConnectionImpl.connectToFirefox(false);
  }

  public JSDebugProcess createDebugProcess(@NotNull final XDebugSession session,
                                           @NotNull final DebuggableFileFinder fileFinder,
                                           final FirefoxConnection firefoxConnection,
                                           @Nullable final VirtualFile file) {
    // The file's URL becomes the initial URL with openSourceFile false, so sessionInitialized asks
    // Firefox to load it; with no file, nothing is opened.
    return new FirefoxDebugProcess(session, fileFinder, firefoxConnection, file != null ? file.getUrl() : null, false);
  }

  public String getBrowserName() {
    return FirefoxConnectorBundle.message("browser.name.firefox");
  }

  /**
   * The debugger is ready only if the extension check succeeds.
   */
  public boolean prepareDebugger(final Project project) {
    return FirefoxExtensionUtil.ensureFirefoxExtensionInstalled();
  }

  /**
   * Performs no checks, so this step never blocks a run.
   */
  public void checkCanRun() throws ExecutionException {
  }
}

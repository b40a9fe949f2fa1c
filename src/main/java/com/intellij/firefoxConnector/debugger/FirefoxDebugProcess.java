/*
 * Drives a JavaScript debug session against Firefox by turning debugger actions into commands on
 * one FirefoxConnection and turning the browser's responses into IDE events. The constructor
 * builds the helpers and registers the content provider with the HTTP file system. It installs
 * handlers for open-source and suspended responses, then sends the logging, stepping-filter, start
 * and view-setting commands in that order. sessionInitialized must follow: it sets the flag that
 * lets statusChanged act, adds the console handler, handles the initial URL and subscribes to
 * status changes. stop tells Firefox to stop, disconnects and disposes the process.
 */
package com.intellij.firefoxConnector.debugger;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.firefoxConnector.FirefoxConnectorBundle;
import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.commands.FirefoxConnectionListener;
import com.intellij.firefoxConnector.commands.responses.LogMessageResponse;
import com.intellij.firefoxConnector.commands.responses.OpenSourceResponse;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.SuspendedResponse;
import com.intellij.firefoxConnector.debugger.frame.FirefoxStackFrame;
import com.intellij.firefoxConnector.debugger.frame.FirefoxSuspendContext;
import com.intellij.firefoxConnector.debugger.scripts.ScriptManager;
import com.intellij.firefoxConnector.debugger.scripts.ScriptsTreeComponent;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.javascript.debugger.settings.JSDebuggerSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.http.HttpFileSystem;
import com.intellij.openapi.vfs.impl.http.HttpFileSystemImpl;
import com.intellij.openapi.vfs.impl.http.HttpVirtualFile;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FirefoxDebugProcess extends JSDebugProcess implements FirefoxConnectionListener {
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.debugger.FirefoxDebugProcess");

  private final FirefoxBreakpointHandler myBreakpointHandler;
  private final FirefoxConnection myFirefoxConnection;
  private final boolean myOpenSourceFile;
  private final ScriptManager myScriptManager;
  @Nullable
  private final String myInitialUrl;
  /**
   * Stays false until sessionInitialized, so connection status changes arriving while the session
   * is still being built are ignored.
   */
  private boolean myInitialized;
  private final FirefoxContentProvider myContentProvider;
  private final JSSmartStepIntoHandler mySmartStepIntoHandler;

  public FirefoxDebugProcess(@NotNull final XDebugSession session,
                             @NotNull final DebuggableFileFinder finder,
                             final FirefoxConnection firefoxConnection,
                             @Nullable final String initialUrl,
                             final boolean openSourceFile) {
    super(session, finder);
    myFirefoxConnection = firefoxConnection;
    myOpenSourceFile = openSourceFile;
    myInitialUrl = initialUrl;
    mySmartStepIntoHandler = new JSSmartStepIntoHandler(this);
    myBreakpointHandler = new FirefoxBreakpointHandler(this);
    myContentProvider = new FirefoxContentProvider(this);
    myScriptManager = new ScriptManager(this);
    ((HttpFileSystemImpl)HttpFileSystem.getInstance()).addRemoteContentProvider(myContentProvider, this);
    // Both handlers are registered before the start command is sent, so they are in place for any
    // response that follows it.
    myFirefoxConnection.registerHandler(OpenSourceResponse.class, new OpenSourceHandler());
    myFirefoxConnection.registerHandler(SuspendedResponse.class, new SuspendResponseHandler(finder));
    // Firefox-side logging is switched on only when debug logging is enabled for this class's
    // logger.
    myFirefoxConnection.sendCommand(Commands.setLoggingSettings(LOG.isDebugEnabled()));
    sendSetSteppingFiltersCommand();
    myFirefoxConnection.sendCommand(Commands.startDebugger());
    sendSetViewSettingsCommand();
  }

  /**
   * At startup no filters have been sent before, so an empty list sends nothing;
   * onSteppingFiltersChanged differs and always sends.
   */
  private void sendSetSteppingFiltersCommand() {
    Collection<String> patterns = JSDebuggerSettings.getInstance().getEnabledSteppingFilters();
    if (!patterns.isEmpty()) {
      myFirefoxConnection.sendCommand(Commands.setSteppingFilters(patterns));
    }
  }

  /**
   * When started from the browser over RPC, openSourceFile is true and the initial URL opens in an
   * editor; otherwise Firefox is asked to load it.
   */
  public void sessionInitialized() {
    myInitialized = true;
    myFirefoxConnection.registerHandler(LogMessageResponse.class, new ConsoleResponseHandler(this));
    if (myInitialUrl != null) {
      if (myOpenSourceFile) {
        openSourceFile(myInitialUrl);
      }
      else {
        myFirefoxConnection.sendCommand(Commands.openUrl(myInitialUrl));
      }
    }
    myFirefoxConnection.addListener(this, this);
  }

  private void sendSetViewSettingsCommand() {
    JSDebuggerSettings.JSDebuggerSettingsState settings = JSDebuggerSettings.getInstance().getState();
    myFirefoxConnection.sendCommand(Commands.setViewSettings(settings.isShowDOMProperties(), settings.isShowFunctions(), settings.isShowUserDefinedFunctionsOnly()));
  }

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return myBreakpointHandler.getBreakpointHandlers();
  }

  public FirefoxConnection getFirefoxConnection() {
    return myFirefoxConnection;
  }

  public String getCurrentLocationUrl() {
    return myContentProvider.getCurrentLocation();
  }

  public XSmartStepIntoHandler<?> getSmartStepIntoHandler() {
    return mySmartStepIntoHandler;
  }

  protected void updateAllBreakpoints() {
    myBreakpointHandler.updateAllBreakpoints();
  }

  public void startPausing() {
    myFirefoxConnection.sendCommand(Commands.pause());
  }

  public void startStepOver() {
    myFirefoxConnection.sendCommand(Commands.stepOver());
  }

  public void startStepInto() {
    myFirefoxConnection.sendCommand(Commands.stepInto(null));
  }

  public void startStepOut() {
    myFirefoxConnection.sendCommand(Commands.stepOut());
  }

  /**
   * The stop command goes out before the connection closes, and disposal comes last, once nothing
   * more will be sent.
   */
  public void stop() {
    myFirefoxConnection.sendCommand(Commands.stopDebugger());
    myFirefoxConnection.disconnect();
    Disposer.dispose(this);
  }

  public void resume() {
    myFirefoxConnection.sendCommand(Commands.resume());
  }

  public void runToPosition(@NotNull final XSourcePosition position) {
    // The IDE file is mapped back to the URL Firefox knows it by; the line is the position's
    // zero-based line, passed unchanged.
    myFirefoxConnection.sendCommand(Commands.runToPosition(myFinder.getRemoteUrl(position.getFile()), position.getLine()));
  }

  /**
   * A disconnect ends the whole session, while any other status only rebuilds the views.
   */
  public void statusChanged(final ConnectionStatus status) {
    if (!myInitialized) {
      return;
    }

    if (status == ConnectionStatus.DISCONNECTED) {
      getSession().stop();
    }
    else {
      getSession().rebuildViews();
    }
  }

  @Override
  public String getCurrentStateMessage() {
    // Only the waiting and failed states get Firefox-specific text, such as the port number while
    // waiting; every other status uses the base message.
    ConnectionStatus status = myFirefoxConnection.getStatus();
    if (status == ConnectionStatus.WAITING_FOR_CONNECTION) {
      return FirefoxConnectorBundle.message("state.message.waiting.for.connection.on.port.0", myFirefoxConnection.getPort());
    }
    else if (status == ConnectionStatus.CONNECTION_FAILED) {
      return FirefoxConnectorBundle.message("state.message.connection.failed.0", myFirefoxConnection.getStatusMessage());
    }
    else {
      return super.getCurrentStateMessage();
    }
  }

  public void registerAdditionalContent(@NotNull final RunnerLayoutUi ui) {
    ScriptsTreeComponent.registerScriptsComponent(ui, myScriptManager, this);
  }

  @Override
  public void onViewSettingsChanged() {
    sendSetViewSettingsCommand();
    super.onViewSettingsChanged();
  }

  public void onSteppingFiltersChanged() {
    // Sent even when empty, so that the filters sent before are dropped.
    myFirefoxConnection.sendCommand(Commands.setSteppingFilters(JSDebuggerSettings.getInstance().getEnabledSteppingFilters()));
  }

  /**
   * Unknown URLs are only logged at debug level. For an HTTP-backed file, a synchronous,
   * non-recursive refresh runs inside a write action before opening, so the editor shows current
   * content.
   */
  public void openSourceFile(@NotNull final String url) {
    final VirtualFile file = myFinder.findFile(url);

    if (file != null) {
      if (file instanceof HttpVirtualFile) {
        new WriteAction() {
          protected void run(final Result result) {
            file.refresh(false, false);
          }
        }.execute();
      }

      FileEditorManager.getInstance(getSession().getProject()).openFile(file, true);
    }
    else {
      LOG.debug(url + " not found");
    }
  }

  /**
   * Keeps the same finder that the constructor gave to the superclass.
   */
  private class SuspendResponseHandler extends ResponseHandler<SuspendedResponse> {
    private final DebuggableFileFinder myFinder;

    public SuspendResponseHandler(final DebuggableFileFinder finder) {
      myFinder = finder;
    }

    public void onResponse(@NotNull final SuspendedResponse response) {
      // The lookup and position creation run in a read action; when the file is not found no
      // result is set, and the position comes back null.
      final XSourcePosition position = new ReadAction<XSourcePosition>() {
        protected void run(final Result<XSourcePosition> result) {
          final VirtualFile file = myFinder.findFile(response.getUrl());
          if (file != null) {
            result.setResult(XDebuggerUtil.getInstance().createPosition(file, response.getLine()));
          }
        }
      }.execute().getResultObject();

      if (position != null) {
        // The suspend context holds a single top frame built from this process, the resolved
        // position and the raw response.
        getSession().positionReached(new FirefoxSuspendContext(FirefoxStackFrame.createTopFrame(FirefoxDebugProcess.this, position, response)));
      }
      else {
        LOG.debug("cannot find position: " + response.getUrl() + ": " + response.getLine());
      }
    }
  }

  private class OpenSourceHandler extends ResponseHandler<OpenSourceResponse> {
    public void onResponse(@NotNull final OpenSourceResponse response) {
      // Opening editors and refreshing files must happen on the event dispatch thread, so the work
      // is queued with invokeLater rather than run on the thread delivering the response.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          openSourceFile(response.getUrl());
        }
      });
    }
  }
}

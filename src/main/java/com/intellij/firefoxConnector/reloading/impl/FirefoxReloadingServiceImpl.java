/*
 * Keeps one lazily opened connection to Firefox and uses it to reload local files in the browser.
 * reload runs on the event dispatch thread and first ensures a live connection. A connection found
 * disconnected or failed is closed and dropped. A new connection is opened only after the
 * extension check passes and running JavaScript debug sessions are stopped. Firefox is then
 * launched with the connection's port, and a background task watches the connection status. After
 * that, the file's document is saved and a reload command with the file URL is sent.
 * closeConnection, also run on dispose, disconnects and clears the field.
 */
package com.intellij.firefoxConnector.reloading.impl;

import com.intellij.CommonBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl;
import com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil;
import com.intellij.firefoxConnector.reloading.FirefoxReloadingService;
import com.intellij.javascript.debugger.execution.JavaScriptDebugSessionsUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FirefoxReloadingServiceImpl extends FirefoxReloadingService implements Disposable {
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.autoReload.impl.FirefoxReloadingServiceImpl");
  @Nullable
  private FirefoxConnection myConnection;

  @Override
  public void reload(@NotNull VirtualFile file, @Nullable Project project) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    try {
      openConnection(project);
      // openConnection returns without opening when the extension check or the stopping of debug
      // sessions fails, so nothing is sent.
      if (myConnection == null) {
        return;
      }
    }
    catch (ExecutionException e) {
      // A failure to open is logged and shown in an error dialog, and no reload command is sent.
      LOG.info(e);
      Messages.showErrorDialog(e.getMessage(), CommonBundle.getErrorTitle());
      return;
    }

    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (myConnection != null) {
      // Unsaved edits are written to disk first so the reloaded file matches the editor.
      FileDocumentManager.getInstance().saveDocument(document);
      myConnection.sendCommand(Commands.reload(file.getUrl()));
    }
  }

  private void openConnection(@Nullable Project project) throws ExecutionException {
    if (myConnection != null) {
      ConnectionStatus status = myConnection.getStatus();
      // A dead connection is discarded so that the block below opens a fresh one.
      if (status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.CONNECTION_FAILED) {
        closeConnection();
      }
    }

    if (myConnection == null) {
      if (!FirefoxExtensionUtil.ensureFirefoxExtensionInstalled()) {
        return;
      }

      // Running JavaScript debug sessions must be stopped first, and the message gives the reason.
      // If they are not stopped, no connection is opened.
      if (!JavaScriptDebugSessionsUtil.stopDebugSessions("Firefox Reloading feature isn't available if JavaScript debugger is running.")) {
        return;
      }

      LOG.debug("opening connection to Firefox");
      myConnection = new FirefoxConnectionImpl();
      // The connection is opened before the launch because launchFirefox is given its port.
      myConnection.open();
      FirefoxExtensionUtil.launchFirefox(myConnection.getPort(), false);
      // A cancellable background task polls the status so the dispatch thread is not blocked while
      // waiting.
      ProgressManager.getInstance().run(new Task.Backgroundable(project, "Connecting to Firefox", true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          indicator.setIndeterminate(true);
          while (true) {
            indicator.checkCanceled();
            // The field is read once into a local because closeConnection may clear it during the
            // loop. A null ends the loop.
            FirefoxConnection connection = myConnection;
            if (connection == null) {
              break;
            }
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (connection.getStatus()) {
              case WAITING_FOR_CONNECTION:
                indicator.setText("Waiting for connection on port " + connection.getPort());
                try {
                  // Polls every 100 ms; an interruption ends the task.
                  Thread.sleep(100);
                }
                catch (InterruptedException ignored) {
                  return;
                }
                break;
              case CONNECTION_FAILED:
                // The failure is reported as a notification. The failed connection stays in the
                // field until the next reload's status check discards it.
                Notifications.Bus.notify(new Notification("Connection Error", "Cannot connect to Firefox",
                                                          "Connection failed: " + connection.getStatusMessage(), NotificationType.ERROR));
                return;
              // Any other status, such as an established connection, ends the watch.
              default:
                return;
            }
          }
        }
      });
    }
  }

  @Override
  public void dispose() {
    closeConnection();
  }

  @Override
  public void closeConnection() {
    if (myConnection != null) {
      // Disconnecting and then clearing the field makes the next reload open a new connection.
      myConnection.disconnect();
      myConnection = null;
    }
  }
}

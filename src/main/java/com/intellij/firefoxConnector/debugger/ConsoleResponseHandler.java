/*
 * Collects log messages from the browser and prints them to the debug session's console in
 * batches. onResponse appends each message to a buffer under myLock and queues a "print" update on
 * a MergingUpdateQueue with a 300 ms span, so pending updates can merge and a single run may print
 * several messages. printToConsole drains the buffer under the lock and prints outside it, giving
 * error messages the error style and turning source locations into hyperlinks when the URL maps to
 * a local file.
 */
package com.intellij.firefoxConnector.debugger;

import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.firefoxConnector.commands.responses.LogMessageResponse;
import com.intellij.firefoxConnector.commands.responses.LogMessageType;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConsoleResponseHandler extends ResponseHandler<LogMessageResponse> {
  private final FirefoxDebugProcess myFirefoxDebugProcess;
  private final MergingUpdateQueue myConsoleUpdateQueue;
  private final ConsoleView myConsoleView;
  private final List<LogMessageResponse> myResponses;
  /**
   * Guards myResponses between threads delivering responses and the queued printToConsole runs.
   */
  private final Object myLock = new Object();

  public ConsoleResponseHandler(FirefoxDebugProcess firefoxDebugProcess) {
    myFirefoxDebugProcess = firefoxDebugProcess;
    myConsoleView = (ConsoleView)myFirefoxDebugProcess.getSession().getRunContentDescriptor().getExecutionConsole();
    // The queue's parent disposable is the debug process.
    myConsoleUpdateQueue = new MergingUpdateQueue("FirefoxConsole", 300, true, myConsoleView.getComponent(), firefoxDebugProcess);
    myResponses = new ArrayList<LogMessageResponse>();
  }

  public void onResponse(@NotNull LogMessageResponse response) {
    synchronized (myLock) {
      myResponses.add(response);
    }
    // Updates created with the same "print" identity are treated as equal, so bursts of messages
    // collapse into fewer printToConsole runs.
    myConsoleUpdateQueue.queue(new Update("print") {
      public void run() {
        printToConsole();
      }
    });
  }

  private void printToConsole() {
    LogMessageResponse[] responses;
    synchronized (myLock) {
      // The buffer can be empty when an earlier merged run has already drained it.
      if (myResponses.isEmpty()) return;
      
      // The buffer is copied and cleared while locked, so printing happens without holding the
      // lock and later messages go to the next batch.
      responses = myResponses.toArray(new LogMessageResponse[myResponses.size()]);
      myResponses.clear();
    }
    for (LogMessageResponse response : responses) {
      // Only LogMessageType.ERROR gets the error style; all other types print as normal output.
      ConsoleViewContentType contentType = response.getMessageType() == LogMessageType.ERROR
                                           ? ConsoleViewContentType.ERROR_OUTPUT
                                           : ConsoleViewContentType.NORMAL_OUTPUT;
      myConsoleView.print(response.getMessage(), contentType);
      String url = response.getUrl();
      if (url != null) {
        String fileInfo = "(" + url + ":" + response.getLine() + ")";
        VirtualFile file = myFirefoxDebugProcess.getFinder().findFile(url);
        myConsoleView.print(" ", contentType);
        // The source reference becomes a hyperlink only when the URL maps to a local file;
        // otherwise it is printed as plain text. The browser's line is 1-based, the link's 0-based.
        if (file != null) {
          myConsoleView.printHyperlink(fileInfo, new OpenFileHyperlinkInfo(myFirefoxDebugProcess.getSession().getProject(), file, response.getLine() - 1));
        }
        else {
          myConsoleView.print(fileInfo, contentType);
        }
      }
      // Each message ends with its own newline, whether or not it has a source reference.
      myConsoleView.print("\n", contentType);
    }
  }

}

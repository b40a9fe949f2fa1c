// Stand-in for the IDE's application: pooled daemon threads, invokeLater on the Swing event
// thread, read and write actions run in place.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class ApplicationImpl implements Application {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.application.impl.ApplicationImpl");
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "Pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * Makes an ApplicationImpl the running application, once.
   */
  public static synchronized void install() {
    if (!(ApplicationManager.getApplication() instanceof ApplicationImpl)) {
      new ApplicationManager() {
        {
          ourApplication = new ApplicationImpl();
        }
      };
    }
  }

  public Future<?> executeOnPooledThread(Runnable action) {
    return myPool.submit(action);
  }

  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void assertIsDispatchThread() {
    if (!SwingUtilities.isEventDispatchThread()) {
      LOG.error("Access is allowed from the event dispatch thread only, not from " + Thread.currentThread().getName());
    }
  }

  /**
   * No read lock is taken here, unlike the IDE.
   */
  public void runReadAction(Runnable action) {
    action.run();
  }

  /**
   * No write lock is taken here, unlike the IDE, which locks writes and requires the event
   * dispatch thread.
   */
  public void runWriteAction(Runnable action) {
    action.run();
  }
}

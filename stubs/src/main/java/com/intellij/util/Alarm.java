// Stand-in for the IDE's API: runs requests once after their delay on a shared daemon thread;
// nothing runs after its parent is disposed.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Alarm implements Disposable {
  public enum ThreadToUse {
    SHARED_THREAD
  }

  private static final ScheduledExecutorService ourSharedThread = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm shared thread");
    thread.setDaemon(true);
    return thread;
  });
  private final List<Future<?>> myRequests = new ArrayList<Future<?>>();
  private boolean myDisposed;

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    Disposer.register(parentDisposable, this);
  }

  public synchronized void addRequest(final Runnable request, int delayMillis) {
    if (myDisposed) return;
    myRequests.add(ourSharedThread.schedule(() -> {
      synchronized (Alarm.this) {
        if (myDisposed) return;
      }
      request.run();
    }, delayMillis, TimeUnit.MILLISECONDS));
  }

  public synchronized void cancelAllRequests() {
    for (Future<?> request : myRequests) {
      request.cancel(false);
    }
    myRequests.clear();
  }

  public void dispose() {
    synchronized (this) {
      myDisposed = true;
    }
    cancelAllRequests();
  }
}

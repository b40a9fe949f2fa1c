// Stand-in for the IDE's API: runs tasks with progress; a background task runs on a pooled thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;

public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  public ProgressIndicator run(final Task task) {
    final ProgressIndicator indicator = new ProgressIndicator();
    System.out.println("Background task: " + task.getTitle());
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        task.run(indicator);
      }
      catch (ProcessCanceledException e) {
        System.out.println("Cancelled: " + task.getTitle());
      }
    });
    return indicator;
  }
}

// Stand-in for the IDE's API: a task run with a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  private final String myTitle;

  protected Task(@Nullable Project project, String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public abstract static class Backgroundable extends Task {
    /**
     * canBeCancelled is dropped here; the IDE's Backgroundable keeps it.
     */
    protected Backgroundable(@Nullable Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }
  }
}

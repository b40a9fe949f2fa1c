// Stand-in for the IDE's API: runs a stored run configuration; here it keeps and prints what it
// runs, with which executor.
package com.intellij.execution;

import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExecutionUtil {
  private static final List<RunnerAndConfigurationSettingsImpl> ourExecuted = new CopyOnWriteArrayList<RunnerAndConfigurationSettingsImpl>();

  private ExecutionUtil() {
  }

  public static void executeConfiguration(Project project, RunnerAndConfigurationSettingsImpl settings, DefaultDebugExecutor executor,
                                          DataContext dataContext) {
    ourExecuted.add(settings);
    System.out.println("Run \"" + settings.getConfiguration().getName() + "\" with " + executor.getId() + " in " + project.getName());
  }

  public static List<RunnerAndConfigurationSettingsImpl> getExecuted() {
    return ourExecuted;
  }
}

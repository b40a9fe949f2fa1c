// Stand-in for the IDE's API: a project's run configurations.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RunManager {
  protected final List<RunnerAndConfigurationSettingsImpl> mySettings = new CopyOnWriteArrayList<RunnerAndConfigurationSettingsImpl>();

  public static RunManager getInstance(Project project) {
    return RunManagerEx.getInstanceEx(project);
  }

  public RunConfiguration[] getConfigurations(ConfigurationType type) {
    List<RunConfiguration> configurations = new ArrayList<RunConfiguration>();
    for (RunnerAndConfigurationSettingsImpl settings : mySettings) {
      if (settings.getFactory().getType() == type) {
        configurations.add(settings.getConfiguration());
      }
    }
    return configurations.toArray(new RunConfiguration[0]);
  }
}

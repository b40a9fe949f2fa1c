// Stand-in for the IDE's API: creates and stores a project's run configurations.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class RunManagerEx extends RunManager {
  public RunManagerEx(Project project) {
  }

  public static RunManagerEx getInstanceEx(Project project) {
    return project.getComponent(RunManagerEx.class);
  }

  public RunnerAndConfigurationSettingsImpl createConfiguration(String name, ConfigurationFactory factory) {
    return new RunnerAndConfigurationSettingsImpl(factory.createConfiguration(name), factory);
  }

  /**
   * This stub ignores the shared flag; the IDE uses it to decide whether the configuration is
   * stored as shared with the project.
   */
  public void addConfiguration(RunnerAndConfigurationSettingsImpl settings, boolean shared) {
    mySettings.add(settings);
  }

  public RunnerAndConfigurationSettingsImpl[] getConfigurationSettings(ConfigurationType type) {
    List<RunnerAndConfigurationSettingsImpl> result = new ArrayList<RunnerAndConfigurationSettingsImpl>();
    for (RunnerAndConfigurationSettingsImpl settings : mySettings) {
      if (settings.getFactory().getType() == type) {
        result.add(settings);
      }
    }
    return result.toArray(new RunnerAndConfigurationSettingsImpl[0]);
  }
}

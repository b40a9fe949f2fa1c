// Stand-in for the IDE's API: a stored run configuration.
package com.intellij.execution.impl;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;

public class RunnerAndConfigurationSettingsImpl {
  private final RunConfiguration myConfiguration;
  private final ConfigurationFactory myFactory;

  public RunnerAndConfigurationSettingsImpl(RunConfiguration configuration, ConfigurationFactory factory) {
    myConfiguration = configuration;
    myFactory = factory;
  }

  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public ConfigurationFactory getFactory() {
    return myFactory;
  }
}

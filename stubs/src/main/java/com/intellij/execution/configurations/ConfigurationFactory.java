// Stand-in for the IDE's API: creates run configurations of its type.
package com.intellij.execution.configurations;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public ConfigurationType getType() {
    return myType;
  }

  public abstract RunConfiguration createConfiguration(String name);
}

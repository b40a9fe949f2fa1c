// Stand-in for the IDE's API: the JavaScript debug run configurations.
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

public class JavascriptDebugConfigurationType implements ConfigurationType {
  private static final JavascriptDebugConfigurationType ourInstance = new JavascriptDebugConfigurationType();
  private final ConfigurationFactory myRemoteFactory = new ConfigurationFactory(this) {
    public RunConfiguration createConfiguration(String name) {
      return new RemoteJavaScriptDebugConfiguration(name);
    }
  };

  public static JavascriptDebugConfigurationType getTypeInstance() {
    return ourInstance;
  }

  public ConfigurationFactory getRemoteFactory() {
    return myRemoteFactory;
  }
}

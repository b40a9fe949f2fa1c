// Stand-in for the IDE's Java EE API: starts JavaScript debugging for an application server run.
package com.intellij.javaee.run.configuration;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.javaee.serverInstances.J2EEServerInstance;

import org.jetbrains.annotations.NotNull;

public abstract class JavaScriptDebuggerStarter {
  public abstract void startJavaScripDebugger(@NotNull String url, @NotNull CommonModel runConfiguration,
                                              @NotNull ProcessHandler processHandler, @NotNull J2EEServerInstance serverInstance);
}

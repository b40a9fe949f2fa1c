// Stand-in for the IDE's API: the Debug executor.
package com.intellij.execution.executors;

public class DefaultDebugExecutor {
  private static final DefaultDebugExecutor ourInstance = new DefaultDebugExecutor();

  public static DefaultDebugExecutor getDebugExecutorInstance() {
    return ourInstance;
  }

  public String getId() {
    return "Debug";
  }
}

// Stand-in for the IDE's API: what a session runs.
package com.intellij.execution.configurations;

public interface RunProfile {
  String getName();
}

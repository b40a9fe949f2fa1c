// Stand-in for the IDE's API: a run configuration.
package com.intellij.execution.configurations;

public interface RunConfiguration extends RunProfile {
}

// Stand-in for the IDE's API: a kind of run configuration.
package com.intellij.execution.configurations;

public interface ConfigurationType {
}

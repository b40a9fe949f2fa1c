// Stand-in for the IDE's API: the kind of console output.
package com.intellij.execution.ui;

public enum ConsoleViewContentType {
  NORMAL_OUTPUT, ERROR_OUTPUT
}

// Stand-in for the IDE's API: a session's run tab and its console.
package com.intellij.execution.ui;

public class RunContentDescriptor {
  private final ConsoleView myConsole = new ConsoleView();

  public ConsoleView getExecutionConsole() {
    return myConsole;
  }
}

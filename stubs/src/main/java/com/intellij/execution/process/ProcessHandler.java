// Stand-in for the IDE's API: a running process.
package com.intellij.execution.process;

public class ProcessHandler {
}

// Stand-in for the IDE's API: where a debugged program stopped.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.Nullable;

public abstract class XSuspendContext {
  @Nullable
  public abstract XExecutionStack getActiveExecutionStack();
}

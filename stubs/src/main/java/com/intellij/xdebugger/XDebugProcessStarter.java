// Stand-in for the IDE's API: creates the debug process of a session that is starting.
package com.intellij.xdebugger;

import org.jetbrains.annotations.NotNull;

public abstract class XDebugProcessStarter {
  @NotNull
  public abstract XDebugProcess start(@NotNull XDebugSession session);
}

// Stand-in for the IDE's API: registers the IDE's breakpoints of one type with a debug process.
package com.intellij.xdebugger.breakpoints;

import org.jetbrains.annotations.NotNull;

public abstract class XBreakpointHandler<B extends XBreakpoint<?>> {
  /**
   * The type class is ignored here; the IDE's handler keeps it.
   */
  protected XBreakpointHandler(@NotNull Class<?> breakpointTypeClass) {
  }

  public abstract void registerBreakpoint(@NotNull B breakpoint);

  public abstract void unregisterBreakpoint(@NotNull B breakpoint, boolean temporary);
}

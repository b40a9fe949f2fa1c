// Stand-in for the IDE's API: offers the calls on a line to step into, and steps into the chosen one.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class XSmartStepIntoHandler<V extends XSmartStepIntoVariant> {
  @NotNull
  public abstract List<V> computeSmartStepVariants(@NotNull XSourcePosition position);

  public abstract void startStepInto(V variant);

  public abstract String getPopupTitle(@NotNull XSourcePosition position);
}

// Stand-in for the IDE's API: receives the source position of a value.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

import org.jetbrains.annotations.Nullable;

public interface XNavigatable {
  void setSourcePosition(@Nullable XSourcePosition sourcePosition);
}

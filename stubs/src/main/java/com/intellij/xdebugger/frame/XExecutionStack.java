// Stand-in for the IDE's API: the stack of a suspended execution.
package com.intellij.xdebugger.frame;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class XExecutionStack {
  public interface XStackFrameContainer {
    void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(String errorMessage);
  }

  /**
   * displayName is dropped here; the IDE's stack keeps it for getDisplayName.
   */
  protected XExecutionStack(String displayName) {
  }

  @Nullable
  public abstract XStackFrame getTopFrame();

  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);
}

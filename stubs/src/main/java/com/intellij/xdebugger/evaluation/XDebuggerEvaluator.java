// Stand-in for the IDE's API: evaluates expressions in a stack frame.
package com.intellij.xdebugger.evaluation;

import com.intellij.xdebugger.frame.XValue;

import org.jetbrains.annotations.NotNull;

public abstract class XDebuggerEvaluator {
  public interface XEvaluationCallback {
    void evaluated(@NotNull XValue result);

    void errorOccurred(@NotNull String errorMessage);
  }

  public abstract void evaluate(@NotNull String expression, @NotNull XEvaluationCallback callback);
}

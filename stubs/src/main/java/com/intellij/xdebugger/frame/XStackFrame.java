// Stand-in for the IDE's API: a frame of a suspended execution stack.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defaults give no position, no evaluator, an empty last child list and no presentation.
 */
public abstract class XStackFrame {
  @Nullable
  public XSourcePosition getSourcePosition() {
    return null;
  }

  @Nullable
  public XDebuggerEvaluator getEvaluator() {
    return null;
  }

  public void computeChildren(@NotNull XCompositeNode node) {
    node.addChildren(Collections.<XValue>emptyList(), true);
  }

  public void customizePresentation(@NotNull ColoredTextContainer component) {
  }
}

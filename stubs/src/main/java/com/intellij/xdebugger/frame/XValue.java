// Stand-in for the IDE's API: a value shown in the debugger's tree.
package com.intellij.xdebugger.frame;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public abstract class XValue {
  public abstract void computePresentation(@NotNull XValueNode node);

  public void computeChildren(@NotNull XCompositeNode node) {
    node.addChildren(Collections.<XValue>emptyList(), true);
  }

  public String getEvaluationExpression() {
    return null;
  }

  public XValueModifier getModifier() {
    return null;
  }

  public void computeSourcePosition(@NotNull XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }
}

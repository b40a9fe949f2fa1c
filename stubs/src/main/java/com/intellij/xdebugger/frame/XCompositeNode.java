// Stand-in for the IDE's API: the tree node that receives a value's or a frame's children.
package com.intellij.xdebugger.frame;

import java.util.List;

public interface XCompositeNode {
  void addChildren(List<XValue> children, boolean last);
}

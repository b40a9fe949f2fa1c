// Stand-in for the IDE's API: the tree node that shows a value.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface XValueNode {
  void setPresentation(String name, @Nullable Icon icon, @Nullable String type, String value, boolean hasChildren);
}

// Stand-in for the IDE's API: the structure behind a SimpleTree.
package com.intellij.ui.treeStructure;

public abstract class SimpleTreeStructure {
  public abstract Object getRootElement();
}

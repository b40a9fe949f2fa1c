// Stand-in for the IDE's API: a node that builds its children once, until its cache is cleaned up.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

public abstract class CachingSimpleNode extends SimpleNode {
  private SimpleNode[] myChildren;

  protected CachingSimpleNode(Project project, NodeDescriptor parentDescriptor) {
    super(project, parentDescriptor);
  }

  public final synchronized SimpleNode[] getChildren() {
    if (myChildren == null) {
      myChildren = buildChildren();
    }
    return myChildren;
  }

  protected abstract SimpleNode[] buildChildren();

  public synchronized void cleanUpCache() {
    myChildren = null;
  }
}

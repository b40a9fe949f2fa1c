// Stand-in for the IDE's API: a node of a tree, below its parent.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

public abstract class NodeDescriptor {
  protected final Project myProject;

  /**
   * The parent is dropped here; the IDE keeps it.
   */
  protected NodeDescriptor(Project project, NodeDescriptor parentDescriptor) {
    myProject = project;
  }

  public int getWeight() {
    return 0;
  }
}

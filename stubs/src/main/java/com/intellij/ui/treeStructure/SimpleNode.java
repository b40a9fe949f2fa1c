// Stand-in for the IDE's API: a node of a SimpleTree, its children and presentation.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public abstract class SimpleNode extends NodeDescriptor {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];
  private final PresentationData myTemplatePresentation = new PresentationData();

  protected SimpleNode(Project project, NodeDescriptor parentDescriptor) {
    super(project, parentDescriptor);
  }

  protected SimpleNode(SimpleNode parent) {
    this(parent != null ? parent.myProject : null, parent);
  }

  public abstract SimpleNode[] getChildren();

  public Object[] getEqualityObjects() {
    return new Object[]{this};
  }

  public boolean isAutoExpandNode() {
    return false;
  }

  public PresentationData getTemplatePresentation() {
    return myTemplatePresentation;
  }

  protected void update(PresentationData presentation) {
  }

  public PresentationData getPresentation() {
    PresentationData presentation = myTemplatePresentation.copy();
    update(presentation);
    return presentation;
  }

  public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) {
  }

  public String toString() {
    return getPresentation().getText();
  }
}

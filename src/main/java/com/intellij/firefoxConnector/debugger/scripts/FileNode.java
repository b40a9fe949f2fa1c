/*
 * Shows one FileInfo as a tree node. Files whose scripts were all unloaded are greyed out, files
 * get a script icon and folders a folder icon, siblings are grouped by weight, and nodes with the
 * same URL compare equal. When children are built, each chain of folders that have exactly one
 * child, itself a folder, is collapsed into one node whose label joins the segment names.
 * Double-click or Enter opens the source of a file that has no children.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.CachingSimpleNode;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.util.Icons;

import java.awt.event.InputEvent;
import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

class FileNode extends CachingSimpleNode {
  private final String myName;
  protected final FileInfo myFileInfo;
  protected final ScriptManager myScriptManager;

  public FileNode(final String name, @NotNull FileInfo fileInfo, final ScriptManager scriptManager, NodeDescriptor parentDescriptor) {
    super(scriptManager.getProject(), parentDescriptor);
    myName = name;
    myFileInfo = fileInfo;
    myScriptManager = scriptManager;
  }

  protected void update(final PresentationData presentation) {
    if (myFileInfo.isUnloaded() && !myFileInfo.hasChildren()) {
      presentation.addText(myName, SimpleTextAttributes.GRAY_ATTRIBUTES);
      presentation.setTooltip("All scripts in this file were unloaded by Firefox");
    } else {
      presentation.addText(myName, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    Icon icon = myFileInfo.isFile() ? JavaScriptSupportLoader.JAVASCRIPT.getIcon() : Icons.FOLDER_ICON;
    presentation.setIcons(icon);
  }

  @Override
  public int getWeight() {
    // Files weigh 10 and folders 20; the tree's weight-based comparator orders siblings by this
    // value.
    return myFileInfo.isFile() ? 10 : 20;
  }

  @Override
  public Object[] getEqualityObjects() {
    // Equality depends only on the URL, so a node rebuilt for the same path compares equal to the
    // old one.
    return new Object[]{myFileInfo.getUrl()};
  }

  @NotNull
  public FileInfo getFileInfo() {
    return myFileInfo;
  }

  protected SimpleNode[] buildChildren() {
    final Collection<FileInfo> children = myFileInfo.getChildren();
    final SimpleNode[] result = new SimpleNode[children.size()];
    int i = 0;
    for (FileInfo child : children) {
      String name = child.getName();
      FileInfo singleChild;
      // Example: for a/ whose only child is b/, whose only child is c.js: b/ is not a file, so the
      // name becomes a/b/ and child moves to b/; then c.js is a file and the loop stops. The node
      // is labelled a/b/, wraps b/, and lists c.js.
      while ((singleChild = child.getSingleChild()) != null && !singleChild.isFile()) {
        name += singleChild.getName();
        child = singleChild;
      }
      result[i++] = new FileNode(name, child, myScriptManager, this);
    }
    return result;
  }

  @Override
  public void handleDoubleClickOrEnter(final SimpleTree tree, final InputEvent inputEvent) {
    if (myFileInfo.isFile() && !myFileInfo.hasChildren()) {
      navigateToSource();
    }
  }

  public void navigateToSource() {
    myScriptManager.getDebugProcess().openSourceFile(myFileInfo.getUrl());
  }
}

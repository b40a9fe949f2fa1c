// Stand-in for the IDE's API: builds a SimpleTree from its structure's root element, children
// from getChildren() sorted by the comparator, on the Swing event thread; nothing after disposal.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.Disposable;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class SimpleTreeBuilder implements Disposable {
  private final JTree myTree;
  private final DefaultTreeModel myModel;
  private final SimpleTreeStructure myStructure;
  private final Comparator<NodeDescriptor> myComparator;
  private volatile boolean myDisposed;

  public SimpleTreeBuilder(JTree tree, DefaultTreeModel model, SimpleTreeStructure structure, Comparator<NodeDescriptor> comparator) {
    myTree = tree;
    myModel = model;
    myStructure = structure;
    myComparator = comparator;
  }

  public void initRootNode() {
    updateFromRoot(true);
  }

  public void updateFromRoot(boolean rebuild) {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> updateFromRoot(rebuild));
      return;
    }
    if (myDisposed) return;
    // Replaces the whole tree whatever rebuild says and loses the selection; the IDE's builder
    // keeps selection and expansion.
    myModel.setRoot(createTreeNode((SimpleNode)myStructure.getRootElement()));
    for (int row = 0; row < myTree.getRowCount(); row++) {
      myTree.expandRow(row);
    }
  }

  private DefaultMutableTreeNode createTreeNode(SimpleNode node) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
    if (node instanceof CachingSimpleNode) {
      ((CachingSimpleNode)node).cleanUpCache();
    }
    SimpleNode[] children = node.getChildren().clone();
    Arrays.sort(children, myComparator);
    for (SimpleNode child : children) {
      treeNode.add(createTreeNode(child));
    }
    return treeNode;
  }

  public void dispose() {
    myDisposed = true;
  }
}

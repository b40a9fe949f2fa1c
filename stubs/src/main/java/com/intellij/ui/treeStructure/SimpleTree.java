// Stand-in for the IDE's API: a JTree of SimpleNodes; each row shows its node's presentation, and
// double-click or Enter calls the selected node's handleDoubleClickOrEnter.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

public class SimpleTree extends JTree {
  public SimpleTree() {
    super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                    boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object node = ((DefaultMutableTreeNode)value).getUserObject();
        if (node instanceof SimpleNode) {
          PresentationData presentation = ((SimpleNode)node).getPresentation();
          setText(presentation.getText());
          setToolTipText(presentation.getTooltip());
          setIcon(presentation.getIcon());
          if (presentation.getAttributes().getFgColor() != null) {
            setForeground(presentation.getAttributes().getFgColor());
          }
        }
        return this;
      }
    });
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          handleDoubleClickOrEnter(e);
        }
      }
    });
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "handleDoubleClickOrEnter");
    getActionMap().put("handleDoubleClickOrEnter", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        handleDoubleClickOrEnter(EventQueue.getCurrentEvent() instanceof InputEvent ? (InputEvent)EventQueue.getCurrentEvent() : null);
      }
    });
  }

  private void handleDoubleClickOrEnter(InputEvent event) {
    SimpleNode node = getSelectedNode();
    if (node != null) {
      node.handleDoubleClickOrEnter(this, event);
    }
  }

  public DefaultTreeModel getBuilderModel() {
    return (DefaultTreeModel)getModel();
  }

  @Nullable
  public SimpleNode getSelectedNode() {
    TreePath path = getSelectionPath();
    Object node = path != null ? ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject() : null;
    return node instanceof SimpleNode ? (SimpleNode)node : null;
  }
}

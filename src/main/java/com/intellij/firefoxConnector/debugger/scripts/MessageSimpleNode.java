/*
 * A leaf tree node that only shows a fixed message in regular text and never has children.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;

public class MessageSimpleNode extends SimpleNode {
  public MessageSimpleNode(final SimpleNode parent, String message) {
    super(parent);
    getTemplatePresentation().addText(message, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public SimpleNode[] getChildren() {
    return NO_CHILDREN;
  }
}

/*
 * The hidden root of the scripts tree, wrapping the root FileInfo. It always auto-expands and, in
 * place of file nodes, shows one message child when Firefox is not connected or no scripts are
 * loaded.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ui.treeStructure.SimpleNode;

class RootScriptsNode extends FileNode {
  RootScriptsNode(final ScriptManager scriptManager, final FileInfo fileInfo, final NodeDescriptor descriptor) {
   super("<root>", fileInfo, scriptManager, descriptor);
 }

  @Override
  public boolean isAutoExpandNode() {
    return true;
  }

  @Override
  protected SimpleNode[] buildChildren() {
    // The connection check runs first, so a disconnected session shows that message even if
    // earlier scripts remain in the FileInfo tree.
    if (myScriptManager.getDebugProcess().getFirefoxConnection().getStatus() != ConnectionStatus.CONNECTED) {
      return new SimpleNode[]{new MessageSimpleNode(this, "Not connected to Firefox")};
    }
    if (!myFileInfo.hasChildren()) {
      return new SimpleNode[]{new MessageSimpleNode(this, "No scripts loaded by Firefox")};
    }
    return super.buildChildren();
  }
}

/*
 * A context action that sends Firefox an open-URL command over the debug connection, carrying the
 * selected node's URL. For a folder node, that URL is the prefix up to that folder.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.FirefoxConnection;

import org.jetbrains.annotations.NotNull;

class OpenScriptInBrowserAction extends ScriptTreeActionBase {
  public OpenScriptInBrowserAction(final ScriptsTreeComponent treeComponent) {
    super(treeComponent, "Open in Browser");
  }

  protected void perform(@NotNull final FileNode node) {
    FirefoxConnection connection = myTreeComponent.getScriptManager().getDebugProcess().getFirefoxConnection();
    connection.sendCommand(Commands.openUrl(node.getFileInfo().getUrl()));
  }
}

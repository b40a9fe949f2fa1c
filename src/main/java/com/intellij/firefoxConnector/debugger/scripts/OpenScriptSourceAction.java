/*
 * A context action that opens the selected node's source through the debug process. It also binds
 * the standard edit-source shortcut on the tree's main component.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.openapi.actionSystem.CommonShortcuts;

import org.jetbrains.annotations.NotNull;

class OpenScriptSourceAction extends ScriptTreeActionBase {
  public OpenScriptSourceAction(final ScriptsTreeComponent treeComponent) {
    super(treeComponent, "Open Source");
    registerCustomShortcutSet(CommonShortcuts.getEditSource(), treeComponent.getMainComponent());
  }

  protected void perform(@NotNull final FileNode node) {
    node.navigateToSource();
  }
}

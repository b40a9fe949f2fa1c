/*
 * The base of the scripts tree's context actions. Each action is enabled only while a FileNode is
 * selected and hands that node to perform. A selected message node, or no selection, does nothing.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

abstract class ScriptTreeActionBase extends AnAction {
  protected final ScriptsTreeComponent myTreeComponent;

  protected ScriptTreeActionBase(ScriptsTreeComponent treeComponent, String text) {
    super(text);
    myTreeComponent = treeComponent;
  }

  @Override
  public void update(final AnActionEvent e) {
    e.getPresentation().setEnabled(myTreeComponent.getSelectedNode() != null);
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final FileNode selectedNode = myTreeComponent.getSelectedNode();
    if (selectedNode != null) {
      perform(selectedNode);
    }
  }

  /**
   * Receives a non-null node, which may be a file or a folder.
   */
  protected abstract void perform(@NotNull final FileNode node);
}

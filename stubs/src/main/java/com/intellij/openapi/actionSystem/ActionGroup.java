// Stand-in for the IDE's API: a group of actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  public abstract AnAction[] getChildren(AnActionEvent e);

  public void actionPerformed(AnActionEvent e) {
  }
}

// Stand-in for the IDE's API: a group that holds the actions added to it.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new CopyOnWriteArrayList<AnAction>();

  public void add(AnAction action) {
    myActions.add(action);
  }

  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }
}

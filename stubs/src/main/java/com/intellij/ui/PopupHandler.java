// Stand-in for the IDE's API: shows a group's actions in a popup menu on a component.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupHandler extends MouseAdapter {
  private final ActionGroup myGroup;
  private final String myPlace;

  private PopupHandler(ActionGroup group, String place) {
    myGroup = group;
    myPlace = place;
  }

  /**
   * The action manager argument is ignored here, and the menu comes from createPopupMenu; the
   * IDE's handler builds its popup through the given action manager.
   */
  public static PopupHandler installPopupHandler(JComponent component, ActionGroup group, String place, ActionManager actionManager) {
    PopupHandler handler = new PopupHandler(group, place);
    component.addMouseListener(handler);
    return handler;
  }

  /**
   * A menu item for each visible action, enabled as its update() says; choosing it runs the action.
   */
  public JPopupMenu createPopupMenu() {
    JPopupMenu menu = new JPopupMenu();
    for (final AnAction action : myGroup.getChildren(null)) {
      final AnActionEvent event = action.createUpdatedEvent(DataManager.getInstance().getDataContext(), myPlace);
      if (event.getPresentation().isVisible()) {
        JMenuItem item = new JMenuItem(event.getPresentation().getText());
        item.setEnabled(event.getPresentation().isEnabled());
        item.addActionListener(e -> action.actionPerformed(event));
        menu.add(item);
      }
    }
    return menu;
  }

  public void mousePressed(MouseEvent e) {
    showPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }

  private void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
    }
  }
}

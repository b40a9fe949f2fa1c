// Stand-in for the IDE's API: an action; update() decides how it shows, actionPerformed() runs it.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AnAction {
  private String myText;

  protected AnAction() {
    this(null);
  }

  protected AnAction(String text) {
    myText = text;
  }

  public void setText(String text) {
    myText = text;
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);

  /**
   * A new event for this action at that place, updated.
   */
  public AnActionEvent createUpdatedEvent(DataContext dataContext, String place) {
    AnActionEvent event = new AnActionEvent(dataContext, place, new Presentation(myText));
    update(event);
    return event;
  }

  /**
   * The keys run this action while the component or one of its children has the focus.
   */
  public void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
    for (KeyStroke keyStroke : shortcutSet.getKeyStrokes()) {
      component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, this);
    }
    component.getActionMap().put(this, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        AnActionEvent event = createUpdatedEvent(DataManager.getInstance().getDataContext(), ActionPlaces.UNKNOWN);
        if (event.getPresentation().isEnabled()) {
          AnAction.this.actionPerformed(event);
        }
      }
    });
  }
}

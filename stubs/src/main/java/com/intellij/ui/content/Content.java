// Stand-in for the IDE's API: a tab of a session's window; it is disposed with the session.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public class Content implements Disposable {
  private final JComponent myComponent;

  /**
   * The display name is dropped, unlike the IDE's Content, which keeps it as the tab title.
   */
  public Content(JComponent component, String displayName) {
    myComponent = component;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void dispose() {
  }
}

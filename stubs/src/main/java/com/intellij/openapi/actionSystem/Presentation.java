// Stand-in for the IDE's API: how an action shows: text, enabled, visible.
package com.intellij.openapi.actionSystem;

public class Presentation {
  private String myText;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    myVisible = visible;
  }
}

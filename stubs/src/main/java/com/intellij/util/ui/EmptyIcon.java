// Stand-in for the IDE's API: a blank icon, the placeholder for every icon here; its name tells
// which icon it stands for.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class EmptyIcon implements Icon {
  private final String myName;

  private EmptyIcon(String name) {
    myName = name;
  }

  public static Icon create(String name) {
    return new EmptyIcon(name);
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  /**
   * Always 16x16; the IDE's EmptyIcon.create takes a size, not a name.
   */
  public int getIconWidth() {
    return 16;
  }

  public int getIconHeight() {
    return 16;
  }

  public String toString() {
    return myName;
  }
}

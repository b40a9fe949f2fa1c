// Stand-in for the IDE's API: creates scroll panes.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.JScrollPane;

public class ScrollPaneFactory {
  private ScrollPaneFactory() {
  }

  public static JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }
}

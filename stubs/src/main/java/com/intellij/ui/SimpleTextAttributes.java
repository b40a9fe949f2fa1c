// Stand-in for the IDE's API: the style and colour of a piece of text.
package com.intellij.ui;

import java.awt.Color;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(Color.GRAY);
  private final Color myFgColor;

  public SimpleTextAttributes(Color fgColor) {
    myFgColor = fgColor;
  }

  public Color getFgColor() {
    return myFgColor;
  }
}

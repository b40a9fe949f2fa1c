// Stand-in for the IDE's API: how a tree node shows: text, its colour, tooltip and icon.
package com.intellij.ide.projectView;

import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;

public class PresentationData {
  private final StringBuilder myText = new StringBuilder();
  private SimpleTextAttributes myAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES;
  private String myTooltip;
  private Icon myIcon;

  /**
   * Pieces merge under the last one's attributes; the IDE keeps each as its own coloured fragment.
   */
  public void addText(String text, SimpleTextAttributes attributes) {
    myText.append(text);
    myAttributes = attributes;
  }

  public String getText() {
    return myText.toString();
  }

  public SimpleTextAttributes getAttributes() {
    return myAttributes;
  }

  public String getTooltip() {
    return myTooltip;
  }

  public void setTooltip(String tooltip) {
    myTooltip = tooltip;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcons(Icon icon) {
    myIcon = icon;
  }

  public PresentationData copy() {
    PresentationData copy = new PresentationData();
    copy.addText(getText(), myAttributes);
    copy.myTooltip = myTooltip;
    copy.myIcon = myIcon;
    return copy;
  }
}

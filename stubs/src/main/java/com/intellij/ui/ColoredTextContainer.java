// Stand-in for the IDE's API: receives coloured text, as a frame's presentation.
package com.intellij.ui;

public interface ColoredTextContainer {
  void append(String fragment, SimpleTextAttributes attributes);
}

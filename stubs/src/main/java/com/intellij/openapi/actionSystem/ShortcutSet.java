// Stand-in for the IDE's API: the keys of a shortcut.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class ShortcutSet {
  private final KeyStroke[] myKeyStrokes;

  public ShortcutSet(KeyStroke... keyStrokes) {
    myKeyStrokes = keyStrokes;
  }

  public KeyStroke[] getKeyStrokes() {
    return myKeyStrokes;
  }
}

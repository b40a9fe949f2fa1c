// Stand-in for the IDE's API: common shortcuts.
package com.intellij.openapi.actionSystem;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CommonShortcuts {
  private CommonShortcuts() {
  }

  /**
   * Fixed F4 here; IntelliJ takes the keymap's shortcut.
   */
  public static ShortcutSet getEditSource() {
    return new ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
  }
}

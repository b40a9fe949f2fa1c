// Stand-in for the IDE's API: common icons, as blank placeholders.
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public interface Icons {
  /**
   * Blank 16x16 placeholders, unlike the IDE's drawn icons.
   */
  Icon FUNCTION_ICON = EmptyIcon.create("function");
  Icon FOLDER_ICON = EmptyIcon.create("folder");
}

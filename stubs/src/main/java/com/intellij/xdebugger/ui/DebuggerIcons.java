// Stand-in for the IDE's API: the debugger's icons, as blank placeholders.
package com.intellij.xdebugger.ui;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public interface DebuggerIcons {
  Icon VERIFIED_BREAKPOINT_ICON = EmptyIcon.create("verified breakpoint");
  Icon INVALID_BREAKPOINT_ICON = EmptyIcon.create("invalid breakpoint");
  Icon VALUE_ICON = EmptyIcon.create("value");
  Icon PRIMITIVE_VALUE_ICON = EmptyIcon.create("primitive value");
}

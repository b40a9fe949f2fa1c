// Stand-in for the IDE's API: where a tab's content goes.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  bottom
}

// Stand-in for the IDE's API: changes a value.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

/**
 * Sets values by callback; there is no initial editor text.
 */
public abstract class XValueModifier {
  public interface XModificationCallback {
    void valueModified();

    void errorOccurred(String errorMessage);
  }

  public abstract void setValue(@NotNull String expression, @NotNull XModificationCallback callback);

  public String getInitialValueEditorText() {
    return null;
  }
}

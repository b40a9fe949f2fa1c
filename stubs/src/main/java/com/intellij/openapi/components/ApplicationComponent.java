// Stand-in for the IDE's API: a component created when the application starts.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

public interface ApplicationComponent {
  @NotNull
  String getComponentName();

  void initComponent();

  void disposeComponent();
}

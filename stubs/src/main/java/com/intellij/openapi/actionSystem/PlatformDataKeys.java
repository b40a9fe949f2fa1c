// Stand-in for the IDE's API: the platform's data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PlatformDataKeys {
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<Project> PROJECT = DataKey.create("project");

  private PlatformDataKeys() {
  }
}

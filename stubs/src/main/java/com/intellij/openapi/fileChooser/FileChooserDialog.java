// Stand-in for the IDE's API: a file chooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

public interface FileChooserDialog {
  VirtualFile[] choose(@Nullable VirtualFile toSelect, @Nullable Project project);
}

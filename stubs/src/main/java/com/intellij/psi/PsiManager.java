// Stand-in for the IDE's API: finds the parsed form of a file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiManager {
  public PsiManager(Project project) {
  }

  public static PsiManager getInstance(Project project) {
    return project.getComponent(PsiManager.class);
  }

  /**
   * A new PsiFile on every call, never null, unlike the IDE's.
   */
  public PsiFile findFile(VirtualFile file) {
    return new PsiFile(file);
  }
}

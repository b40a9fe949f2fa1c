// Stand-in for the IDE's API: the parsed form of a file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public class PsiFile {
  private final VirtualFile myFile;

  PsiFile(VirtualFile file) {
    myFile = file;
  }

  public VirtualFile getVirtualFile() {
    return myFile;
  }
}

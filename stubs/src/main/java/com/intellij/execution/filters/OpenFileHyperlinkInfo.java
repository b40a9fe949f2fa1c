// Stand-in for the IDE's API: a console link to a line of a file.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileHyperlinkInfo {
  private final VirtualFile myFile;
  private final int myLine;

  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) {
    myFile = file;
    myLine = line;
  }

  public String toString() {
    return myFile.getUrl() + ":" + myLine;
  }
}

// Stand-in for the IDE's API: a line of a file.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public class XSourcePosition {
  private final VirtualFile myFile;
  private final int myLine;

  XSourcePosition(VirtualFile file, int line) {
    myFile = file;
    myLine = line;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  /**
   * 0-based.
   */
  public int getLine() {
    return myLine;
  }

  public String toString() {
    return myFile.getName() + ":" + (myLine + 1);
  }
}

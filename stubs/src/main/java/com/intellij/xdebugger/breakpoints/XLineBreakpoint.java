// Stand-in for the IDE's API: a breakpoint on a line of a file.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;

/**
 * Holds a URL and a 0-based line; the position is looked up on each call and is null if the URL
 * finds no file.
 */
public class XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  private final String myFileUrl;
  private final int myLine;

  /**
   * line is 0-based.
   */
  public XLineBreakpoint(String fileUrl, int line) {
    myFileUrl = fileUrl;
    myLine = line;
  }

  public String getFileUrl() {
    return myFileUrl;
  }

  public int getLine() {
    return myLine;
  }

  public XSourcePosition getSourcePosition() {
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(myFileUrl);
    return file != null ? XDebuggerUtil.getInstance().createPosition(file, myLine) : null;
  }

  public String toString() {
    return myFileUrl + ":" + (myLine + 1);
  }
}

// Stand-in for the IDE's API: creates source positions.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public class XDebuggerUtil {
  private static final XDebuggerUtil ourInstance = new XDebuggerUtil();

  public static XDebuggerUtil getInstance() {
    return ourInstance;
  }

  public XSourcePosition createPosition(VirtualFile file, int line) {
    return new XSourcePosition(file, line);
  }
}

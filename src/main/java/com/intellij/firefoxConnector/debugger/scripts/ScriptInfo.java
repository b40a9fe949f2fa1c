/*
 * A record of one script reported as created: its function name, the integer tag that keys it
 * within its FileInfo, and its start and end lines.
 */
package com.intellij.firefoxConnector.debugger.scripts;

class ScriptInfo {
  private String myFunctionName;
  private final int myTag;
  private int myStartLine;
  private int myEndLine;

  ScriptInfo(final String functionName, final int tag, final int startLine, final int endLine) {
    myFunctionName = functionName;
    myTag = tag;
    myStartLine = startLine;
    myEndLine = endLine;
  }

  public int getTag() {
    return myTag;
  }

  public String getFunctionName() {
    return myFunctionName;
  }

  public int getStartLine() {
    return myStartLine;
  }

  public int getEndLine() {
    return myEndLine;
  }
}

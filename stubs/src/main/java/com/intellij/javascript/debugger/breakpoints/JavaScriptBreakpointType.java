// Stand-in for the IDE's API: the type of JavaScript line breakpoints.
package com.intellij.javascript.debugger.breakpoints;

public class JavaScriptBreakpointType {
}

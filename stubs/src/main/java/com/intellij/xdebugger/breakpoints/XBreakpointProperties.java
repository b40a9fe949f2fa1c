// Stand-in for the IDE's API: the properties of a breakpoint's type.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointProperties {
}

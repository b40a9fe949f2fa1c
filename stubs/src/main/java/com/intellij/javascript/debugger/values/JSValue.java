// Stand-in for the IDE's API: the base of JavaScript values.
package com.intellij.javascript.debugger.values;

import com.intellij.xdebugger.frame.XValue;

public abstract class JSValue extends XValue {
}

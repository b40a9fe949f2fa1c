// Stand-in for the IDE's API: one choice of smart step into.
package com.intellij.xdebugger.stepping;

public abstract class XSmartStepIntoVariant {
  public abstract String getText();
}

// Stand-in for the IDE's API: the JavaScript debugger's messages.
package com.intellij.javascript.debugger;

public class JSDebuggerBundle {
  private JSDebuggerBundle() {
  }

  public static String message(String key) {
    // Only this key has a text here, while the IDE reads every key from its message bundle.
    if (key.equals("error.message.remote.url.isnt.specified")) {
      return "Remote URL isn't specified for this file";
    }
    return key;
  }
}

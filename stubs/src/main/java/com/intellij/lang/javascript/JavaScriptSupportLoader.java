// Stand-in for the IDE's API: the JavaScript file type.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

public class JavaScriptSupportLoader {
  public static final FileType JAVASCRIPT = new FileType("JavaScript", "js");

  private JavaScriptSupportLoader() {
  }
}

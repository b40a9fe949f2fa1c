// Stand-in for the IDE's API: tells HTML and JavaScript files.
package com.intellij.javascript.debugger.impl;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.vfs.VirtualFile;

public class JsFileUtil {
  private JsFileUtil() {
  }

  public static boolean isHtmlOrJavaScript(VirtualFile file) {
    FileType type = file.getFileType();
    return type == StdFileTypes.HTML || type == StdFileTypes.XHTML || type == JavaScriptSupportLoader.JAVASCRIPT;
  }
}

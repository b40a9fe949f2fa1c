/*
 * Treats JSP and JSPX file types as template files, so the JavaScript template-language breakpoint
 * support also handles JavaScript embedded in JSP pages.
 */
package com.intellij.javascript.debugger.javaee;

import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;

import org.jetbrains.annotations.NotNull;

public class JavaScriptJspLanguageHandler extends JavaScriptTemplateLanguageHandler {
  @Override
  public boolean isTemplateFileType(@NotNull final FileType fileType) {
    return fileType.equals(StdFileTypes.JSP) || fileType.equals(StdFileTypes.JSPX);
  }
}

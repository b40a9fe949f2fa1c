// Stand-in for the IDE's API: tells which template file types may hold JavaScript breakpoints.
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

public abstract class JavaScriptTemplateLanguageHandler {
  public abstract boolean isTemplateFileType(@NotNull FileType fileType);
}

// Stand-in for the IDE's API: the file type of a content type, or null.
package com.intellij.openapi.vfs.impl.http;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;

import org.jetbrains.annotations.Nullable;

public class RemoteFileUtil {
  private RemoteFileUtil() {
  }

  @Nullable
  public static FileType getFileType(@Nullable String contentType) {
    if (contentType == null) return null;
    String type = contentType.split(";")[0].trim();
    if (type.equals("text/html")) return StdFileTypes.HTML;
    if (type.equals("application/xhtml+xml")) return StdFileTypes.XHTML;
    if (type.endsWith("/javascript") || type.endsWith("/x-javascript")) return JavaScriptSupportLoader.JAVASCRIPT;
    return null;
  }
}

// Stand-in for the IDE's API: a file type, found by a file's extension.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class FileType {
  private final String myName;
  private final String[] myExtensions;
  private final Icon myIcon;

  public FileType(String name, String... extensions) {
    myName = name;
    myExtensions = extensions;
    myIcon = EmptyIcon.create(name);
  }

  public Icon getIcon() {
    return myIcon;
  }

  /**
   * Only these five types are known here, so any other extension gives plain text.
   */
  public static FileType findByExtension(String extension) {
    for (FileType type : new FileType[]{StdFileTypes.HTML, StdFileTypes.XHTML, StdFileTypes.JSP, StdFileTypes.JSPX, JavaScriptSupportLoader.JAVASCRIPT}) {
      for (String typeExtension : type.myExtensions) {
        if (typeExtension.equalsIgnoreCase(extension)) return type;
      }
    }
    return StdFileTypes.PLAIN_TEXT;
  }

  public String toString() {
    return myName;
  }
}

// Stand-in for the IDE's API: the standard file types.
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
  public static final FileType HTML = new FileType("HTML", "html", "htm");
  public static final FileType XHTML = new FileType("XHTML", "xhtml");
  public static final FileType JSP = new FileType("JSP", "jsp");
  public static final FileType JSPX = new FileType("JSPX", "jspx");
  public static final FileType PLAIN_TEXT = new FileType("PLAIN_TEXT", "txt");

  private StdFileTypes() {
  }
}

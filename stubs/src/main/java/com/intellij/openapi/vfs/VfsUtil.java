// Stand-in for the IDE's API: URL helpers of the virtual file system.
package com.intellij.openapi.vfs;

public class VfsUtil {
  private VfsUtil() {
  }

  /**
   * "file:/x" becomes "file:///x"; a URL whose ":/" is followed by another '/' stays as it is.
   */
  public static String fixURLforIDEA(String url) {
    int i = url.indexOf(":/");
    if (i != -1 && i + 2 < url.length() && url.charAt(i + 2) != '/') {
      // Always gives three slashes; the IDE's version gives "://" on Windows.
      return url.substring(0, i) + ":///" + url.substring(i + 2);
    }
    return url;
  }
}

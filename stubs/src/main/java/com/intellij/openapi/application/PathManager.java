// Stand-in for the IDE's API: the IDE's folders; the system property ide.home.path names the
// IDE home (the working folder when unset).
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {
  private PathManager() {
  }

  public static String getPreinstalledPluginsPath() {
    return new File(System.getProperty("ide.home.path", System.getProperty("user.dir")), "plugins").getAbsolutePath();
  }
}

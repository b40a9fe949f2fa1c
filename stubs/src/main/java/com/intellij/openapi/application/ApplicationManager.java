// Stand-in for the IDE's API: holds the running application; a subclass sets ourApplication.
package com.intellij.openapi.application;

public class ApplicationManager {
  protected static Application ourApplication;

  public static Application getApplication() {
    return ourApplication;
  }
}

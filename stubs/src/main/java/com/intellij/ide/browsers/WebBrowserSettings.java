// Stand-in for the IDE's API: a browser's path and its specific settings.
package com.intellij.ide.browsers;

public class WebBrowserSettings {
  private final String myPath;
  private final BrowserSpecificSettings myBrowserSpecificSettings;

  public WebBrowserSettings(String path, BrowserSpecificSettings browserSpecificSettings) {
    myPath = path;
    myBrowserSpecificSettings = browserSpecificSettings;
  }

  public String getPath() {
    return myPath;
  }

  public BrowserSpecificSettings getBrowserSpecificSettings() {
    return myBrowserSpecificSettings;
  }
}

// Stand-in for the IDE's API: the web browser settings. Firefox's path comes from the system
// property firefox.path ("firefox" when unset); launchBrowser starts a browser program.
package com.intellij.ide.browsers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowsersConfiguration {
  public enum BrowserFamily {
    FIREFOX
  }

  private static final BrowsersConfiguration ourInstance = new BrowsersConfiguration();
  private String myFirefoxPath = System.getProperty("firefox.path", "firefox");
  private BrowserSpecificSettings myFirefoxSettings;

  public static BrowsersConfiguration getInstance() {
    return ourInstance;
  }

  /**
   * This stub ignores the family, so every family gets Firefox's path and settings, unlike the
   * IDE, which keeps them per browser.
   */
  public synchronized WebBrowserSettings getBrowserSettings(BrowserFamily family) {
    return new WebBrowserSettings(myFirefoxPath, myFirefoxSettings);
  }

  public synchronized void updateBrowserValue(BrowserFamily family, String path, boolean active) {
    myFirefoxPath = path;
  }

  public synchronized void updateBrowserSpecificSettings(BrowserFamily family, BrowserSpecificSettings settings) {
    myFirefoxSettings = settings;
  }

  public static void launchBrowser(String path, String... parameters) throws IOException {
    List<String> command = new ArrayList<String>();
    command.add(path);
    command.addAll(Arrays.asList(parameters));
    new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
  }
}

// Stand-in for the IDE's API: URL helpers of remote debugging.
package com.intellij.javascript.debugger.execution;

public class RemoteDebuggingFileFinder {
  private RemoteDebuggingFileFinder() {
  }

  /**
   * The URL without its query, ;parameters and fragment.
   */
  public static String trimUrlParameters(String url) {
    int end = url.length();
    for (char c : new char[]{'?', ';', '#'}) {
      int i = url.indexOf(c);
      if (i != -1) end = Math.min(end, i);
    }
    return url.substring(0, end);
  }
}

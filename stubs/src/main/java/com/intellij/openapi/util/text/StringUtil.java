// Stand-in for the IDE's API: string helpers.
package com.intellij.openapi.util.text;

public class StringUtil {
  private StringUtil() {
  }

  public static String replace(String text, String oldS, String newS) {
    return text.replace(oldS, newS);
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}

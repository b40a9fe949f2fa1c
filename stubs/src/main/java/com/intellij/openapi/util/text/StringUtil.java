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

  /**
   * The text as it stands between the quotes of a string literal: backslash, quote, tab and line
   * breaks escaped.
   */
  public static String escapeStringCharacters(String s) {
    StringBuilder buffer = new StringBuilder();
    for (char c : s.toCharArray()) {
      // Backspace and form feed pass through unescaped, unlike the IDE's StringUtil, which escapes
      // them.
      switch (c) {
        case '\\':
        case '"':
          buffer.append('\\').append(c);
          break;
        case '\n':
          buffer.append("\\n");
          break;
        case '\r':
          buffer.append("\\r");
          break;
        case '\t':
          buffer.append("\\t");
          break;
        default:
          buffer.append(c);
      }
    }
    return buffer.toString();
  }
}

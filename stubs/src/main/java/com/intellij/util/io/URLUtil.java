// Stand-in for the IDE's API: decodes %XX sequences as UTF-8 and leaves anything else as it is.
package com.intellij.util.io;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class URLUtil {
  private URLUtil() {
  }

  public static String unescapePercentSequences(String s) {
    StringBuilder result = new StringBuilder();
    int i = 0;
    while (i < s.length()) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      while (i < s.length() && s.charAt(i) == '%' && isHexByte(s, i + 1)) {
        bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 3;
      }
      if (bytes.size() > 0) {
        result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
      }
      else {
        result.append(s.charAt(i++));
      }
    }
    return result.toString();
  }

  private static boolean isHexByte(String s, int i) {
    return i + 1 < s.length() && Character.digit(s.charAt(i), 16) != -1 && Character.digit(s.charAt(i + 1), 16) != -1;
  }
}

// Stand-in for the IDE's API: message formatting and common titles.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class CommonBundle {
  private CommonBundle() {
  }

  public static String message(ResourceBundle bundle, String key, Object... params) {
    return MessageFormat.format(bundle.getString(key), params);
  }

  public static String getErrorTitle() {
    return "Error";
  }
}

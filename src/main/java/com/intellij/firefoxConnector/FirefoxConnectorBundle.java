/*
 * Gives the connector's localized messages: each call loads the bundle named by BUNDLE and has
 * CommonBundle format the text of the key with the given parameters.
 */
package com.intellij.firefoxConnector;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;

/**
 * Messages of the connector, from FirefoxConnectorBundle.properties beside this class.
 */
public class FirefoxConnectorBundle {
  @NonNls private static final String BUNDLE = "com.intellij.firefoxConnector.FirefoxConnectorBundle";

  /**
   * The class has no instances, so messages are reached only through the static method.
   */
  private FirefoxConnectorBundle() {
  }

  public static String message(@NonNls String key, Object... params) {
    return CommonBundle.message(ResourceBundle.getBundle(BUNDLE), key, params);
  }
}

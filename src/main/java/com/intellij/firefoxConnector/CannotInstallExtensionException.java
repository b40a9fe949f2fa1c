/*
 * Checked exception carrying a message and, optionally, an underlying cause; installing the
 * extension can throw it.
 */
package com.intellij.firefoxConnector;

public class CannotInstallExtensionException extends Exception {

  public CannotInstallExtensionException(String message) {
    super(message);
  }

  public CannotInstallExtensionException(String message, Throwable cause) {
    super(message, cause);
  }
}

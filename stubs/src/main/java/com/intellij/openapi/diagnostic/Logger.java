// Stand-in for the IDE's API: the logger; its factory decides where messages go.
package com.intellij.openapi.diagnostic;

import com.intellij.idea.LoggerFactory;

public abstract class Logger {
  public interface Factory {
    Logger getLoggerInstance(String category);
  }

  private static Factory ourFactory = LoggerFactory.getInstance();

  public static void setFactory(Factory factory) {
    ourFactory = factory;
  }

  public static Logger getInstance(String category) {
    return ourFactory.getLoggerInstance(category);
  }

  public abstract boolean isDebugEnabled();

  public abstract void debug(String message);

  public abstract void info(String message);

  public abstract void info(Throwable t);

  /**
   * Logs the message and the throwable, if any; it never throws.
   */
  public abstract void error(String message, Throwable t);

  public void error(String message) {
    error(message, null);
  }

  public boolean assertTrue(boolean value, String message) {
    if (!value) {
      error("Assertion failed: " + message);
    }
    return value;
  }
}

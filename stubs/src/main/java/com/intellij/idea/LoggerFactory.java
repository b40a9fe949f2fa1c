// Stand-in for the IDE's API: the logger factory; every logger writes to stderr, debug messages
// only when the system property firefoxConnector.debug is true.
package com.intellij.idea;

import com.intellij.openapi.diagnostic.Logger;

public class LoggerFactory implements Logger.Factory {
  private static final LoggerFactory ourInstance = new LoggerFactory();

  public static LoggerFactory getInstance() {
    return ourInstance;
  }

  public Logger getLoggerInstance(final String category) {
    return new Logger() {
      public boolean isDebugEnabled() {
        return Boolean.getBoolean("firefoxConnector.debug");
      }

      public void debug(String message) {
        if (isDebugEnabled()) {
          log("DEBUG", message, null);
        }
      }

      public void info(String message) {
        log("INFO", message, null);
      }

      public void info(Throwable t) {
        // Only the throwable's text is printed, with no stack trace, unlike the IDE's logger.
        log("INFO", String.valueOf(t), null);
      }

      public void error(String message, Throwable t) {
        log("ERROR", message, t);
      }

      private void log(String level, String message, Throwable t) {
        System.err.println(level + " [" + category + "] " + message);
        if (t != null) {
          t.printStackTrace();
        }
      }
    };
  }
}

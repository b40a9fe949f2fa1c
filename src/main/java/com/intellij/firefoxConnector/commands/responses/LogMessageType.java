/*
 * Severity levels, each keyed by the numeric code read from a log message's type parameter.
 */
package com.intellij.firefoxConnector.commands.responses;

import org.jetbrains.annotations.Nullable;

public enum LogMessageType {
  ERROR(2),
  WARNING(1),
  INFO(0);

  private final int myId;

  LogMessageType(final int id) {
    myId = id;
  }

  @Nullable
  public static LogMessageType find(int id) {
    for (LogMessageType type : values()) {
      if (type.myId == id) return type;
    }
    return null;
  }
}

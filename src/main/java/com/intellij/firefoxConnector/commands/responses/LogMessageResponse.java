/*
 * Holds one log entry: its text and severity, and optionally the source url and line it came from.
 */
package com.intellij.firefoxConnector.commands.responses;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogMessageResponse extends FirefoxResponse {
  private final String myMessage;
  private final LogMessageType myMessageType;
  private final String myUrl;
  /**
   * The factory sets this to -1 when the message has no url, so check getUrl before relying on the
   * line.
   */
  private final int myLine;

  /**
   * message and messageType are annotated non-null; url is not, and its getter is marked nullable
   * because entries without a source have no url.
   */
  public LogMessageResponse(final int id, @NotNull final String message, @NotNull final LogMessageType messageType,
                            final String url, final int line) {
    super(id);
    myMessage = message;
    myMessageType = messageType;
    myUrl = url;
    myLine = line;
  }

  @NotNull
  public LogMessageType getMessageType() {
    return myMessageType;
  }

  @Nullable
  public String getUrl() {
    return myUrl;
  }

  public int getLine() {
    return myLine;
  }

  @NotNull
  public String getMessage() {
    return myMessage;
  }
}

/*
 * Holds one named protocol command with an ordered list of string parameters and writes it to a
 * Writer as a single NUL-terminated record. Each instance takes a serial number from a counter
 * shared by all commands, and that number goes on the wire right after the name. The type
 * parameter records which response class a handler for the command expects. The timeout and its
 * callback are only stored here for a sender to read.
 */
package com.intellij.firefoxConnector.commands;

import com.intellij.firefoxConnector.commands.responses.FirefoxResponse;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class FirefoxCommand<R extends FirefoxResponse> {
  /**
   * Shared by all commands; each constructor call takes the current value and then increments it,
   * so ids run 0, 1, 2 in creation order.
   */
  private static int ourLastId = 0;
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.commands.FirefoxCommand");
  private final String myName;
  private final int myId;
  private final List<Pair<String, String>> myParameters = new ArrayList<Pair<String, String>>();
  /**
   * Stays -1 until setTimeout is called.
   */
  private int myTimeout = -1;
  private Runnable myOnTimeout;

  protected FirefoxCommand(@NonNls @NotNull String name) {
    myName = name;
    myId = ourLastId++;
    LOG.assertTrue(name.indexOf(' ') == -1, "incorrect command name: " + name );
  }

  public FirefoxCommand<R> addParameter(@NonNls @NotNull String name, int value) {
    return addParameter(name, String.valueOf(value));
  }

  public FirefoxCommand<R> addParameter(@NonNls @NotNull String name, boolean value) {
    return addParameter(name, String.valueOf(value));
  }

  /**
   * Names may not contain a space or '=', since spaces separate pairs and '=' splits a name from
   * its value. Repeated names are kept as separate pairs in insertion order.
   */
  public FirefoxCommand<R> addParameter(@NonNls @NotNull String name, @NonNls @NotNull String value) {
    LOG.assertTrue(name.indexOf(' ') == -1 && name.indexOf('=') == -1, "incorrect parameter name: " + name);
    myParameters.add(Pair.create(name, value));
    return this;
  }

  public int getTimeout() {
    return myTimeout;
  }

  public Runnable getOnTimeout() {
    return myOnTimeout;
  }

  public void setTimeout(int timeout, @NotNull Runnable onTimeout) {
    myTimeout = timeout;
    myOnTimeout = onTimeout;
  }

  /**
   * For a clearBreakpoint command with serial id 6 and parameter id 2, this writes
   * 'clearBreakpoint 6 id=2' followed by a NUL. Spaces in values are escaped as backslash-space.
   */
  public void sendCommand(Writer writer) throws IOException {
    writer.write(myName);
    writer.write(' ');
    writer.write(String.valueOf(myId));
    for (Pair<String, String> pair : myParameters) {
      writer.write(' ');
      writer.write(pair.getFirst());
      writer.write('=');
      writer.write(escapeSpaces(pair.getSecond()));
    }
    writer.write('\0');
    writer.flush();
  }

  public int getId() {
    return myId;
  }

  /**
   * Debug form without escaping, e.g. clearBreakpoint:6[id=2;].
   */
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(myName).append(':').append(myId).append('[');
    for (Pair<String, String> pair : myParameters) {
      builder.append(pair.getFirst()).append('=').append(pair.getSecond()).append(';');

    }
    builder.append(']');
    return builder.toString();
  }
  @NotNull
  private static String escapeSpaces(String s) {
    return StringUtil.replace(s, " ", "\\ ");
  }
}

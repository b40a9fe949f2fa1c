/*
 * Static factories that build each FirefoxCommand the debugger protocol understands, fixing its
 * name and parameter keys. Every URL parameter passes through fixUrl first. Factories that declare
 * a response type let callers attach a typed ResponseHandler; the others return the raw type.
 * Nothing is sent here: callers hand the result to a FirefoxConnection.
 */
package com.intellij.firefoxConnector.commands;

import com.intellij.firefoxConnector.commands.responses.BreakpointStatusResponse;
import com.intellij.firefoxConnector.commands.responses.DisconnectingResponse;
import com.intellij.firefoxConnector.commands.responses.SavingContentResponse;
import com.intellij.firefoxConnector.commands.responses.StackFrameInfoResponse;
import com.intellij.firefoxConnector.commands.responses.StringResponse;
import com.intellij.firefoxConnector.commands.responses.ValueInfoResponse;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Commands {
  private Commands() {
  }

  public static FirefoxCommand reload(@NotNull String url) {
    return new FirefoxCommand("reload").addParameter("url", fixUrl(url));
  }

  public static FirefoxCommand openUrl(@NotNull String url) {
    return new FirefoxCommand("open").addParameter("url", fixUrl(url));
  }

  private static String fixUrl(String url) {
    String fixedUrl = url;
    if ("file".equals(VirtualFileManager.extractProtocol(url))) {
      final String path = VirtualFileManager.extractPath(url);
      if (SystemInfo.isWindows && !path.startsWith("/")) {
        fixedUrl = "file:///" + path; //file:///c:/user
      }
    }
    return StringUtil.replace(fixedUrl, " ", "%20");
  }

  public static FirefoxCommand<StringResponse> getCurrentUrl() {
    return new FirefoxCommand<StringResponse>("getCurrentUrl");
  }

  public static FirefoxCommand<StringResponse> evalInternal(String expression) {
    return new FirefoxCommand<StringResponse>("evalInternal").addParameter("code", expression);
  }

  /**
   * condition and log are only added when non-null, so absent values are not sent at all.
   * breakpointId is the caller's breakpoint number, which is separate from the command's own
   * serial id.
   */
  public static FirefoxCommand<BreakpointStatusResponse> setBreakpoint(String url, int lineNumber,
                                                                       int breakpointId,
                                                                       @Nullable String condition,
                                                                       @Nullable String logExpression) {
    final FirefoxCommand<BreakpointStatusResponse> command = new FirefoxCommand<BreakpointStatusResponse>("setBreakpoint");
    command.addParameter("url", fixUrl(url));
    command.addParameter("line", lineNumber);
    command.addParameter("id", breakpointId);
    if (condition != null) {
      command.addParameter("condition", condition);
    }
    if (logExpression != null) {
      command.addParameter("log", logExpression);
    }
    return command;
  }

  /**
   * Takes the same breakpoint number that was passed to setBreakpoint.
   */
  public static FirefoxCommand clearBreakpoint(int breakpointId) {
    final FirefoxCommand command = new FirefoxCommand("clearBreakpoint");
    command.addParameter("id", breakpointId);
    return command;
  }

  public static FirefoxCommand startDebugger() {
    return new FirefoxCommand("startDebugger");
  }

  public static FirefoxCommand stopDebugger() {
    return new FirefoxCommand("stopDebugger");
  }

  public static FirefoxCommand resume() {
    return new FirefoxCommand("resume");
  }

  /**
   * Shared by the three step factories, which differ only in the value sent as to: over, into or
   * out.
   */
  private static FirefoxCommand step(@NonNls String type) {
    return new FirefoxCommand("step").addParameter("to", type);
  }

  public static FirefoxCommand stepOver() {
    return step("over");
  }

  /**
   * fun is added only when a function name is given.
   */
  public static FirefoxCommand stepInto(@Nullable String functionName) {
    FirefoxCommand command = step("into");
    if (functionName != null) {
      command.addParameter("fun", functionName);
    }
    return command;
  }

  public static FirefoxCommand stepOut() {
    return step("out");
  }

  public static FirefoxCommand runToPosition(String url, int line) {
    return new FirefoxCommand("runTo").addParameter("url", fixUrl(url)).addParameter("line", line);
  }

  /**
   * Sends start as from and maxSize as count.
   */
  public static FirefoxCommand<StackFrameInfoResponse> getStackFrames(int start, int maxSize) {
    return new FirefoxCommand<StackFrameInfoResponse>("getFrames")
    .addParameter("from", start)
    .addParameter("count", maxSize);
  }

  public static FirefoxCommand<ValueInfoResponse> computeFrameValues(int frameIndex) {
    return new FirefoxCommand<ValueInfoResponse>("computeFrameValues").addParameter("frame", frameIndex);
  }

  public static FirefoxCommand<ValueInfoResponse> computeProperties(int valueId) {
    return new FirefoxCommand<ValueInfoResponse>("computeProperties").addParameter("value", valueId);
  }

  /**
   * Sends the expression together with the url after fixUrl, the line and the frame index.
   */
  public static FirefoxCommand<ValueInfoResponse> evaluate(String expression, String url, int line, int frameIndex) {
    return new FirefoxCommand<ValueInfoResponse>("evaluate")
    .addParameter("code", expression)
    .addParameter("url", fixUrl(url))
    .addParameter("line", line)
    .addParameter("frame", frameIndex);
  }

  public static FirefoxCommand<DisconnectingResponse> disconnect() {
    return new FirefoxCommand<DisconnectingResponse>("disconnect");
  }

  public static FirefoxCommand setViewSettings(boolean showDOM, boolean showFunctions, boolean showUserFunctionsOnly) {
    return new FirefoxCommand<StringResponse>("setViewSettings")
    .addParameter("showDOM", showDOM)
    .addParameter("showFunctions", showFunctions)
    .addParameter("showUserFunctionsOnly", showUserFunctionsOnly);
  }

  public static FirefoxCommand setLoggingSettings(boolean logInfoToConsole) {
    return new FirefoxCommand<StringResponse>("setLoggingSettings")
    .addParameter("enable", logInfoToConsole);
  }

  /**
   * Sends the absolute path, so a relative File is resolved against this process's current
   * directory before it is sent.
   */
  public static FirefoxCommand<SavingContentResponse> saveContent(File outputFile) {
    return new FirefoxCommand<SavingContentResponse>("saveContent")
    .addParameter("targetPath", outputFile.getAbsolutePath());
  }

  /**
   * Adds one pattern parameter per entry, in iteration order and with duplicates kept, each passed
   * through fixUrl. An empty collection gives a command with no parameters.
   */
  public static FirefoxCommand setSteppingFilters(Collection<String> patterns) {
    FirefoxCommand<StringResponse> command = new FirefoxCommand<StringResponse>("setSteppingFilters");
    for (String pattern : patterns) {
      command.addParameter("pattern", fixUrl(pattern));
    }
    return command;
  }

  public static FirefoxCommand pause() {
    return new FirefoxCommand("pause");
  }
}

/*
 * Turns one parsed message into the matching typed reply object; the message arrives as a type
 * name, an id and a map of string parameters. createResponse compares the type against a fixed set
 * of names. It reads only the parameters that type needs, parsing numbers and normalizing urls
 * through fixUrl. A missing or malformed numeric parameter surfaces as a NumberFormatException,
 * and an unknown type is logged and yields null.
 */
package com.intellij.firefoxConnector.commands.responses;

import com.intellij.firefoxConnector.debugger.values.JSValueType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.util.io.URLUtil;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ResponseFactory {
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.commands.responses.ResponseFactory");
  /**
   * Parameter key for the function name, used by the breakpointReached, suspended and stackFrame
   * branches.
   */
  @NonNls private static final String FUNCTION_PARAMETER = "function";

  private ResponseFactory() {
  }

  /**
   * Every branch returns, so mixing if and else-if changes nothing: only the first matching name
   * runs. A required numeric parameter that is missing or malformed makes parseInt throw
   * NumberFormatException to the caller; in that case nothing is returned.
   */
  public static FirefoxResponse createResponse(@NonNls String type, int id, @NonNls Map<String, String> parameters) {
    if ("string".equals(type)) {
      // The value is null when the parameter is absent; StringResponse stores it as given.
      return new StringResponse(id, parameters.get("value"));
    }
    if ("boolean".equals(type)) {
      return new BooleanResponse(id, parameters.get("value"));
    }
    if ("error".equals(type)) {
      return new ErrorResponse(id, parameters.get("message"));
    }
    if ("breakpoint".equals(type)) {
      // The breakpoint id comes from the "id" parameter and is separate from the response id
      // passed alongside it.
      return new BreakpointStatusResponse(id, parameters.get("status"), Integer.parseInt(parameters.get("id")));
    }
    if ("breakpointReached".equals(type)) {
      final int breakpointId = Integer.parseInt(parameters.get("id"));
      // Script tags are parsed as long here, while the scriptCreated and scriptDestroyed branches
      // parse their tag as int.
      final long scriptTag = getScriptTagParameter(parameters);
      final String functionName = parameters.get(FUNCTION_PARAMETER);
      final String logMessage = parameters.get("log");
      return new BreakpointReachedResponse(id, breakpointId, logMessage, scriptTag, functionName);
    } else if ("suspended".equals(type)) {
      final String url = fixUrl(parameters.get("url"));
      final int line = Integer.parseInt(parameters.get("line"));
      return new SuspendedResponse(id, url, line, getScriptTagParameter(parameters), parameters.get(FUNCTION_PARAMETER));
    }
    if ("disconnecting".equals(type)) {
      return new DisconnectingResponse(id);
    }
    else if ("stackFrame".equals(type)) {
      final int frameIndex = Integer.parseInt(parameters.get("index"));
      final String functionName = parameters.get(FUNCTION_PARAMETER);
      final int line = Integer.parseInt(parameters.get("line"));
      final String url = fixUrl(parameters.get("url"));
      return new StackFrameInfoResponse(id, url, line, getScriptTagParameter(parameters), functionName, frameIndex);
    }
    if ("value".equals(type)) {
      final String name = parameters.get("name");
      int valueId = Integer.parseInt(parameters.get("valueId"));
      // The numeric valueType code is mapped through JSValueType.byId; what that method returns
      // for an unknown code decides the stored type.
      JSValueType valueType = JSValueType.byId(Integer.parseInt(parameters.get("valueType")));
      String stringValue = parameters.get("stringValue");
      // A missing stringValue becomes the empty string, so the response never stores null there;
      // className stays null when absent.
      return new ValueInfoResponse(id, name, valueId, valueType, parameters.get("className"), stringValue != null ? stringValue : "");
    }
    if ("openSource".equals(type)) {
      return new OpenSourceResponse(id, fixUrl(parameters.get("url")));
    }
    else if ("logMessage".equals(type)) {
      final String messageTypeString = parameters.get("type");
      // An unknown numeric code, e.g. "7", maps to null and is replaced by INFO after logging, so
      // the response always has a type; a missing or non-numeric code throws instead.
      LogMessageType messageType = LogMessageType.find(Integer.parseInt(messageTypeString));
      if (messageType == null) {
        messageType = LogMessageType.INFO;
        LOG.error("incorrect log message type: " + messageTypeString);
      }
      // -1 marks a message without a source location; line is read only when a url is present, so
      // a message without a url need not send a line.
      int line = -1;
      String url = parameters.get("url");
      if (url != null) {
        url = fixUrl(url);
        line = Integer.parseInt(parameters.get("line"));
      }
      return new LogMessageResponse(id, parameters.get("message"), messageType, url, line);
    }
    if ("locationChanged".equals(type)) {
      return new LocationChangedResponse(id, fixUrl(parameters.get("url")));
    }
    if ("contentSaved".equals(type)) {
      return new SavingContentResponse(id, parameters.get("contentType"));
    }
    if ("scriptCreated".equals(type)) {
      String scriptUrl = fixUrl(parameters.get("url"));
      // Tag, base line and extent are all parsed as int; ScriptCreatedResponse derives the
      // inclusive last line from baseLine and lineExtent.
      int scriptTag = Integer.parseInt(parameters.get("tag"));
      int baseLine = Integer.parseInt(parameters.get("baseLine"));
      int lineExtent = Integer.parseInt(parameters.get("lineExtent"));
      return new ScriptCreatedResponse(id, scriptUrl, scriptTag, parameters.get("fun"), baseLine, lineExtent);
    }
    if ("scriptDestroyed".equals(type)) {
      return new ScriptDestroyedResponse(id, fixUrl(parameters.get("url")), Integer.parseInt(parameters.get("tag")));
    }
    // Unknown names are reported through the logger and yield null, so callers must handle a null
    // result.
    LOG.error("unknown response type: " + type);
    return null;
  }

  /**
   * Throws NumberFormatException when scriptTag is missing, since Long.parseLong rejects null as
   * well as non-numeric text.
   */
  private static long getScriptTagParameter(@NonNls Map<String, String> parameters) {
    return Long.parseLong(parameters.get("scriptTag"));
  }

  /**
   * Decodes percent escapes first and then lets VfsUtil rewrite the url into the IDE's form, so a
   * "%20" is already a space when that rewriting runs.
   */
  @NotNull
  public static String fixUrl(@NotNull final String url) {
    return VfsUtil.fixURLforIDEA(URLUtil.unescapePercentSequences(url));
  }
}

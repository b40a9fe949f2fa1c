/*
 * Console driver for the debugger connection. With install as the first argument it only installs
 * the extension for three FirefoxSettings and exits. Otherwise it puts a stub application in place
 * and opens a connection. It registers handlers that print breakpoint status and suspension,
 * starts the debugger and opens the default page. It then reads lines from standard input and
 * turns each into a Commands factory call until exit or end of input, when it stops the debugger
 * and disconnects.
 */
package com.intellij.firefoxConnector;

import com.intellij.execution.ExecutionException;
import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.FirefoxCommand;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl;
import com.intellij.firefoxConnector.commands.responses.BreakpointReachedResponse;
import com.intellij.firefoxConnector.commands.responses.BreakpointStatusResponse;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.StringResponse;
import com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil;
import com.intellij.ide.browsers.firefox.FirefoxSettings;
import com.intellij.idea.LoggerFactory;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ConnectorMain {
  /**
   * Next breakpoint number handed out by set, starting at 0; clear takes these numbers exactly as
   * typed.
   */
  private static int ourBreakpointId;
  @NonNls
  private static final String DEFAULT_HTML_FILE_URL = "file:///home/user/a.html";

  private ConnectorMain() {
  }

  public static void main(String[] args) throws CannotInstallExtensionException, IOException, ExecutionException {
    if (args.length > 0 && "install".equals(args[0])) {
      FirefoxExtensionUtil.installExtension(new FirefoxSettings(null, "default"));
      FirefoxExtensionUtil.installExtension(new FirefoxSettings(null, "test35"));
      FirefoxExtensionUtil.installExtension(new FirefoxSettings(null, "test36"));
      return;
    }

    // Runs first so that ApplicationManager already holds the stub application when the connection
    // is created and used.
    initApplication();
    final FirefoxConnection sender = new FirefoxConnectionImpl();
    sender.open();
    // Registered once for every response of this class, unlike the per-command handler attached in
    // sendCommandWithStringResponse.
    sender.registerHandler(BreakpointStatusResponse.class, new ResponseHandler<BreakpointStatusResponse>() {
      public void onResponse(@NotNull BreakpointStatusResponse response) {
        System.out.println("Breakpoint[" + response.getBreakpointId() + "]: " + response.getStatus());
      }
    });
    sender.registerHandler(BreakpointReachedResponse.class, new ResponseHandler<BreakpointReachedResponse>() {
      public void onResponse(@NotNull BreakpointReachedResponse response) {
        System.out.println("Suspended");
      }
    });
    sender.sendCommand(Commands.startDebugger());
    sender.sendCommand(Commands.openUrl(DEFAULT_HTML_FILE_URL));
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    while (true) {
      System.out.flush();
      System.out.print("> ");
      String line = reader.readLine();
      // readLine returns null at end of input, which is handled the same as exit, so the debugger
      // is stopped either way.
      if (line == null || "exit".equals(line)) {
        sender.sendCommand(Commands.stopDebugger());
        sender.disconnect();
        return;
      }
      if (line.startsWith("reload")) {
        // A bare reload uses the default URL; otherwise everything after 'reload ' is the URL,
        // e.g. 'reload page.html' gives page.html.
        String url = line.length() == "reload".length() ? DEFAULT_HTML_FILE_URL : line.substring("reload ".length());
        sender.sendCommand(Commands.reload(url));
      }
      else if (line.startsWith("open")) {
        String url = line.length() == "open".length() ? DEFAULT_HTML_FILE_URL : line.substring("open ".length());
        sender.sendCommand(Commands.openUrl(url));
      }
      else if (line.equals("currentUrl")) {
        // Exact match only; the reply is printed as url= followed by its value.
        sendCommandWithStringResponse(sender, Commands.getCurrentUrl(), "url=");
      }
      else if (line.startsWith("eval ")) {
        final FirefoxCommand<StringResponse> command = Commands.evalInternal(line.substring("eval ".length()));
        sendCommandWithStringResponse(sender, command, "result=");
      }
      else if (line.startsWith("set ")) {
        String params = line.substring("set ".length());
        int i = params.indexOf(' ');
        String url;
        int lineNumber;
        if (i != -1) {
          url = params.substring(0, i);
          lineNumber = Integer.parseInt(params.substring(i + 1));
        }
        else {
          url = DEFAULT_HTML_FILE_URL;
          lineNumber = Integer.parseInt(params);
        }
        // Post-increment, so the first breakpoint gets id 0 and 'clear 0' removes it.
        sender.sendCommand(Commands.setBreakpoint(url, lineNumber, ourBreakpointId++, null, null));
      }
      else if (line.startsWith("clear ")) {
        int id = Integer.parseInt(line.substring("clear ".length()));
        sender.sendCommand(Commands.clearBreakpoint(id));
      }
      else if (line.equals("resume")) {
        sender.sendCommand(Commands.resume());
      }
      else {
        // Unmatched input is only reported and the loop goes on reading.
        System.out.println("Unknown command:" + line);
      }
    }
  }

  /**
   * Attaches a handler to this one command that prints the prefix followed by the response value
   * when the reply arrives.
   */
  private static void sendCommandWithStringResponse(FirefoxConnection sender, FirefoxCommand<StringResponse> command, final String prefix) {
    sender.sendCommand(command, new ResponseHandler<StringResponse>() {
      public void onResponse(@NotNull StringResponse response) {
        System.out.println(prefix + response.getValue());
      }
    });
  }

  private static void initApplication() {

    Logger.setFactory(LoggerFactory.getInstance());
    // stub application: only executeOnPooledThread does anything, every other call returns null
    new ApplicationManager() {
      {
        //noinspection SuspiciousInvocationHandlerImplementation
        ourApplication = (Application)Proxy.newProxyInstance(ConnectorMain.class.getClassLoader(),
                                                             new Class[]{Application.class},
                                                             new InvocationHandler() {
                                                               public Object invoke(Object proxy, Method method, Object[] args)
                                                                 throws Throwable {
                                                                 // args[0] is the Runnable given to
                                                                 // executeOnPooledThread, started here on a new plain
                                                                 // Thread.
                                                                 if (method.getName().equals("executeOnPooledThread")) {
                                                                   new Thread((Runnable)args[0]).start();
                                                                 }
                                                                 return null;
                                                               }
                                                             });
      }
    };
  }

}

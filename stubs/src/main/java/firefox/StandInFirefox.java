// Stand-in for Firefox running the connector's extension: started as
// "[extra parameters] -jbdebug PORT [-new-tab] URL", it connects to 127.0.0.1:PORT, opens URL and
// answers the connector's protocol. Pages are read over file: and http: URLs; their scripts run on
// Rhino, interpreted, under Rhino's debugger interface. No DOM and no rendering.
package firefox;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Reads the connector's commands on the socket's thread and runs them one by one on the page
 * thread, which also runs the page's scripts; while a script is stopped, the debugger runs the
 * commands that arrive meanwhile.
 */
public class StandInFirefox {
  final Writer myOut;
  final BlockingDeque<Runnable> myTasks = new LinkedBlockingDeque<Runnable>();
  final PageDebugger myDebugger = new PageDebugger(this);
  volatile boolean myTrace;
  volatile boolean myExiting;

  StandInFirefox(Socket socket) throws IOException {
    myOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
  }

  public static void main(String[] args) throws Exception {
    // Only the port after -jbdebug and the last argument are read. -new-tab and any other flags
    // are ignored, where Firefox would open the URL in a new tab.
    int port = Integer.parseInt(args[Arrays.asList(args).indexOf("-jbdebug") + 1]);
    final String url = args[args.length - 1];
    Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
    final StandInFirefox browser = new StandInFirefox(socket);
    Runtime.getRuntime().addShutdownHook(new Thread(browser::sayGoodbye));
    Thread pageThread = new Thread(browser.myDebugger::runTasks, "Page");
    pageThread.setDaemon(true);
    pageThread.start();
    browser.myTasks.add(() -> browser.myDebugger.load(url));
    browser.readCommands(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    socket.close();
    browser.exit();
  }

  void exit() {
    myExiting = true;
    System.exit(0);
  }

  /**
   * Ended from outside (the user closing the browser), it tells the connector that it goes away, as
   * the extension does. A daemon thread sends it, so that a connector that is gone can't hold the exit.
   */
  private void sayGoodbye() {
    if (myExiting) return;
    Thread sender = new Thread(() -> send(-1, "disconnecting"));
    sender.setDaemon(true);
    sender.start();
    try {
      sender.join(1000);
    }
    catch (InterruptedException ignored) {
    }
  }

  /**
   * Until the connector goes away; "disconnect" ends the program once the commands before it ran.
   */
  private void readCommands(Reader in) throws IOException {
    StringBuilder message = new StringBuilder();
    for (int c = in.read(); c != -1; c = in.read()) {
      if (c != 0) {
        message.append((char)c);
        continue;
      }
      final List<String> words = split(message.toString());
      message.setLength(0);
      if (myTrace) System.err.println("firefox <- " + words);
      final String name = words.get(0);
      final int id = Integer.parseInt(words.get(1));
      final Map<String, List<String>> parameters = new HashMap<String, List<String>>();
      for (String word : words.subList(2, words.size())) {
        int eq = word.indexOf('=');
        parameters.computeIfAbsent(word.substring(0, eq), k -> new ArrayList<String>()).add(word.substring(eq + 1));
      }
      if (name.equals("pause")) {
        myDebugger.myPauseRequested = true;
      }
      else {
        myTasks.add(() -> myDebugger.execute(name, id, parameters));
      }
    }
  }

  /**
   * Words end at a space; "\ " is a space inside a word.
   */
  private static List<String> split(String message) {
    List<String> words = new ArrayList<String>();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i < message.length(); i++) {
      char c = message.charAt(i);
      if (c == '\\' && i + 1 < message.length() && message.charAt(i + 1) == ' ') {
        word.append(' ');
        i++;
      }
      else if (c == ' ') {
        words.add(word.toString());
        word.setLength(0);
      }
      else {
        word.append(c);
      }
    }
    words.add(word.toString());
    return words;
  }

  /**
   * Sends "id type key=value ..." from the given keys and values; a null value leaves its key out.
   */
  synchronized void send(int id, String type, Object... keysAndValues) {
    StringBuilder reply = new StringBuilder().append(id).append(' ').append(type);
    for (int i = 0; i < keysAndValues.length; i += 2) {
      if (keysAndValues[i + 1] != null) {
        reply.append(' ').append(keysAndValues[i]).append('=').append(String.valueOf(keysAndValues[i + 1]).replace(" ", "\\ "));
      }
    }
    if (myTrace) System.err.println("firefox -> " + reply);
    try {
      myOut.write(reply.append('\0').toString());
      myOut.flush();
    }
    catch (IOException e) {
      exit();
    }
  }

  void log(int type, String message, String url, int line) {
    send(-1, "logMessage", "type", type, "message", message, "url", url, "line", url != null ? line : null);
  }

  static String read(String url) throws IOException {
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void write(String path, String text) throws IOException {
    Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * "file:/x" as the IDE writes it, "file:///x".
   */
  static String normalize(String url) {
    return url.startsWith("file:/") && !url.startsWith("file://") ? "file://" + url.substring(5) : url;
  }
}

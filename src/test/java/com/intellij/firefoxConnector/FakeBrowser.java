package com.intellij.firefoxConnector;

import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.browsers.firefox.FirefoxSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The test's end of a connection, in place of the browser: it reads the commands and writes replies.
 */
public class FakeBrowser {
  private final Socket mySocket;
  private int myLastId;

  public FakeBrowser(int port) throws IOException {
    mySocket = new Socket(InetAddress.getLoopbackAddress(), port);
    // Reads time out after 5 seconds, so a missing command fails the test instead of hanging it.
    mySocket.setSoTimeout(5000);
  }

  /**
   * The next command without its id, which getLastId() gives.
   */
  public String readCommand() throws IOException {
    StringBuilder command = new StringBuilder();
    InputStream in = mySocket.getInputStream();
    // Reads up to the NUL that ends each command, or end of stream. Each byte becomes one char, so
    // only ASCII reads back as sent.
    for (int c = in.read(); c > 0; c = in.read()) {
      command.append((char)c);
    }
    // Wire form "name id params": "step 7 to=into" returns "step to=into" and keeps 7.
    String[] parts = command.toString().split(" ", 3);
    myLastId = Integer.parseInt(parts[1]);
    return parts.length > 2 ? parts[0] + " " + parts[2] : parts[0];
  }

  public int getLastId() {
    return myLastId;
  }

  public void reply(String... responses) throws IOException {
    OutputStream out = mySocket.getOutputStream();
    for (String response : responses) {
      // Each reply is "id kind params" ended by NUL; id -1 marks one that no command asked for.
      out.write((response + "\0").getBytes(StandardCharsets.UTF_8));
    }
    out.flush();
  }

  public InputStream getInputStream() throws IOException {
    return mySocket.getInputStream();
  }

  public void close() throws IOException {
    mySocket.close();
  }

  /**
   * Drops the connection with a reset instead of an orderly close, so the other end sees an error.
   */
  public void reset() throws IOException {
    // Linger on with zero time makes close send a reset.
    mySocket.setSoLinger(true, 0);
    mySocket.close();
  }

  /**
   * Makes the Firefox path a program that only adds each launch's arguments as a line to the file
   * that this returns.
   */
  public static File recordLaunches(File folder) throws IOException {
    File firefox = new File(folder, "firefox");
    File launches = new File(folder, "launches");
    // The script runs under /bin/sh and writes the arguments, space-separated, as one line per
    // launch.
    Files.write(firefox.toPath(), ("#!/bin/sh\necho \"$@\" >> " + launches + "\n").getBytes(StandardCharsets.UTF_8));
    firefox.setExecutable(true);
    BrowsersConfiguration.getInstance().updateBrowserValue(BrowsersConfiguration.BrowserFamily.FIREFOX, firefox.getPath(), true);
    return launches;
  }

  /**
   * Firefox's settings name a profiles.ini in the folder, whose default profile "dev" holds the
   * extension of that version (none when null).
   */
  public static FirefoxSettings useProfile(File folder, String extensionVersion) throws IOException {
    File ini = new File(folder, "profiles.ini");
    Files.write(ini.toPath(), "[Profile0]\nName=dev\nIsRelative=1\nPath=dev\nDefault=1\n".getBytes(StandardCharsets.UTF_8));
    // The extension folder of the profile "dev", named by the extension's id.
    File rdf = new File(folder, "dev/extensions/firefox-connector@jetbrains.com/install.rdf");
    rdf.getParentFile().mkdirs();
    if (extensionVersion != null) {
      Files.write(rdf.toPath(), ("<RDF xmlns=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:em=\"http://www.mozilla.org/2004/em-rdf#\">" +
                                 "<Description><em:version>" + extensionVersion + "</em:version></Description></RDF>").getBytes(StandardCharsets.UTF_8));
    }
    FirefoxSettings settings = new FirefoxSettings(ini.getPath(), null);
    BrowsersConfiguration.getInstance().updateBrowserSpecificSettings(BrowsersConfiguration.BrowserFamily.FIREFOX, settings);
    // Relative to the working directory, so tests run from the project root.
    System.setProperty("ide.home.path", new File("stubs/ide-home").getAbsolutePath());
    return settings;
  }

  public static List<String> launches(File launches) throws IOException {
    // No file yet means no launches.
    return launches.isFile() ? Files.readAllLines(launches.toPath()) : Collections.<String>emptyList();
  }

  /**
   * Connects to the port of the last launch recorded, once there is one more than before.
   */
  public static FakeBrowser connectToLaunch(final File launches, final int launchesBefore) throws Exception {
    // If no new launch comes within the wait, lines.get below throws.
    waitFor(() -> launches(launches).size() > launchesBefore);
    List<String> lines = launches(launches);
    // The port is the argument after "-jbdebug".
    String[] arguments = lines.get(lines.size() - 1).split(" ");
    return new FakeBrowser(Integer.parseInt(arguments[Arrays.asList(arguments).indexOf("-jbdebug") + 1]));
  }

  /**
   * Prints of the action and of what it starts, until they hold the expected text.
   */
  public static String captureOutput(Callable<?> action, final String expected) throws Exception {
    PrintStream out = System.out;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    // System.out is global, so prints from threads the action starts are captured too.
    System.setOut(new PrintStream(output, true));
    try {
      action.call();
      // A timeout does not fail here; the caller asserts on the returned text.
      waitFor(() -> output.toString().contains(expected));
    }
    finally {
      System.setOut(out);
    }
    return output.toString();
  }

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // Up to 100 polls 100 ms apart, about 10 seconds. It returns silently when time runs out, so
    // callers check again.
    for (int i = 0; i < 100 && !condition.call(); i++) {
      Thread.sleep(100);
    }
  }
}

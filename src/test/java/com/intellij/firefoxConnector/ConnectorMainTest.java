/*
 * Runs the ConnectorMain command-line program end to end. run() replaces System.in with a pipe and
 * System.out with a buffer, starts main on its own thread, and launches stubs/firefox against the
 * chosen port. It then types the command lines, waits for the expected text, and closes the input
 * so that both programs end. A fresh page is written for each test, and its script leaves x at 42:
 * x = f(1) + 40 = 2 + 40.
 */
package com.intellij.firefoxConnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ConnectorMain.main with typed lines as its input, and stubs/firefox as the browser.
 */
public class ConnectorMainTest {
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  private String myUrl;

  @Before
  public void createPage() throws IOException {
    File page = myTemp.newFile("a page.html");
    Files.write(page.toPath(), ("<html><body>\n<script>\nvar x = 1;\nfunction f(a) {\n  return a * 2;\n}\nx = f(x) + 40;\n</script>\n" +
                                "</body></html>\n").getBytes(StandardCharsets.UTF_8));
    myUrl = page.toURI().toString().replace("file:/", "file:///");
  }

  /**
   * Types the lines, and ends the input once the output holds the awaited text.
   */
  private static String run(String awaited, String... lines) throws Exception {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    PipedOutputStream typing = new PipedOutputStream();
    System.setIn(new PipedInputStream(typing));
    System.setOut(new PrintStream(output, true, "UTF-8"));
    // Ports are probed upward from 7812 on the loopback address until one can be bound.
    int port = 7812;
    while (!isFree(port)) {
      port++;
    }
    try {
      // each run is a new program, whose breakpoint ids start at 0
      Field breakpointId = ConnectorMain.class.getDeclaredField("ourBreakpointId");
      breakpointId.setAccessible(true);
      breakpointId.setInt(null, 0);
      Thread main = new Thread(() -> {
        try {
          ConnectorMain.main(new String[0]);
        }
        catch (Exception e) {
          // The exception is wrapped because the thread's body cannot throw checked exceptions.
          throw new RuntimeException(e);
        }
      });
      main.start();
      final int connectorPort = port;
      // the first prompt comes once the port is bound; probing it here could take it from the connector
      FakeBrowser.waitFor(() -> output.size() > 0);
      // The stub is told the port with -jbdebug, and its output goes to the test's console.
      Process browser = new ProcessBuilder("stubs/firefox", "-jbdebug", String.valueOf(port), "about:blank").inheritIO().start();
      for (String line : lines) {
        typing.write((line + "\n").getBytes(StandardCharsets.UTF_8));
      }
      typing.flush();
      // waitFor gives up after about 10 seconds without failing, so the assertions that follow are
      // what report missing output.
      FakeBrowser.waitFor(() -> output.toString("UTF-8").contains(awaited));
      // Closing the pipe ends main's input, which exitAndEndOfInputEndBothPrograms shows ends both
      // the connector and the browser.
      typing.close();
      main.join(30000);
      assertTrue("the browser exits", browser.waitFor(30, TimeUnit.SECONDS));
      // The run waits until the port can be bound again, so the next run can probe it.
      FakeBrowser.waitFor(() -> isFree(connectorPort));
    }
    finally {
      // The real streams are restored even when an assertion or wait fails.
      System.setIn(in);
      System.setOut(out);
    }
    return output.toString("UTF-8");
  }

  private static boolean isFree(int port) {
    try (ServerSocket ignored = new ServerSocket(port, 0, InetAddress.getLoopbackAddress())) {
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  @Test
  public void openAndReloadRunThePage() throws Exception {
    // "eval x = 0" changes x, and reloading runs the script again, so x reads 42 once more.
    String output = run("result=42\nresult=0\nresult=42", "open " + myUrl, "eval x", "eval x = 0", "reload " + myUrl, "eval x");
    assertTrue(output, output.contains("result=42\nresult=0\nresult=42"));
  }

  @Test
  public void currentUrl() throws Exception {
    assertTrue(run("url=" + myUrl, "open " + myUrl, "currentUrl").contains("url=" + myUrl));
  }

  @Test
  public void eval() throws Exception {
    assertTrue(run("result=42", "eval 6 * 7").contains("result=42"));
  }

  @Test
  public void setStopsAtTheBreakpointAndResumeGoesOn() throws Exception {
    String output = run("Breakpoint[1]", "set " + myUrl + " 6", "reload " + myUrl, "eval x", "resume", "eval x", "set " + myUrl + " 99");
    assertTrue(output, output.contains("Breakpoint[0]: OK"));
    assertTrue(output, output.contains("Suspended\nresult=1\nresult=42\nBreakpoint[1]: No code at this line"));
  }

  @Test
  public void clearRemovesTheBreakpoint() throws Exception {
    // An awaited text of "result=" returns as soon as any result is printed.
    String output = run("result=", "set " + myUrl + " 6", "clear 0", "reload " + myUrl, "eval x");
    assertTrue(output, output.contains("Breakpoint[0]: OK") && output.contains("result=42"));
    assertFalse(output, output.contains("Suspended"));
  }

  @Test
  public void exitAndEndOfInputEndBothPrograms() throws Exception {
    // With input "exit", or with empty input, the only output is the first prompt "> ".
    assertEquals("> ", run("", "exit"));
    assertEquals("> ", run(""));
  }

  @Test
  public void unknownCommand() throws Exception {
    assertTrue(run("Unknown command:foo", "foo").contains("Unknown command:foo"));
  }
}

package com.intellij.firefoxConnector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * The test's end of a connection, in place of the browser: it reads the commands and writes replies.
 */
public class FakeBrowser {
  private final Socket mySocket;
  private int myLastId;

  public FakeBrowser(int port) throws IOException {
    mySocket = new Socket(InetAddress.getLoopbackAddress(), port);
    mySocket.setSoTimeout(5000);
  }

  /**
   * The next command without its id, which getLastId() gives.
   */
  public String readCommand() throws IOException {
    StringBuilder command = new StringBuilder();
    InputStream in = mySocket.getInputStream();
    for (int c = in.read(); c > 0; c = in.read()) {
      command.append((char)c);
    }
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

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 100 && !condition.call(); i++) {
      Thread.sleep(100);
    }
  }
}

package com.intellij.firefoxConnector.commands.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxCommand;
import com.intellij.firefoxConnector.commands.responses.BreakpointStatusResponse;
import com.intellij.firefoxConnector.commands.responses.MultipleResponseHandler;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.StackFrameInfoResponse;
import com.intellij.firefoxConnector.commands.responses.StringResponse;
import com.intellij.openapi.application.impl.ApplicationImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The test plays the browser on the other end of the loopback connection.
 */
public class FirefoxConnectionImplTest {
  private final BlockingQueue<String> myEvents = new LinkedBlockingQueue<String>();
  private FirefoxConnectionImpl myConnection;
  private Socket myBrowser;

  @Before
  public void connect() throws Exception {
    ApplicationImpl.install();
    myConnection = new FirefoxConnectionImpl();
    myConnection.open();
    myBrowser = new Socket(InetAddress.getLoopbackAddress(), myConnection.getPort());
    myBrowser.setSoTimeout(5000);
  }

  @After
  public void close() throws Exception {
    myConnection.close();
    myBrowser.close();
  }

  private String readCommand() throws Exception {
    StringBuilder command = new StringBuilder();
    InputStream in = myBrowser.getInputStream();
    for (int c = in.read(); c > 0; c = in.read()) {
      command.append((char)c);
    }
    return command.toString();
  }

  private void reply(String... responses) throws Exception {
    OutputStream out = myBrowser.getOutputStream();
    for (String response : responses) {
      out.write((response + "\0").getBytes(StandardCharsets.UTF_8));
    }
    out.flush();
  }

  private String nextEvent() throws InterruptedException {
    return myEvents.poll(5, TimeUnit.SECONDS);
  }

  @Test
  public void repliesGoToHandlersByIdAndByClassAndErrorsToOnError() throws Exception {
    myConnection.registerHandler(BreakpointStatusResponse.class, new ResponseHandler<BreakpointStatusResponse>() {
      public void onResponse(BreakpointStatusResponse response) {
        myEvents.add("breakpoint " + response.getBreakpointId() + " " + response.isOk());
      }
    });
    FirefoxCommand<StringResponse> getUrl = Commands.getCurrentUrl();
    myConnection.sendCommand(getUrl, new ResponseHandler<StringResponse>() {
      public void onResponse(StringResponse response) {
        myEvents.add("url " + response.getValue());
      }
    });
    assertEquals("getCurrentUrl " + getUrl.getId(), readCommand());
    reply("-1 breakpoint status=OK id=3", getUrl.getId() + " string value=file:///my\\ a.html");
    assertEquals("breakpoint 3 true", nextEvent());
    assertEquals("url file:///my a.html", nextEvent());

    FirefoxCommand<StackFrameInfoResponse> getFrames = Commands.getStackFrames(0, 2);
    myConnection.sendCommand(getFrames, new MultipleResponseHandler<StackFrameInfoResponse>() {
      public void onResponse(StackFrameInfoResponse response) {
        myEvents.add("frame " + response.getFrameIndex() + " " + response.getFunctionName() + " " + response.getLine());
      }

      public void onAllResponsesReceived() {
        myEvents.add("finished");
      }
    });
    assertEquals("getFrames " + getFrames.getId() + " from=0 count=2", readCommand());
    int id = getFrames.getId();
    reply(id + " stackFrame index=0 url=file:/a.js line=4 function=f scriptTag=1",
          id + " stackFrame index=1 url=file:/a.js line=9 scriptTag=1", id + " finished");
    assertEquals("frame 0 f 4", nextEvent());
    assertEquals("frame 1 null 9", nextEvent());
    assertEquals("finished", nextEvent());

    FirefoxCommand<StringResponse> eval = Commands.evalInternal("x(");
    myConnection.sendCommand(eval, new ResponseHandler<StringResponse>() {
      public void onResponse(StringResponse response) {
        myEvents.add("result " + response.getValue());
      }

      public void onError(String errorMessage) {
        myEvents.add("error " + errorMessage);
      }
    });
    assertEquals("evalInternal " + eval.getId() + " code=x(", readCommand());
    reply(eval.getId() + " error message=syntax\\ error");
    assertEquals("error syntax error", nextEvent());
  }

  @Test
  public void disconnectClosesTheConnectionWhenNoReplyComes() throws Exception {
    myConnection.disconnect();
    assertTrue(readCommand().startsWith("disconnect "));
    assertEquals(-1, myBrowser.getInputStream().read());
    assertEquals(ConnectionStatus.DISCONNECTED, myConnection.getStatus());
  }
}

/*
 * Tests FirefoxConnectionImpl against a FakeBrowser connected to its loopback port. setUp opens
 * the connection and connects the fake browser, and each test reads commands and writes replies of
 * the form "id type key=value ...". A reply with id -1 is not tied to any command. Handlers push
 * strings into a blocking queue, so the tests check both the events and their order.
 */
package com.intellij.firefoxConnector.commands.impl;

import static com.intellij.firefoxConnector.FakeBrowser.waitFor;
import static org.junit.Assert.assertEquals;

import com.intellij.firefoxConnector.FakeBrowser;
import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxCommand;
import com.intellij.firefoxConnector.commands.responses.BreakpointStatusResponse;
import com.intellij.firefoxConnector.commands.responses.MultipleResponseHandler;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.StackFrameInfoResponse;
import com.intellij.firefoxConnector.commands.responses.StringResponse;
import com.intellij.openapi.application.impl.ApplicationImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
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
  /**
   * The queue carries events from the handlers, which the connection calls on its own thread, to
   * the test thread.
   */
  private final BlockingQueue<String> myEvents = new LinkedBlockingQueue<String>();
  private FirefoxConnectionImpl myConnection;
  private FakeBrowser myBrowser;

  @Before
  public void connect() throws Exception {
    ApplicationImpl.install();
    myConnection = new FirefoxConnectionImpl();
    myConnection.open();
    myBrowser = new FakeBrowser(myConnection.getPort());
  }

  @After
  public void close() throws Exception {
    myConnection.close();
    myBrowser.close();
  }

  private String nextEvent() throws InterruptedException {
    // poll returns null after 5 seconds, so a missing event fails the comparison instead of
    // blocking the test.
    return myEvents.poll(5, TimeUnit.SECONDS);
  }

  @Test
  public void repliesGoToHandlersByIdAndByClassAndErrorsToOnError() throws Exception {
    // A handler registered for a response class receives replies that match no sent command.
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
    assertEquals("getCurrentUrl", myBrowser.readCommand());
    // The first reply has id -1 and goes to the class handler, while the second carries getUrl's
    // id; the backslash before the space is removed when the value is read.
    myBrowser.reply("-1 breakpoint status=OK id=3", getUrl.getId() + " string value=file:///my\\ a.html");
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
    assertEquals("getFrames from=0 count=2", myBrowser.readCommand());
    int id = getFrames.getId();
    // The second frame has no function parameter, so its name comes back null, and the "finished"
    // reply with the same id triggers onAllResponsesReceived.
    myBrowser.reply(id + " stackFrame index=0 url=file:/a.js line=4 function=f scriptTag=1",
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
    assertEquals("evalInternal code=x(", myBrowser.readCommand());
    // An error reply to a command reaches that handler's onError with the unescaped message.
    myBrowser.reply(eval.getId() + " error message=syntax\\ error");
    assertEquals("error syntax error", nextEvent());
  }

  @Test
  public void disconnectClosesTheConnectionWhenNoReplyComes() throws Exception {
    // When the browser sends no answer to disconnect, the connection closes its end, and the fake
    // browser's next read returns -1.
    myConnection.disconnect();
    assertEquals("disconnect", myBrowser.readCommand());
    assertEquals(-1, myBrowser.getInputStream().read());
    assertEquals(ConnectionStatus.DISCONNECTED, myConnection.getStatus());
  }

  @Test
  public void aBrowserThatClosesItsSocketEndsTheConnection() throws Exception {
    myBrowser.close();
    // Closing only the browser's socket is enough for the connection to notice the end of stream
    // and switch to DISCONNECTED.
    waitFor(() -> myConnection.getStatus() == ConnectionStatus.DISCONNECTED);
    assertEquals(ConnectionStatus.DISCONNECTED, myConnection.getStatus());
  }

  @Test
  public void closeBeforeABrowserConnectsFreesThePort() throws Exception {
    // This connection is closed while still waiting for a browser. Binding a ServerSocket to its
    // port afterwards throws if the port were still held, which fails the test.
    final FirefoxConnectionImpl waiting = new FirefoxConnectionImpl();
    waiting.open();
    waiting.close();
    waitFor(() -> waiting.getStatus() == ConnectionStatus.DISCONNECTED);
    assertEquals(ConnectionStatus.DISCONNECTED, waiting.getStatus());
    new ServerSocket(waiting.getPort(), 0, InetAddress.getLoopbackAddress()).close();
  }
}

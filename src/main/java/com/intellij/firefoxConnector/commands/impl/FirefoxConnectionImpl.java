/*
 * Opens a loopback server socket on the first free port from 7812 upward, waits on a pooled thread
 * for the browser to connect, then writes queued commands to the socket while a ResponseProcessor
 * reads the replies on another pooled thread. Callers may queue commands with sendCommand at any
 * time; they are written in queue order, but only once a client has connected. Status changes are
 * stored under a lock and then broadcast to listeners. close() marks the connection stopped,
 * interrupts the command thread, closes the server socket and stops the reader; disconnect() asks
 * the browser to disconnect first and falls back to close() after 500 ms. connectToFirefox ties
 * these steps together: it closes any earlier connection through the reloading service, opens a
 * new one, and launches the browser with the bound port.
 */
package com.intellij.firefoxConnector.commands.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxCommand;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.commands.FirefoxConnectionListener;
import com.intellij.firefoxConnector.commands.responses.DisconnectingResponse;
import com.intellij.firefoxConnector.commands.responses.FirefoxResponse;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil;
import com.intellij.firefoxConnector.reloading.FirefoxReloadingService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.EventDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FirefoxConnectionImpl implements FirefoxConnection {
  /**
   * The twenty ports tried run from 7812 through 7831.
   */
  private static final int DEFAULT_PORT = 7812;
  private static final int PORTS_ATTEMPT_NUMBER = 20;

  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl");
  /**
   * Guards myStatus, myStatusMessage and myStopped, which are touched by the pooled thread, by
   * timeout actions and by callers.
   */
  private final Object myLock = new Object();

  /**
   * Stays -1 until open() has bound a socket.
   */
  private int myPort = -1;
  private ConnectionStatus myStatus = ConnectionStatus.NOT_CONNECTED;
  private boolean myStopped;
  /**
   * Unbounded queue with any number of producers (sendCommand callers) and one consumer
   * (processCommands on the pooled thread).
   */
  private final LinkedBlockingQueue<FirefoxCommand> myCommands = new LinkedBlockingQueue<FirefoxCommand>();
  private final ResponseProcessor myResponseProcessor;
  /**
   * Set by the pooled thread so that close() can interrupt its blocking take().
   */
  private Thread myProcessingThread;

  private final EventDispatcher<FirefoxConnectionListener> myDispatcher = EventDispatcher.create(FirefoxConnectionListener.class);
  private ServerSocket myServerSocket;
  private String myStatusMessage;

  public FirefoxConnectionImpl() {
    // Passing this as the parent disposable ties the timeout alarm's lifetime to this connection,
    // which close() disposes.
    myResponseProcessor = new ResponseProcessor(this);
  }

  public void open() throws ExecutionException {
    // The port is known as soon as open() returns, before any client connects; connectToFirefox
    // relies on this to pass it to the browser.
    myServerSocket = createSocket();
    myPort = myServerSocket.getLocalPort();
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        myProcessingThread = Thread.currentThread();
        try {
          doRun();
        }
        catch (IOException e) {
          LOG.info(e);
          // close() ends a waiting accept() with an exception too; that is no failure.
          setStatus(isStopped() ? ConnectionStatus.DISCONNECTED : ConnectionStatus.CONNECTION_FAILED, e.getMessage());
        }
        finally {
          // The pooled thread may run other work next; a later close() must not interrupt it.
          myProcessingThread = null;
        }
      }
    });
  }

  @NotNull
  private static ServerSocket createSocket() throws ExecutionException {
    // Example: if 7812 and 7813 are in use, the loop binds 7814; a bind on the loopback address
    // accepts connections from the local machine only.
    for (int i = 0; i < PORTS_ATTEMPT_NUMBER; i++) {
      final int port = DEFAULT_PORT + i;
      ServerSocket serverSocket = null;
      try {
        serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
      }
      catch (IOException e) {
        LOG.info(e);
        continue;
      }
      return serverSocket;
    }
    // Reached only after all twenty ports have failed to bind.
    throw new ExecutionException("Cannot create socket");
  }

  public int getPort() {
    return myPort;
  }

  public String getStatusMessage() {
    synchronized (myLock) {
      return myStatusMessage;
    }
  }

  private void setStatus(ConnectionStatus status, final String message) {
    synchronized (myLock) {
      myStatus = status;
      myStatusMessage = message;
    }
    // Listeners are called after the lock is released, so a listener may call getStatus or close
    // without blocking on myLock.
    myDispatcher.getMulticaster().statusChanged(status);
  }

  public ConnectionStatus getStatus() {
    synchronized (myLock) {
      return myStatus;
    }
  }

  public void sendCommand(final FirefoxCommand<?> command) {
    sendCommand(command, null);
  }

  public <R extends FirefoxResponse> void sendCommand(@NotNull final FirefoxCommand<R> command, @Nullable final ResponseHandler<R> responseHandler) {
    // The handler is registered before the command is queued, so a reply cannot arrive before its
    // handler exists.
    if (responseHandler != null) {
      myResponseProcessor.registerHandler(command.getId(), responseHandler);
    }
    try {
      myCommands.put(command);
    }
    catch (InterruptedException e) {
      LOG.error("cannot send command", e);
    }
  }

  public <R extends FirefoxResponse> void registerHandler(@NotNull final Class<R> aClass, @NotNull final ResponseHandler<R> handler) {
    myResponseProcessor.registerHandler(aClass, handler);
  }

  public void addListener(@NotNull final FirefoxConnectionListener listener, @Nullable final Disposable parentDisposable) {
    if (parentDisposable != null) {
      myDispatcher.addListener(listener, parentDisposable);
    }
    else {
      myDispatcher.addListener(listener);
    }
  }

  /**
   * Only one client is accepted; when it goes away both sockets are closed and this connection
   * cannot accept again.
   */
  private void doRun() throws IOException {
    try {
      setStatus(ConnectionStatus.WAITING_FOR_CONNECTION, null);
      LOG.debug("waiting for connection on port " + myPort);
      final Socket clientSocket = myServerSocket.accept();
      try {
        setStatus(ConnectionStatus.CONNECTED, null);
        LOG.debug("connected");
        // A "disconnecting" response, or end of stream (which ResponseProcessor turns into one),
        // then calls close().
        myResponseProcessor.registerHandler(DisconnectingResponse.class, new DisconnectHandler());
        final OutputStream outputStream = clientSocket.getOutputStream();
        Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
        InputStream inputStream = clientSocket.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Reading starts before the write loop, so replies are handled while commands are still
        // being sent.
        myResponseProcessor.startReading(reader);
        processCommands(writer);
      }
      finally {
        clientSocket.close();
      }
    }
    finally {
      myServerSocket.close();
    }
  }

  public void close() {
    synchronized (myLock) {
      // Makes close() idempotent; DisconnectHandler and the disconnect timeout may both call it.
      if (myStopped) return;
      myStopped = true;
    }

    LOG.debug("closing connection");
    if (myProcessingThread != null) {
      myProcessingThread.interrupt();
    }
    // The interrupt does not end a waiting accept(); closing the server socket does.
    try {
      myServerSocket.close();
    }
    catch (IOException e) {
      LOG.info(e);
    }
    myResponseProcessor.stopReading();
    // Runs dispose() below and also disposes child disposables such as the response processor's
    // timeout alarm.
    Disposer.dispose(this);
  }

  public void disconnect() {
    if (isStopped()) return;

    final FirefoxCommand<DisconnectingResponse> disconnectCommand = Commands.disconnect();
    // If no response with this command's id arrives within 500 ms of sending, the timeout check
    // calls close(); a timely "disconnecting" reply closes through DisconnectHandler instead.
    disconnectCommand.setTimeout(500, new Runnable() {
      public void run() {
        close();
      }
    });
    sendCommand(disconnectCommand);
  }

  private boolean isStopped() {
    synchronized (myLock) {
      return myStopped;
    }
  }

  private void processCommands(Writer writer) throws IOException {
    try {
      // The stop flag is checked only between commands; a blocked take() is ended by the interrupt
      // from close().
      while (!isStopped()) {
        FirefoxCommand command = myCommands.take();
        LOG.debug("sending command: " + command);
        Runnable action = command.getOnTimeout();
        if (action != null) {
          // The timeout clock starts when the command is written, not when it was queued.
          myResponseProcessor.registerTimeoutHandler(command.getId(), command.getTimeout(), action);
        }
        command.sendCommand(writer);
      }
    }
    catch (InterruptedException e) {
      //ok
    }

    // Reached after an interrupt or a stop; an IOException while writing skips this and is
    // reported by open() as a failure unless the connection was stopped.
    setStatus(ConnectionStatus.DISCONNECTED, null);
  }

  private class DisconnectHandler extends ResponseHandler<DisconnectingResponse> {
    public void onResponse(@NotNull final DisconnectingResponse response) {
      close();
    }
  }

  public void dispose() {
    LOG.debug("Firefox connection disposed");
  }

  public static FirefoxConnection connectToFirefox(final boolean newTab) throws ExecutionException {
    // Any earlier connection is closed first, so only one browser connection is kept at a time.
    FirefoxReloadingService.getInstance().closeConnection();
    final FirefoxConnection firefoxConnection = new FirefoxConnectionImpl();
    firefoxConnection.open();

    // The browser is given the port on which to connect back.
    FirefoxExtensionUtil.launchFirefox(firefoxConnection.getPort(), newTab);
    return firefoxConnection;
  }
}

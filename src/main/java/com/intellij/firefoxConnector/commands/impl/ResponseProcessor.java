/*
 * Reads NUL-separated text responses from the browser on a pooled thread, splits each into an id,
 * a type and key=value parameters, builds a response object through ResponseFactory and passes it
 * to handlers registered per command id and per response class. A handler registered by id is
 * removed after its first response unless it is a MultipleResponseHandler, which stays until a
 * "finished" response for that id arrives. Timeout handlers are keyed by command id and dropped
 * when any response with that id arrives; otherwise a shared-thread Alarm runs their actions once
 * their deadline has passed. One lock guards every handler map, and handlers and timeout actions
 * are called outside it.
 */
package com.intellij.firefoxConnector.commands.impl;

import com.intellij.firefoxConnector.commands.responses.ErrorResponse;
import com.intellij.firefoxConnector.commands.responses.FirefoxResponse;
import com.intellij.firefoxConnector.commands.responses.MultipleResponseHandler;
import com.intellij.firefoxConnector.commands.responses.ResponseFactory;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.MultiValuesMap;
import com.intellij.openapi.util.Ref;
import com.intellij.util.Alarm;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;
import gnu.trove.TObjectProcedure;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResponseProcessor {
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.commands.impl.ResponseProcessor");
  private final TIntObjectHashMap<ResponseHandler<?>> myHandlers = new TIntObjectHashMap<ResponseHandler<?>>();
  /**
   * Several handlers per response class; lookup uses the response's exact class, so a handler for
   * a superclass is not notified of its subclasses.
   */
  @SuppressWarnings({"unchecked"}) private final MultiValuesMap<Class<? extends FirefoxResponse>,ResponseHandler<?>> myClassHandlers =
    new MultiValuesMap<Class<? extends FirefoxResponse>, ResponseHandler<?>>();
  private final TIntObjectHashMap<TimeoutHandler> myTimeoutHandlers = new TIntObjectHashMap<TimeoutHandler>();
  private BufferedReader myReader;
  /**
   * Set either by the reading thread when it ends or by stopReading, so stopReading does nothing
   * once reading has finished.
   */
  private boolean myStopped;
  /**
   * Holds the characters of the response being read; used only by the reading thread.
   */
  private final StringBuilder myResponseBuilder = new StringBuilder();
  private final Object myLock = new Object();
  private Thread myThread;
  private final Alarm myTimeoutAlarm;

  public ResponseProcessor(final Disposable parentDisposable) {
    // The alarm is disposed along with the parent disposable.
    myTimeoutAlarm = new Alarm(Alarm.ThreadToUse.SHARED_THREAD, parentDisposable);
  }

  public void startReading(BufferedReader responseReader) {
    myReader = responseReader;
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        // Recorded so that stopReading can interrupt this thread.
        myThread = Thread.currentThread();
        try {
          readResponses();
        }
        catch (IOException e) {
          LOG.info(e);
        }
        finally {
          synchronized (myLock) {
            myStopped = true;
          }
        }
      }
    });
  }

  private void readResponses() throws IOException {
    int c;
    while ((c = myReader.read()) != -1) {
      // responses are separated by '\0'
      if (c == 0) {
        final String response = myResponseBuilder.toString();
        myResponseBuilder.setLength(0);
        // Responses of type logMessage with id -1 are not logged, to keep the debug log readable.
        if (!response.startsWith("-1 logMessage ")) LOG.debug("response received: " + response);
        parseResponse(response);
      }
      else {
        myResponseBuilder.append((char)c);
      }
    }
    // The browser closed its end without a word; that ends the connection as "disconnecting" does.
    parseResponse("-1 disconnecting");
  }

  private void parseResponse(final String response) {
    // The expected form is "<id> <type>[ <parameters>]"; for example "5 value text=a\ b n=2" gives
    // id 5, type "value" and parameters "text=a\ b n=2".
    final int i = response.indexOf(' ');
    LOG.assertTrue(i != -1, "incorrect response: " + response);
    String idString = response.substring(0, i);
    // A non-numeric id throws NumberFormatException, which neither this method nor startReading
    // catches.
    final int id = Integer.parseInt(idString);

    synchronized (myLock) {
      // Any response for the id, an error included, cancels that command's timeout.
      myTimeoutHandlers.remove(id);
    }

    final int j = response.indexOf(' ', i + 1);
    final String type;
    final String parameters;
    if (j == -1) {
      type = response.substring(i + 1);
      parameters = null;
    }
    else {
      type = response.substring(i + 1, j);
      parameters = response.substring(j + 1);
    }
    // "finished" builds no response object; it only releases the id's handler and tells a multiple
    // handler that all responses have arrived.
    if ("finished".equals(type)) {
      synchronized (myLock) {
        final ResponseHandler<?> handler = myHandlers.remove(id);
        if (handler instanceof MultipleResponseHandler) {
          ((MultipleResponseHandler) handler).onAllResponsesReceived();
        }
      }
      return;
    }
    final Map<String, String> parametersMap = parseParameters(parameters);
    final FirefoxResponse result = ResponseFactory.createResponse(type, id, parametersMap);

    List<ResponseHandler<?>> handlers = null;
    synchronized (myLock) {
      final ResponseHandler<?> handler = myHandlers.get(id);
      // A single-response handler is removed before dispatch, so it is called at most once.
      if (!(handler instanceof MultipleResponseHandler)) {
        myHandlers.remove(id);
      }

      // The class handlers are copied under the lock, so handlers may register further handlers
      // while being called.
      final Collection<ResponseHandler<?>> classHandlers = myClassHandlers.get(result.getClass());
      if (classHandlers != null) {
        handlers = new ArrayList<ResponseHandler<?>>(classHandlers);
      }
      if (handler != null) {
        if (handlers == null) {
          handlers = new ArrayList<ResponseHandler<?>>();
        }
        handlers.add(handler);
      }
    }

    // Class handlers are called before the id handler.
    if (handlers != null) {
      for (ResponseHandler<?> handler : handlers) {
        processResponse(handler, result);
      }
    }
  }

  /**
   * Example: "text=a\ b n=2" gives name "text", then a, then the escaped backslash-space becomes a
   * space, then b; the bare space ends the value and is skipped; then n gets "2", giving {text="a
   * b", n="2"}.
   */
  private static Map<String, String> parseParameters(@Nullable final String parameters) {
    final Map<String, String> map = new HashMap<String, String>();
    if (parameters != null) {
      int i = 0;
      while (i < parameters.length()) {
        final int eq = parameters.indexOf('=', i);
        // Trailing text with no '=' is dropped.
        if (eq == -1) {
          break;
        }
        final String parameterName = parameters.substring(i, eq);
        final StringBuilder parameterValue = new StringBuilder();
        i = eq + 1;
        // values end at an unescaped space; "\ " stands for a space inside a value
        while (i < parameters.length() && parameters.charAt(i) != ' ') {
          char c = parameters.charAt(i);
          // Only a backslash followed by a space is an escape; any other backslash, including one
          // at the very end, is kept as is.
          if (c == '\\' && i < parameters.length() - 1 && parameters.charAt(i + 1) == ' ') {
            c = ' ';
            i++;
          }
          parameterValue.append(c);
          i++;
        }
        // Steps over the space that ended the value, or past the end of the string.
        i++;
        map.put(parameterName, parameterValue.toString());
      }
    }
    return map;
  }

  private static <R extends FirefoxResponse> void processResponse(final ResponseHandler<R> handler, final FirefoxResponse result) {
    // An ErrorResponse goes to onError instead of onResponse, for class and id handlers alike.
    if (result instanceof ErrorResponse) {
      handler.onError(((ErrorResponse) result).getMessage());
    }
    else {
      ((ResponseHandler)handler).onResponse(result);
    }
  }

  public void stopReading() {
    synchronized (myLock) {
      if (myStopped) {
        return;
      }
      myStopped = true;
    }

    if (myThread != null) {
      // readResponses never checks myStopped, so this interrupt is the only signal the reading
      // thread receives.
      myThread.interrupt();
    }
  }

  public <T extends FirefoxResponse> void registerHandler(@NotNull final Class<T> aClass, @NotNull final ResponseHandler<T> handler) {
    synchronized (myLock) {
      myClassHandlers.put(aClass, handler);
    }
  }

  public void registerHandler(final int id, @NotNull final ResponseHandler<?> handler) {
    synchronized (myLock) {
      myHandlers.put(id, handler);
    }
  }

  /**
   * Runs on the alarm's thread, or directly on the caller's thread when scheduleTimeoutCheck finds
   * the earliest deadline already past.
   */
  public void checkTimeout() {
    LOG.debug("Checking timeout");
    final List<TimeoutHandler> timedOut = new ArrayList<TimeoutHandler>();
    synchronized (myLock) {
      final long time = System.currentTimeMillis();
      // Entries for which execute returns false are removed, so one pass under the lock both drops
      // and collects the expired handlers; with a deadline of 1000, time 1000 keeps the entry and
      // time 1001 removes it.
      myTimeoutHandlers.retainEntries(new TIntObjectProcedure<TimeoutHandler>() {
        public boolean execute(final int id, final TimeoutHandler handler) {
          if (time <= handler.myLastTime) return true;

          timedOut.add(handler);
          return false;
        }
      });
    }

    for (TimeoutHandler handler : timedOut) {
      LOG.debug("performing timeout action: " + handler.myAction);
      // Actions run outside the lock because one, such as the connection's close(), may call back
      // into this class.
      handler.myAction.run();
    }

    // Schedules the next check if any handlers are left.
    scheduleTimeoutCheck();
  }

  private void scheduleTimeoutCheck() {
    final Ref<Long> nextTime = Ref.create(Long.MAX_VALUE);
    synchronized (myLock) {
      if (myTimeoutHandlers.isEmpty()) {
        return;
      }
      myTimeoutHandlers.forEachValue(new TObjectProcedure<TimeoutHandler>() {
        public boolean execute(final TimeoutHandler handler) {
          nextTime.set(Math.min(nextTime.get(), handler.myLastTime));
          return true;
        }
      });
    }

    // A margin of 100 ms past the earliest deadline ensures the check runs after it has passed; a
    // deadline 500 ms away gives a delay of 600.
    int delay = (int)(nextTime.get() - System.currentTimeMillis() + 100);
    LOG.debug("schedule timeout check in " + delay + "ms");
    // A delay of 10 or less means the earliest deadline passed at least 90 ms ago, so the direct
    // checkTimeout call removes that handler and the recursion ends.
    if (delay > 10) {
      // Only one pending check is kept, and it is aimed at the earliest deadline.
      myTimeoutAlarm.cancelAllRequests();
      myTimeoutAlarm.addRequest(new Runnable() {
        public void run() {
          checkTimeout();
        }
      }, delay);
    }
    else {
      checkTimeout();
    }
  }

  public void registerTimeoutHandler(final int commandId, final int timeout, final Runnable action) {
    synchronized (myLock) {
      // Registering again under the same id replaces the earlier timeout handler.
      myTimeoutHandlers.put(commandId,
                            new TimeoutHandler(action, System.currentTimeMillis() + timeout));
    }
    scheduleTimeoutCheck();
  }

  private static class TimeoutHandler {
    private final Runnable myAction;
    /**
     * Absolute deadline in milliseconds since the epoch; the handler counts as expired once the
     * current time is strictly greater.
     */
    private final long myLastTime;

    private TimeoutHandler(final Runnable action, final long lastTime) {
      myAction = action;
      myLastTime = lastTime;
    }
  }
}

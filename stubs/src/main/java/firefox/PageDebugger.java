// Stand-in for Firefox with the connector's extension: the page, its scripts on Rhino and the
// debugger that the connector's commands drive.
package firefox;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

/**
 * Runs on the page thread only. Lines on the wire are 0-based, Rhino's are 1-based, and so are
 * those of logMessage, as a browser's console gives them.
 */
class PageDebugger implements Debugger {
  /**
   * Emulates the browser end of the debugging connector on one page thread: runTasks enters a
   * Rhino context in interpreted debug mode and runs queued tasks, and each command arrives
   * through execute, which turns failures into error replies. Rhino reports each compiled script
   * to handleCompilationDone and each call to getFrame, whose Frame pushes itself on entry, pops
   * on exit and calls lineReached on each new line. lineReached stops for a matching breakpoint, a
   * pause, a finished step or a run-to target, and suspend then runs further tasks in a nested
   * loop until a command resumes it. Opening a page while suspended requeues the command and
   * throws AbortPage to unwind the running script.
   */
  private static final Pattern SCRIPT_PATTERN = Pattern.compile("<script([^>]*)>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  private static final Pattern SRC_PATTERN = Pattern.compile("src\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
  private final StandInFirefox myBrowser;
  private final Map<DebuggableScript, ScriptInfo> myScripts = new LinkedHashMap<DebuggableScript, ScriptInfo>();
  private final List<Frame> myFrames = new ArrayList<Frame>();
  private final Map<Integer, Breakpoint> myBreakpoints = new LinkedHashMap<Integer, Breakpoint>();
  private final List<Object> myValues = new ArrayList<Object>();
  private List<String> mySteppingFilters = new ArrayList<String>();
  private Context myContext;
  private Scriptable myScope;
  private String myUrl = "about:blank";
  private String myText = "";
  private int myLastTag;
  private boolean myDebugging;
  private boolean myShowFunctions = true;
  volatile boolean myPauseRequested;
  private String myStep;
  private String myStepFunction;
  private int myStepDepth;
  private String myRunToUrl;
  private int myRunToLine;
  private Frame mySuspendedFrame;
  private boolean myResume;
  private boolean myAbort;

  PageDebugger(StandInFirefox browser) {
    myBrowser = browser;
  }

  void runTasks() {
    myContext = Context.enter();
    myContext.setOptimizationLevel(-1);
    myContext.setGeneratingDebug(true);
    myContext.setDebugger(this, null);
    try {
      while (true) {
        myBrowser.myTasks.take().run();
      }
    }
    catch (InterruptedException e) {
      Context.exit();
    }
  }

  /**
   * The current page's scripts are destroyed; the new page's scripts are compiled, then run.
   */
  void load(String url) {
    for (ScriptInfo script : myScripts.values()) {
      myBrowser.send(-1, "scriptDestroyed", "url", script.myUrl, "tag", script.myTag);
    }
    myScripts.clear();
    myFrames.clear();
    myUrl = url;
    myText = "";
    myBrowser.send(-1, "locationChanged", "url", url);
    myScope = myContext.initStandardObjects();
    // Only Rhino's standard objects and this console are in scope, with no window or document as
    // in Firefox, so page code that uses them fails with a logged script error.
    ScriptableObject.defineProperty(myScope, "console", createConsole(), ScriptableObject.DONTENUM);
    if (url.equals("about:blank")) return;
    try {
      myText = StandInFirefox.read(url);
    }
    catch (IOException e) {
      myBrowser.log(2, "Cannot load " + url + ": " + e, null, 0);
      return;
    }
    // Script tags are found with a regular expression over the raw text rather than by parsing
    // HTML, and every script is compiled before any of them runs, whereas Firefox runs each script
    // in document order as it reaches it.
    List<Script> scripts = new ArrayList<Script>();
    Matcher matcher = SCRIPT_PATTERN.matcher(myText);
    while (matcher.find()) {
      Matcher src = SRC_PATTERN.matcher(matcher.group(1));
      try {
        if (src.find()) {
          String scriptUrl = StandInFirefox.normalize(new URL(new URL(url), src.group(1)).toString());
          scripts.add(myContext.compileString(StandInFirefox.read(scriptUrl), scriptUrl, 1, null));
        }
        else {
          int line = myText.substring(0, matcher.start(2)).split("\n", -1).length;
          scripts.add(myContext.compileString(matcher.group(2), url, line, null));
        }
      }
      catch (IOException e) {
        myBrowser.log(2, "Cannot load " + src.group(1) + ": " + e, url, 0);
      }
      catch (RhinoException e) {
        logError(e);
      }
    }
    try {
      for (Script script : scripts) {
        try {
          script.exec(myContext, myScope);
        }
        catch (RhinoException e) {
          logError(e);
        }
      }
    }
    catch (AbortPage e) {
      myFrames.clear();
    }
  }

  private void logError(RhinoException e) {
    myBrowser.log(2, e.details(), StandInFirefox.normalize(e.sourceName()), e.lineNumber());
  }

  private Scriptable createConsole() {
    NativeObject console = new NativeObject();
    // Only log, warn and error exist here, unlike Firefox's console, which offers more methods.
    String[] names = {"log", "warn", "error"};
    for (int i = 0; i < names.length; i++) {
      final int type = i;
      ScriptableObject.putProperty(console, names[i], new BaseFunction() {
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
          StringBuilder message = new StringBuilder();
          for (Object arg : args) {
            message.append(message.length() > 0 ? " " : "").append(Context.toString(arg));
          }
          Frame top = myFrames.isEmpty() ? null : myFrames.get(myFrames.size() - 1);
          myBrowser.log(type, message.toString(), top != null ? top.myScript.myUrl : null, top != null ? top.myLine + 1 : 0);
          return Undefined.instance;
        }
      });
    }
    return console;
  }

  public void handleCompilationDone(Context cx, DebuggableScript script, String source) {
    ScriptInfo info = new ScriptInfo(script, ++myLastTag);
    myScripts.put(script, info);
    int first = Integer.MAX_VALUE;
    int last = 0;
    for (int line : script.getLineNumbers()) {
      first = Math.min(first, line);
      last = Math.max(last, line);
    }
    first = Math.min(first, last);
    myBrowser.send(-1, "scriptCreated", "url", info.myUrl, "tag", info.myTag, "fun", info.myFunction, "baseLine", Math.max(first - 1, 0),
                   "lineExtent", last - first + 1);
  }

  public DebugFrame getFrame(Context cx, DebuggableScript script) {
    ScriptInfo info = myScripts.get(script);
    return info != null ? new Frame(info) : null;
  }

  private void lineReached(Frame frame) {
    if (!myDebugging) return;
    String url = frame.myScript.myUrl;
    for (Breakpoint breakpoint : new ArrayList<Breakpoint>(myBreakpoints.values())) {
      if (breakpoint.myUrl.equals(url) && breakpoint.myLine == frame.myLine && isTrue(breakpoint.myCondition, frame)) {
        myBrowser.send(-1, "breakpointReached", "id", breakpoint.myId, "scriptTag", frame.myScript.myTag, "function", frame.myScript.myFunction,
                       "log", breakpoint.myLog != null ? evaluateToText(breakpoint.myLog, frame) : null);
        suspend(frame);
        return;
      }
    }
    int depth = myFrames.size();
    boolean stepDone = myStep != null && !isFiltered(url) &&
                       (myStep.equals("into") ? myStepFunction == null || myStepFunction.equals(frame.myScript.myFunction)
                                              : myStep.equals("over") ? depth <= myStepDepth : depth < myStepDepth);
    if (myPauseRequested || stepDone || url.equals(myRunToUrl) && frame.myLine == myRunToLine) {
      myBrowser.send(-1, "suspended", "url", url, "line", frame.myLine, "scriptTag", frame.myScript.myTag, "function", frame.myScript.myFunction);
      suspend(frame);
    }
  }

  private boolean isFiltered(String url) {
    for (String filter : mySteppingFilters) {
      if (url.matches(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"))) return true;
    }
    return false;
  }

  /**
   * Runs the commands that arrive until one resumes; a page load meanwhile ends the running script.
   */
  private void suspend(Frame frame) {
    myPauseRequested = false;
    myStep = null;
    myRunToUrl = null;
    mySuspendedFrame = frame;
    try {
      while (!myResume) {
        myBrowser.myTasks.take().run();
        if (myAbort) {
          myAbort = false;
          throw new AbortPage();
        }
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    finally {
      myResume = false;
      mySuspendedFrame = null;
      myValues.clear();
    }
  }

  private void resumeIfSuspended() {
    myResume = mySuspendedFrame != null;
  }

  void execute(final String name, final int id, final Map<String, List<String>> parameters) {
    try {
      doExecute(name, id, parameters);
    }
    catch (RhinoException e) {
      myBrowser.send(id, "error", "message", e.details());
    }
    catch (RuntimeException | IOException e) {
      myBrowser.send(id, "error", "message", String.valueOf(e.getMessage()));
      if (name.equals("getFrames") || name.startsWith("compute")) {
        myBrowser.send(id, "finished");
      }
    }
  }

  private void doExecute(final String name, final int id, final Map<String, List<String>> parameters) throws IOException {
    switch (name) {
      case "open":
      case "reload":
        if (mySuspendedFrame != null) {
          myBrowser.myTasks.addFirst(() -> execute(name, id, parameters));
          myAbort = true;
        }
        else {
          load(StandInFirefox.normalize(get(parameters, "url")));
        }
        break;
      case "startDebugger":
        myDebugging = true;
        break;
      case "stopDebugger":
        myDebugging = false;
        resumeIfSuspended();
        break;
      case "getCurrentUrl":
        myBrowser.send(id, "string", "value", myUrl);
        break;
      case "evalInternal":
        myBrowser.send(id, "string", "value", Context.toString(evaluate(get(parameters, "code"), myScope, myScope)));
        break;
      case "setBreakpoint":
        setBreakpoint(id, new Breakpoint(parameters));
        break;
      case "clearBreakpoint":
        myBreakpoints.remove(Integer.parseInt(get(parameters, "id")));
        break;
      case "resume":
        resumeIfSuspended();
        break;
      case "step":
        if (mySuspendedFrame != null) {
          myStep = get(parameters, "to");
          myStepFunction = get(parameters, "fun");
          myStepDepth = myFrames.size();
          myResume = true;
        }
        break;
      case "runTo":
        myRunToUrl = StandInFirefox.normalize(get(parameters, "url"));
        myRunToLine = Integer.parseInt(get(parameters, "line"));
        resumeIfSuspended();
        break;
      case "getFrames":
        int from = Integer.parseInt(get(parameters, "from"));
        long to = Math.min(getStoppedFrames().size(), from + Long.parseLong(get(parameters, "count")));
        for (int i = from; i < to; i++) {
          Frame frame = getFrame(i);
          myBrowser.send(id, "stackFrame", "index", i, "url", frame.myScript.myUrl, "line", frame.myLine, "function", frame.myScript.myFunction,
                         "scriptTag", frame.myScript.myTag);
        }
        myBrowser.send(id, "finished");
        break;
      case "computeFrameValues":
        Frame frame = getFrame(Integer.parseInt(get(parameters, "frame")));
        DebuggableScript script = frame.myScript.myScript;
        if (script.isFunction()) {
          for (int i = 0; i < script.getParamAndVarCount(); i++) {
            sendValue(id, script.getParamOrVarName(i), property(frame.myScope, script.getParamOrVarName(i)), true);
          }
        }
        else {
          sendProperties(id, frame.myScope);
        }
        myBrowser.send(id, "finished");
        break;
      case "computeProperties":
        Object value = myValues.get(Integer.parseInt(get(parameters, "value")));
        if (value instanceof Scriptable) {
          sendProperties(id, (Scriptable)value);
        }
        myBrowser.send(id, "finished");
        break;
      case "evaluate":
        Frame evaluationFrame = getFrame(Integer.parseInt(get(parameters, "frame")));
        String code = get(parameters, "code");
        sendValue(id, code, evaluate(code, evaluationFrame.myScope, evaluationFrame.myThis), false);
        break;
      case "setViewSettings":
        myShowFunctions = Boolean.parseBoolean(get(parameters, "showFunctions"));
        break;
      case "setSteppingFilters":
        mySteppingFilters = parameters.containsKey("pattern") ? parameters.get("pattern") : new ArrayList<String>();
        break;
      case "setLoggingSettings":
        myBrowser.myTrace = Boolean.parseBoolean(get(parameters, "enable"));
        break;
      case "disconnect":
        myBrowser.send(id, "disconnecting");
        myBrowser.exit();
        break;
      case "saveContent":
        StandInFirefox.write(get(parameters, "targetPath"), myText);
        myBrowser.send(id, "contentSaved", "contentType", "text/html");
        break;
      default:
        myBrowser.send(id, "error", "message", "unknown command " + name);
    }
  }

  private static String get(Map<String, List<String>> parameters, String name) {
    List<String> values = parameters.get(name);
    return values != null ? values.get(0) : null;
  }

  private void setBreakpoint(int id, Breakpoint breakpoint) {
    myBreakpoints.put(breakpoint.myId, breakpoint);
    boolean loaded = false;
    for (ScriptInfo script : myScripts.values()) {
      if (script.myUrl.equals(breakpoint.myUrl)) {
        loaded = true;
        for (int line : script.myScript.getLineNumbers()) {
          if (line - 1 == breakpoint.myLine) {
            myBrowser.send(id, "breakpoint", "status", "OK", "id", breakpoint.myId);
            return;
          }
        }
      }
    }
    myBrowser.send(id, "breakpoint", "status", loaded ? "No code at this line" : "OK", "id", breakpoint.myId);
  }

  private List<Frame> getStoppedFrames() {
    if (mySuspendedFrame == null) throw new IllegalStateException("Not stopped");
    return myFrames;
  }

  private Frame getFrame(int index) {
    return getStoppedFrames().get(myFrames.size() - 1 - index);
  }

  private static Object property(Scriptable object, Object key) {
    Object value = key instanceof Integer ? ScriptableObject.getProperty(object, (Integer)key) : ScriptableObject.getProperty(object, (String)key);
    return value == Scriptable.NOT_FOUND ? Undefined.instance : value;
  }

  private void sendProperties(int id, Scriptable object) {
    for (Object key : object.getIds()) {
      sendValue(id, String.valueOf(key), property(object, key), true);
    }
  }

  /**
   * valueType 0 primitive, 1 string, 2 object, 3 function; functions are left out of lists when
   * the view settings say so.
   */
  private void sendValue(int id, String name, Object value, boolean inList) {
    if (value instanceof Function && inList && !myShowFunctions) return;
    int type = value instanceof CharSequence ? 1 : value instanceof Function ? 3 : value instanceof Scriptable ? 2 : 0;
    String className = value instanceof Scriptable ? ((Scriptable)value).getClassName() : null;
    String text = type == 3 ? "function " + ((BaseFunction)value).getFunctionName() + "()" : type == 2 ? "[object " + className + "]" : Context.toString(value);
    myValues.add(value);
    myBrowser.send(id, "value", "name", name, "valueId", myValues.size() - 1, "valueType", type, "stringValue", text, "className", className);
  }

  /**
   * Runs code in a scope without the debugger, so it neither stops nor reports scripts.
   */
  private Object evaluate(String code, Scriptable scope, Scriptable thisObject) {
    myContext.setDebugger(null, null);
    try {
      return ((Callable)myContext.compileString(code, "eval", 1, null)).call(myContext, scope, thisObject, new Object[0]);
    }
    finally {
      myContext.setDebugger(this, null);
    }
  }

  private String evaluateToText(String code, Frame frame) {
    try {
      return Context.toString(evaluate(code, frame.myScope, frame.myThis));
    }
    catch (RhinoException e) {
      return e.details();
    }
  }

  private boolean isTrue(String condition, Frame frame) {
    try {
      return condition == null || Context.toBoolean(evaluate(condition, frame.myScope, frame.myThis));
    }
    catch (RhinoException e) {
      return false;
    }
  }

  private static class AbortPage extends Error {
  }

  private static class ScriptInfo {
    private final DebuggableScript myScript;
    private final int myTag;
    private final String myUrl;
    private final String myFunction;

    private ScriptInfo(DebuggableScript script, int tag) {
      myScript = script;
      myTag = tag;
      myUrl = StandInFirefox.normalize(script.getSourceName());
      String function = script.isFunction() ? script.getFunctionName() : null;
      myFunction = function != null && !function.isEmpty() ? function : null;
    }
  }

  private static class Breakpoint {
    private final String myUrl;
    private final int myLine;
    private final int myId;
    private final String myCondition;
    private final String myLog;

    private Breakpoint(Map<String, List<String>> parameters) {
      myUrl = StandInFirefox.normalize(get(parameters, "url"));
      myLine = Integer.parseInt(get(parameters, "line"));
      myId = Integer.parseInt(get(parameters, "id"));
      myCondition = get(parameters, "condition");
      myLog = get(parameters, "log");
    }
  }

  private class Frame implements DebugFrame {
    private final ScriptInfo myScript;
    private Scriptable myScope;
    private Scriptable myThis;
    private int myLine;

    private Frame(ScriptInfo script) {
      myScript = script;
    }

    public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
      myScope = activation;
      myThis = thisObj;
      myFrames.add(this);
    }

    public void onLineChange(Context cx, int lineNumber) {
      myLine = lineNumber - 1;
      lineReached(this);
    }

    public void onExceptionThrown(Context cx, Throwable ex) {
    }

    public void onExit(Context cx, boolean byThrow, Object resultOrException) {
      myFrames.remove(this);
    }

    public void onDebuggerStatement(Context cx) {
    }
  }
}

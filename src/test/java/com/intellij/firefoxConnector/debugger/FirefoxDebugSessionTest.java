/*
 * Runs a full debug session of the Firefox engine against the stub browser at stubs/firefox on a
 * small generated HTML page. Each test adds breakpoints through start, which opens a connection,
 * starts the session and blocks until the first suspend. The test then checks frames, variables,
 * value edits and evaluation through PrintingNode callbacks, steps and resumes, and finally checks
 * the console text and the captured standard error. tearDown stops mySession, so every test must
 * call start first.
 */
package com.intellij.firefoxConnector.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.javascript.debugger.impl.DefaultDebuggableFileFinder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.PrintingNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A session of the "firefox" engine with stubs/firefox as the browser.
 */
public class FirefoxDebugSessionTest {
  private static final String PAGE = "<html>\n<script>\nvar o = {a: 1, \"b c\": \"s\", f: function() {}};\nfunction f(n) {\n" +
                                     "  var s = \"x\" + n;\n  return s;\n}\nvar r = f(1) + 2;\nconsole.log(\"done\", r);\nconsole.error(\"bad\");\n" +
                                     "</script>\n</html>\n";
  /**
   * The rule gives each test a new temporary folder, so page.html never collides between runs.
   */
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  /**
   * A new project is opened for each test instance and closed in tearDown.
   */
  private final Project myProject = ProjectManager.getInstance().openProject("test");
  private XDebugSession mySession;
  private VirtualFile myPage;

  @Before
  public void startSession() throws Exception {
    PluginManager.loadPlugin();
    // The Firefox path is set to the stub script before any connection opens, so the engine
    // launches the stub rather than a real browser.
    BrowsersConfiguration.getInstance().updateBrowserValue(BrowsersConfiguration.BrowserFamily.FIREFOX, new File("stubs/firefox").getAbsolutePath(), true);
    File file = myTemp.newFile("page.html");
    Files.write(file.toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
    // The page is looked up as a VirtualFile by its file URL, because breakpoints and the debug
    // process address it by that URL.
    myPage = VirtualFileManager.getInstance().findFileByUrl("file://" + file.getPath());
  }

  @After
  public void tearDown() {
    // This fails if a test never called start, because mySession is still null.
    mySession.stop();
    ProjectManager.getInstance().closeProject(myProject);
  }

  /**
   * Breakpoints must be registered before the session starts so that the process sees them on its
   * first run. Returns the first suspend context, or whatever waitForSuspendContext gives after 20
   * seconds.
   */
  private XSuspendContext start(XLineBreakpoint<?>... breakpoints) throws Exception {
    for (XLineBreakpoint<?> breakpoint : breakpoints) {
      XDebuggerManager.getInstance(myProject).addBreakpoint(breakpoint);
    }
    // The engine is taken from the first registered extension. The connection is opened before the
    // session so the starter callback only wires the existing connection to the page.
    final FirefoxDebuggerEngine engine = PluginManager.getExtensions(FirefoxDebuggerEngine.class).get(0);
    final FirefoxConnection connection = engine.openConnection();
    mySession = XDebuggerManager.getInstance(myProject).startSession(null, new XDebugProcessStarter() {
      public XDebugProcess start(XDebugSession session) {
        return engine.createDebugProcess(session, new DefaultDebuggableFileFinder(), connection, myPage);
      }
    });
    return mySession.waitForSuspendContext(20000);
  }

  private XLineBreakpoint<XBreakpointProperties> breakpoint(int line) {
    return new XLineBreakpoint<XBreakpointProperties>(myPage.getUrl(), line);
  }

  /**
   * Fills a PrintingNode from either a stack frame or a value. The result becomes available only
   * once await returns, because computeChildren reports through callbacks.
   */
  private static List<XValue> children(Object frameOrValue) throws InterruptedException {
    PrintingNode node = new PrintingNode("");
    if (frameOrValue instanceof XStackFrame) {
      ((XStackFrame)frameOrValue).computeChildren(node);
    }
    else {
      ((XValue)frameOrValue).computeChildren(node);
    }
    return node.await().getChildren();
  }

  /**
   * No await is used here, so this depends on computePresentation filling the node before it
   * returns.
   */
  private static PrintingNode presentation(XValue value) {
    PrintingNode node = new PrintingNode("");
    value.computePresentation(node);
    return node;
  }

  @Test
  public void hitsShowFramesVariablesAndEvaluateThenTheConsoleGetsThePageOutput() throws Exception {
    XLineBreakpoint<XBreakpointProperties> logOnly = breakpoint(7);
    logOnly.setSuspend(false);
    logOnly.setLogExpression("'calling ' + typeof f");
    // The condition holds on the single call f(1), so execution suspends there once.
    XLineBreakpoint<XBreakpointProperties> inF = breakpoint(4);
    inF.setCondition("n == 1");
    XStackFrame top = start(logOnly, inF).getActiveExecutionStack().getTopFrame();
    assertEquals(4, top.getSourcePosition().getLine());
    PrintingNode frames = new PrintingNode("");
    // Computing from index 1 with the top frame skipped yields only the caller frame, which is at
    // the `var r` line.
    mySession.getSuspendContext().getActiveExecutionStack().computeStackFrames(1, frames);
    assertEquals(1, frames.await().getFrames().size());
    PrintingNode frameText = new PrintingNode("");
    frames.getFrames().get(0).customizePresentation(frameText);
    assertEquals("<anonymous>, page.html:8", frameText.getText());

    List<XValue> variables = children(top);
    assertEquals("n = 1", presentation(variables.get(0)).getText());
    assertEquals("s = undefined", presentation(variables.get(1)).getText());
    PrintingNode modified = new PrintingNode("");
    // Setting n to 5 changes the rest of the run: s becomes "x5", r becomes "x5" + 2 = "x52", and
    // n + 1 evaluates to 6.
    variables.get(0).getModifier().setValue("5", modified);
    assertEquals(null, modified.await().getError());
    PrintingNode failed = new PrintingNode("");
    // "(" is not a valid expression, so the modifier must report an error instead of completing.
    variables.get(0).getModifier().setValue("(", failed);
    assertNotNull(failed.await().getError());
    PrintingNode evaluated = new PrintingNode("");
    top.getEvaluator().evaluate("n + 1", evaluated);
    assertEquals("n + 1 = 6", evaluated.await().getText());

    XValue object = null;
    // Globals are read from the caller frame. The loop keeps the last value whose evaluation
    // expression is "o".
    for (XValue global : children(frames.getFrames().get(0))) {
      if (global.getEvaluationExpression().equals("o")) object = global;
    }
    assertTrue(presentation(object).hasChildren());
    List<XValue> properties = children(object);
    assertEquals("o.a", properties.get(0).getEvaluationExpression());
    // The key "b c" contains a space, so the property is addressed with bracket syntax rather than
    // dot syntax.
    assertEquals("o[\"b c\"]", properties.get(1).getEvaluationExpression());
    assertEquals("b c = \"s\"", presentation(properties.get(1)).getText());
    // The third property is the function f, and a function object is expected to be expandable.
    assertTrue(presentation(properties.get(2)).hasChildren());

    mySession.stepOver();
    assertEquals(5, mySession.waitForSuspendContext(5000).getActiveExecutionStack().getTopFrame().getSourcePosition().getLine());
    PrintStream err = System.err;
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    // System.err is swapped in so the page's console.error output ("bad") can be checked. The
    // finally block restores it even if resume throws.
    System.setErr(new PrintStream(errors, true));
    try {
      mySession.resume();
      // There is no event to wait on after resume, so a fixed pause lets the page finish and its
      // output arrive.
      Thread.sleep(1500);
    }
    finally {
      System.setErr(err);
    }
    String console = mySession.getRunContentDescriptor().getExecutionConsole().getText();
    assertTrue(console, console.startsWith("calling function\n"));
    assertTrue(console, console.contains("done x52 (" + myPage.getUrl() + ":9)<link " + myPage.getUrl() + ":8>\n"));
    assertTrue(errors.toString(), errors.toString().contains("bad"));
    // The session stays alive after the script ends, so tearDown still has a live session to stop.
    assertFalse(mySession.isStopped());
  }
}

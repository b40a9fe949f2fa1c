/*
 * Tests FirefoxDebugProcess inside a real debugger session, with the test playing the browser.
 * Each test opens a project, writes page.html and lib.js to a temporary folder, and starts a
 * session on a FirefoxConnectionImpl that waits for a connection. It then connects a FakeBrowser,
 * checks the commands the process sends, and replies to see how the session reacts. The finder
 * treats every file except lib.js as debuggable, so lib.js breakpoints are marked invalid.
 * connect(n) skips the first n setup commands.
 */
package com.intellij.firefoxConnector.debugger;

import static com.intellij.firefoxConnector.FakeBrowser.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.intellij.firefoxConnector.FakeBrowser;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.DefaultDebuggableFileFinder;
import com.intellij.javascript.debugger.settings.JSDebuggerSettings;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant;
import com.intellij.xdebugger.ui.DebuggerIcons;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives FirefoxDebugProcess as the IDE does, with the test playing the browser.
 */
public class FirefoxDebugProcessTest {
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  private final Project myProject = ProjectManager.getInstance().openProject("test");
  private VirtualFile myPage;
  private VirtualFile myLib;
  private FirefoxConnectionImpl myConnection;
  private XDebugSession mySession;
  private FirefoxDebugProcess myProcess;
  private FakeBrowser myBrowser;
  /**
   * Marking lib.js as not debuggable makes its breakpoint warn and turn invalid before any browser
   * connects.
   */
  private final DebuggableFileFinder myFinder = new DefaultDebuggableFileFinder() {
    public boolean isDebuggable(VirtualFile file) {
      return !file.equals(myLib);
    }
  };

  @Before
  public void setUp() throws Exception {
    PluginManager.loadPlugin();
    myPage = createFile("page.html", "<html>\n<script>\nvar r = f(1) + g(2);\n</script>\n</html>\n");
    myLib = createFile("lib.js", "function g(k) {\n  return k * 3;\n}\n");
  }

  private VirtualFile createFile(String name, String text) throws Exception {
    File file = myTemp.newFile(name);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return VirtualFileManager.getInstance().findFileByUrl("file://" + file.getPath());
  }

  @After
  public void tearDown() throws Exception {
    // The fake browser is closed before the session stops.
    if (myBrowser != null) myBrowser.close();
    if (mySession != null) mySession.stop();
    ProjectManager.getInstance().closeProject(myProject);
  }

  /**
   * With false, the engine builds the process from the page file. With true, the process is built
   * from the page URL with the last flag set, and the test then finds the page open in an editor.
   */
  private void startSession(final boolean openSourceFile) throws Exception {
    myConnection = new FirefoxConnectionImpl();
    myConnection.open();
    mySession = XDebuggerManager.getInstance(myProject).startSession(null, new XDebugProcessStarter() {
      public XDebugProcess start(XDebugSession session) {
        return openSourceFile ? new FirefoxDebugProcess(session, myFinder, myConnection, myPage.getUrl(), true)
                              : new FirefoxDebuggerEngine().createDebugProcess(session, myFinder, myConnection, myPage);
      }
    });
    myProcess = (FirefoxDebugProcess)mySession.getDebugProcess();
  }

  /**
   * The first n commands are read and dropped, so later reads start at the part under test.
   */
  private void connect(int setUpCommands) throws Exception {
    myBrowser = new FakeBrowser(myConnection.getPort());
    for (int i = 0; i < setUpCommands; i++) {
      myBrowser.readCommand();
    }
  }

  private XLineBreakpoint<XBreakpointProperties> addBreakpoint(VirtualFile file, int line) {
    XLineBreakpoint<XBreakpointProperties> breakpoint = new XLineBreakpoint<XBreakpointProperties>(file.getUrl(), line);
    XDebuggerManager.getInstance(myProject).addBreakpoint(breakpoint);
    return breakpoint;
  }

  @Test
  public void setUpSendsTheSettingsThenOpensThePageAndEndsWhenTheConnectionDrops() throws Exception {
    // Filters set before the session are part of its setup commands; the finally block clears them
    // so other tests start without any.
    JSDebuggerSettings.getInstance().setSteppingFilters("*lib.js");
    try {
      startSession(false);
    }
    finally {
      JSDebuggerSettings.getInstance().setSteppingFilters();
    }
    connect(0);
    assertEquals("setLoggingSettings enable=false", myBrowser.readCommand());
    assertEquals("setSteppingFilters pattern=*lib.js", myBrowser.readCommand());
    assertEquals("startDebugger", myBrowser.readCommand());
    assertEquals("setViewSettings showDOM=true showFunctions=true showUserFunctionsOnly=false", myBrowser.readCommand());
    assertEquals("open url=" + myPage.getUrl(), myBrowser.readCommand());
    // The unsolicited "disconnecting" message ends the session.
    myBrowser.reply("-1 disconnecting");
    waitFor(() -> mySession.isStopped());
    assertTrue(mySession.isStopped());
  }

  @Test
  public void stateMessagesWhileWaitingAndAfterAFailedConnection() throws Exception {
    startSession(true);
    assertArrayEquals(new VirtualFile[]{myPage}, FileEditorManager.getInstance(myProject).getOpenFiles());
    waitFor(() -> myConnection.getStatus() == ConnectionStatus.WAITING_FOR_CONNECTION);
    // While waiting, the state message names the port the browser must connect to.
    assertEquals("Waiting for connection on port " + myConnection.getPort(), myProcess.getCurrentStateMessage());
    connect(3);
    // The next write fails only once the reader has taken the reset; before, it may see an end of stream.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try {
      // A reset rather than a close makes the connection's reader fail with a SocketException,
      // which it logs to standard error.
      myBrowser.reset();
      waitFor(() -> log.toString().contains("ResponseProcessor] java.net.SocketException"));
    }
    finally {
      System.setErr(err);
    }
    // Resume is called repeatedly because only a failing write moves the status to
    // CONNECTION_FAILED.
    waitFor(() -> {
      myProcess.resume();
      return myConnection.getStatus() == ConnectionStatus.CONNECTION_FAILED;
    });
    assertTrue(myProcess.getCurrentStateMessage(), myProcess.getCurrentStateMessage().startsWith("Connection failed: "));
  }

  @Test
  public void breakpointsAreSentAndShowTheBrowsersStatus() throws Exception {
    // The condition and the log expression become setBreakpoint parameters, with their spaces
    // escaped.
    XLineBreakpoint<XBreakpointProperties> conditional = addBreakpoint(myPage, 2);
    conditional.setCondition("n > 0");
    conditional.setLogExpression("n * 10");
    XLineBreakpoint<XBreakpointProperties> noCode = addBreakpoint(myPage, 4);
    XLineBreakpoint<XBreakpointProperties> notDebuggable = addBreakpoint(myLib, 1);
    PrintStream out = System.out;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Standard output is captured because the warning notification about lib.js is printed there.
    System.setOut(new PrintStream(output, true));
    try {
      startSession(false);
    }
    finally {
      System.setOut(out);
    }
    assertTrue(output.toString().contains("Notification: WARNING [JavaScript Debugger] Cannot debug lib.js"));
    assertEquals(DebuggerIcons.INVALID_BREAKPOINT_ICON, mySession.getBreakpointIcon(notDebuggable));
    assertEquals("Remote URL isn't specified for this file", mySession.getBreakpointMessage(notDebuggable));

    connect(3);
    // Breakpoint ids are given in the order the breakpoints were added (0, 1, 2), and the lib.js
    // breakpoint is still sent even though it is marked invalid.
    assertEquals("setBreakpoint url=" + myPage.getUrl() + " line=2 id=0 condition=n\\ >\\ 0 log=n\\ *\\ 10", myBrowser.readCommand());
    int setId = myBrowser.getLastId();
    assertEquals("setBreakpoint url=" + myPage.getUrl() + " line=4 id=1", myBrowser.readCommand());
    assertEquals("setBreakpoint url=" + myLib.getUrl() + " line=1 id=2", myBrowser.readCommand());
    // The status of id 0 answers its setBreakpoint command, while the status of id 1 arrives with
    // id -1; both set the icon of the breakpoint with that id.
    myBrowser.reply(setId + " breakpoint status=OK id=0", "-1 breakpoint status=No\\ code id=1");
    waitFor(() -> mySession.getBreakpointMessage(noCode) != null);
    assertEquals(DebuggerIcons.VERIFIED_BREAKPOINT_ICON, mySession.getBreakpointIcon(conditional));
    assertEquals(DebuggerIcons.INVALID_BREAKPOINT_ICON, mySession.getBreakpointIcon(noCode));
    assertEquals("No code", mySession.getBreakpointMessage(noCode));

    // The page is opened only after all breakpoints have been sent.
    assertEquals("open url=" + myPage.getUrl(), myBrowser.readCommand());
    FirefoxBreakpointHandler handler = (FirefoxBreakpointHandler)myProcess.getBreakpointHandlers()[0];
    handler.unregisterBreakpoint(noCode, false);
    // Unregistering the same breakpoint twice yields a single clearBreakpoint command, followed
    // directly by resume.
    handler.unregisterBreakpoint(noCode, false);
    myProcess.resume();
    assertEquals("clearBreakpoint id=1", myBrowser.readCommand());
    assertEquals("resume", myBrowser.readCommand());

    // Updating all breakpoints clears and resends them in no fixed order, so the four commands are
    // compared as a set, and the lib.js breakpoint gets a new id, 3 or 4, depending on that order.
    myProcess.updateAllBreakpoints();
    List<String> commands = new ArrayList<String>();
    for (int i = 0; i < 4; i++) {
      commands.add(myBrowser.readCommand());
    }
    assertTrue(commands.toString(), commands.contains("clearBreakpoint id=0") && commands.contains("clearBreakpoint id=2"));
    assertTrue(commands.toString(), commands.contains("setBreakpoint url=" + myLib.getUrl() + " line=1 id=3") ||
                                    commands.contains("setBreakpoint url=" + myLib.getUrl() + " line=1 id=4"));
  }

  @Test
  public void executionCommandsAndSuspendedReplies() throws Exception {
    startSession(false);
    connect(4);
    XSourcePosition callLine = XDebuggerUtil.getInstance().createPosition(myPage, 2);
    mySession.pause();
    mySession.stepOver();
    mySession.stepInto();
    mySession.stepOut();
    mySession.resume();
    mySession.runToPosition(callLine);
    List<? extends XSmartStepIntoVariant> variants = myProcess.getSmartStepIntoHandler().computeSmartStepVariants(callLine);
    assertEquals("f", variants.get(0).getText());
    mySession.smartStepInto(variants.get(1));
    for (String command : new String[]{"pause", "step to=over", "step to=into", "step to=out", "resume", "runTo url=" + myPage.getUrl() + " line=2",
      "step to=into fun=g"}) {
      assertEquals(command, myBrowser.readCommand());
    }

    // A suspension at a URL with no local file leaves the session without a suspend context, which
    // is checked after a 300 ms wait.
    myBrowser.reply("-1 suspended url=file:///nowhere/a.js line=1 scriptTag=1");
    Thread.sleep(300);
    assertNull(mySession.getSuspendContext());
    myBrowser.reply("-1 suspended url=" + myLib.getUrl() + " line=1 scriptTag=2 function=g");
    XSourcePosition position = mySession.waitForSuspendContext(5000).getActiveExecutionStack().getTopFrame().getSourcePosition();
    assertEquals(myLib, position.getFile());
    assertEquals(1, position.getLine());

    // Each settings change made while connected is sent at once as its own command; clearing the
    // filters sends setSteppingFilters with no pattern.
    JSDebuggerSettings.getInstance().setViewSettings(true, false, false);
    JSDebuggerSettings.getInstance().setViewSettings(true, true, false);
    JSDebuggerSettings.getInstance().setSteppingFilters("*.min.js");
    JSDebuggerSettings.getInstance().setSteppingFilters();
    assertEquals("setViewSettings showDOM=true showFunctions=false showUserFunctionsOnly=false", myBrowser.readCommand());
    assertEquals("setViewSettings showDOM=true showFunctions=true showUserFunctionsOnly=false", myBrowser.readCommand());
    assertEquals("setSteppingFilters pattern=*.min.js", myBrowser.readCommand());
    assertEquals("setSteppingFilters", myBrowser.readCommand());

    // Stopping the session sends stopDebugger and then disconnect.
    mySession.stop();
    assertEquals("stopDebugger", myBrowser.readCommand());
    assertEquals("disconnect", myBrowser.readCommand());
  }
}

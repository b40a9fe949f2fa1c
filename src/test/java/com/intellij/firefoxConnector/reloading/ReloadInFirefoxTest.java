/*
 * Checks the ReloadInFirefox action against a fake Firefox. setUp loads the plugin, points the
 * fake browser at a profile in the temporary folder and fetches the action by id. isShownFor and
 * reload both give the action a data context that holds one file, at the editor popup place. The
 * first test covers when the action is visible. The second follows one browser connection: it is
 * launched once and reused for later reloads, replaced after the browser disconnects, and sent a
 * disconnect when a debugger connection opens or the reloading service is disposed.
 */
package com.intellij.firefoxConnector.reloading;

import static com.intellij.firefoxConnector.FakeBrowser.connectToLaunch;
import static com.intellij.firefoxConnector.FakeBrowser.launches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.firefoxConnector.FakeBrowser;
import com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl;
import com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil;
import com.intellij.firefoxConnector.debugger.FirefoxDebugProcess;
import com.intellij.firefoxConnector.debugger.FirefoxDebuggerEngine;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.javascript.debugger.impl.DefaultDebuggableFileFinder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReloadInFirefoxTest {
  /**
   * Its root is the fake profile folder, and it also holds the created pages and the record of
   * browser launches.
   */
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  private AnAction myAction;

  @Before
  public void setUp() throws Exception {
    PluginManager.loadPlugin();
    // The profile is given the extension version that the plugin treats as current.
    FakeBrowser.useProfile(myTemp.getRoot(), FirefoxExtensionUtil.CURRENT_EXTENSION_VERSION);
    myAction = ActionManager.getInstance().getAction("ReloadInFirefox");
  }

  private VirtualFile createFile(String name) throws Exception {
    File file = myTemp.newFile(name);
    Files.write(file.toPath(), "<html></html>".getBytes(StandardCharsets.UTF_8));
    return VirtualFileManager.getInstance().findFileByUrl("file://" + file.getPath());
  }

  private static DataContext dataContext(final VirtualFile file) {
    // Only the "virtualFile" id is answered. Every other id gives null, and a null file gives null
    // for that id too.
    return dataId -> dataId.equals("virtualFile") ? file : null;
  }

  private boolean isShownFor(VirtualFile file) {
    // The action is only updated here, never performed; the visibility that the update sets is the
    // result.
    return myAction.createUpdatedEvent(dataContext(file), ActionPlaces.EDITOR_POPUP).getPresentation().isVisible();
  }

  private void reload(final VirtualFile file) throws Exception {
    // invokeAndWait runs the action on the Swing event thread and blocks until it returns, so the
    // assertions after a reload see its effects.
    SwingUtilities.invokeAndWait(() -> myAction.actionPerformed(myAction.createUpdatedEvent(dataContext(file), ActionPlaces.EDITOR_POPUP)));
  }

  @Test
  public void shownForLocalHtmlAndXhtmlFilesOnly() throws Exception {
    assertTrue(isShownFor(createFile("a.html")));
    assertTrue(isShownFor(createFile("a.xhtml")));
    assertFalse(isShownFor(createFile("a.js")));
    // A page reached over http is not a local file, so the action stays hidden even for an .html
    // name.
    assertFalse(isShownFor(VirtualFileManager.getInstance().findFileByUrl("http://127.0.0.1:1/a.html")));
    assertFalse(isShownFor(null));
  }

  @Test
  public void reloadsThroughOneConnectionUntilItDrops() throws Exception {
    // Each browser launch is recorded as one line in this file. launches(...) reads those lines,
    // and connectToLaunch(launches, i) connects to launch number i.
    File launches = FakeBrowser.recordLaunches(myTemp.getRoot());
    Project project = ProjectManager.getInstance().openProject("running");
    final FirefoxConnectionImpl otherConnection = new FirefoxConnectionImpl();
    otherConnection.open();
    // A debug session on its own connection runs in a separate project; the test later expects
    // closing that project to stop it.
    XDebugSession running = XDebuggerManager.getInstance(project).startSession(null, new XDebugProcessStarter() {
      public XDebugProcess start(XDebugSession session) {
        return new FirefoxDebugProcess(session, new DefaultDebuggableFileFinder(), otherConnection, null, false);
      }
    });
    VirtualFile file = createFile("page.html");
    // The document is edited but not saved; the test then expects this text to be on disk after
    // the reload.
    FileDocumentManager.getInstance().getDocument(file).setText("<html>edited</html>");
    String output = FakeBrowser.captureOutput(() -> {
      reload(file);
      return null;
    }, "Progress: Waiting for connection on port ");
    ProjectManager.getInstance().closeProject(project);
    assertTrue(running.isStopped());
    assertEquals("<html>edited</html>", new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
    FakeBrowser browser = connectToLaunch(launches, 0);
    // Fields are split on spaces: field 1 is the port that the progress message names, and field 2
    // is the first page opened, about:blank.
    String[] firstLaunch = launches(launches).get(0).split(" ");
    assertTrue(output, output.contains("Background task: Connecting to Firefox\nProgress: Waiting for connection on port " + firstLaunch[1]));
    assertEquals("about:blank", firstLaunch[2]);
    assertEquals("reload url=" + file.getUrl(), browser.readCommand());
    // A second reload goes over the same connection, so the launch count stays at one.
    reload(file);
    assertEquals("reload url=" + file.getUrl(), browser.readCommand());
    assertEquals(1, launches(launches).size());

    // Once the browser says it is disconnecting, reading from its stream reaches the end (-1), and
    // the next reload needs a new launch, number 1.
    browser.reply("-1 disconnecting");
    assertEquals(-1, browser.getInputStream().read());
    reload(file);
    browser = connectToLaunch(launches, 1);
    assertEquals("reload url=" + file.getUrl(), browser.readCommand());
    // Opening and then closing a debugger connection sends a disconnect to the reload browser and
    // to the debugger's own launch, number 2.
    new FirefoxDebuggerEngine().openConnection().disconnect();
    assertEquals("disconnect", browser.readCommand());
    assertEquals("disconnect", connectToLaunch(launches, 2).readCommand());

    reload(file);
    browser = connectToLaunch(launches, 3);
    assertEquals("reload url=" + file.getUrl(), browser.readCommand());
    // Disposing the reloading service closes the connection it still holds, so launch 3 gets a
    // disconnect.
    Disposer.dispose((Disposable)FirefoxReloadingService.getInstance());
    assertEquals("disconnect", browser.readCommand());
  }
}

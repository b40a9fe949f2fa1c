/*
 * Drives the Scripts tab of a Firefox debug session: the tree of loaded scripts, its popup
 * actions, and the files it opens. startSession places the tree in myTree, and the helpers read
 * and select rows on the Swing event thread. The first test serves real files over a loopback HTTP
 * server to the stub browser. The second test connects a FakeBrowser by hand and feeds it protocol
 * events, answering saveContent requests from a background thread. tearDown stops mySession, so
 * every test must call startSession.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import static com.intellij.firefoxConnector.FakeBrowser.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intellij.firefoxConnector.FakeBrowser;
import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.commands.impl.FirefoxConnectionImpl;
import com.intellij.firefoxConnector.debugger.FirefoxDebugProcess;
import com.intellij.firefoxConnector.debugger.FirefoxDebuggerEngine;
import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.impl.DefaultDebuggableFileFinder;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptsTabTest {
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  private final Project myProject = ProjectManager.getInstance().openProject("test");
  private XDebugSession mySession;
  private SimpleTree myTree;

  @Before
  public void setUp() throws Exception {
    PluginManager.loadPlugin();
  }

  @After
  public void tearDown() {
    mySession.stop();
    ProjectManager.getInstance().closeProject(myProject);
  }

  /**
   * The process is created with a null page, so the tab reflects only what the browser reports.
   * The tree is taken as the view of the scroll pane in the session UI's first content.
   */
  private void startSession(final FirefoxConnection connection, RemoteJavaScriptDebugConfiguration runProfile) {
    mySession = XDebuggerManager.getInstance(myProject).startSession(runProfile, new XDebugProcessStarter() {
      public XDebugProcess start(XDebugSession session) {
        return new FirefoxDebuggerEngine().createDebugProcess(session, new DefaultDebuggableFileFinder(), connection, null);
      }
    });
    myTree = (SimpleTree)((JScrollPane)mySession.getUI().getContents().get(0).getComponent()).getViewport().getView();
  }

  private List<String> rows() throws Exception {
    final List<String> rows = new ArrayList<String>();
    // The tree model is read on the event thread so the nodes cannot change while the rows are
    // collected.
    SwingUtilities.invokeAndWait(() -> addRows((DefaultMutableTreeNode)myTree.getModel().getRoot(), "", rows));
    return rows;
  }

  /**
   * Flattens the tree depth-first with two spaces of indent per level. A grey row also gets its
   * tooltip in parentheses. For example, b.js at depth 2 after an unload becomes "    b.js (All
   * scripts in this file were unloaded by Firefox)".
   */
  private static void addRows(DefaultMutableTreeNode node, String indent, List<String> rows) {
    for (int i = 0; i < node.getChildCount(); i++) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
      SimpleNode simpleNode = (SimpleNode)child.getUserObject();
      boolean grey = simpleNode.getPresentation().getAttributes() == SimpleTextAttributes.GRAY_ATTRIBUTES;
      rows.add(indent + simpleNode.getPresentation().getText() + (grey ? " (" + simpleNode.getPresentation().getTooltip() + ")" : ""));
      addRows(child, indent + "  ", rows);
    }
  }

  private void waitForRows(String... expected) throws Exception {
    // The tree updates asynchronously, so this polls first. The final assertEquals then shows the
    // actual rows if polling gave up.
    waitFor(() -> rows().equals(Arrays.asList(expected)));
    assertEquals(Arrays.asList(expected), rows());
  }

  /**
   * Matches on the node's toString and selects the last matching row. Only expanded rows are
   * visited, because getRowCount counts visible rows.
   */
  private void select(final String name) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (int row = 0; row < myTree.getRowCount(); row++) {
        TreePath path = myTree.getPathForRow(row);
        if (((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject().toString().equals(name)) myTree.setSelectionPath(path);
      }
    });
  }

  /**
   * Builds the menu that a right-click would show, asking each PopupHandler on the tree. The menu
   * reflects the current selection.
   */
  private List<JMenuItem> popupMenu() {
    List<JMenuItem> items = new ArrayList<JMenuItem>();
    for (MouseListener listener : myTree.getMouseListeners()) {
      if (listener instanceof PopupHandler) {
        JPopupMenu menu = ((PopupHandler)listener).createPopupMenu();
        for (Component item : menu.getComponents()) {
          items.add((JMenuItem)item);
        }
      }
    }
    return items;
  }

  private void choose(String text) {
    for (JMenuItem item : popupMenu()) {
      // Clicks every item whose text matches. Menu labels are unique here, so this is one click.
      if (item.getText().equals(text)) item.doClick();
    }
  }

  private List<VirtualFile> openFiles() {
    return Arrays.asList(FileEditorManager.getInstance(myProject).getOpenFiles());
  }

  private File write(String path, String text) throws IOException {
    File file = new File(myTemp.getRoot(), path);
    // Creates missing parent folders. The assertion fails only if the folder is absent and cannot
    // be created.
    assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void scriptsTabFollowsTheBrowserAndOpensScripts() throws Exception {
    String index = "<html>\n<script src=\"js/a.js\"></script>\n<script src=\"js/lib/b.js\"></script>\n</html>\n";
    write("app/index.html", index);
    write("app/other.html", "<html><script src=\"js/a.js\"></script></html>");
    write("app/js/a.js", "var a = 1;\n");
    write("app/js/lib/b.js", "var b = 2;\n");
    // Port 0 picks a free port on the loopback address. Each request path is resolved against the
    // temporary root, so "/app/index.html" serves app/index.html.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      byte[] content = Files.readAllBytes(new File(myTemp.getRoot(), exchange.getRequestURI().getPath()).toPath());
      exchange.sendResponseHeaders(200, content.length);
      exchange.getResponseBody().write(content);
      exchange.close();
    });
    server.start();
    try {
      BrowsersConfiguration.getInstance().updateBrowserValue(BrowsersConfiguration.BrowserFamily.FIREFOX, new File("stubs/firefox").getAbsolutePath(), true);
      FirefoxConnection connection = new FirefoxDebuggerEngine().openConnection();
      startSession(connection, null);
      // Before the browser loads any page, the tree shows a single placeholder row.
      waitForRows("No scripts loaded by Firefox");
      String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      connection.sendCommand(Commands.openUrl(site + "app/index.html"));
      // Scripts are grouped by their common folder URL, and nested folders become child rows. Here
      // js/a.js and js/lib/b.js give the root "app/js/" with a.js and lib/b.js below it.
      waitForRows(site + "app/js/", "  a.js", "  lib/", "    b.js");
      // The page is also reachable as a VirtualFile by its HTTP URL, with the served text and the
      // HTML file type.
      VirtualFile page = VirtualFileManager.getInstance().findFileByUrl(site + "app/index.html");
      assertEquals(index, new String(page.contentsToByteArray(), StandardCharsets.UTF_8));
      assertEquals(StdFileTypes.HTML, page.getFileType());

      connection.sendCommand(Commands.openUrl(site + "app/other.html"));
      String unloaded = " (All scripts in this file were unloaded by Firefox)";
      // other.html loads only a.js, so b.js stays in the tree but turns grey with the unloaded
      // tooltip.
      waitForRows(site + "app/js/", "  a.js", "  lib/", "    b.js" + unloaded);
      select("a.js");
      List<String> actions = new ArrayList<String>();
      for (JMenuItem item : popupMenu()) {
        actions.add(item.getText());
      }
      assertEquals(Arrays.asList("Open Source", "Open in Browser"), actions);
      choose("Open Source");
      select("b.js");
      // Triggering the tree's double-click/Enter action opens the selected b.js, the same as Open
      // Source opening a.js. The editors then list a.js first and b.js second.
      SwingUtilities.invokeAndWait(() -> myTree.getActionMap().get("handleDoubleClickOrEnter").actionPerformed(null));
      assertEquals(Arrays.asList(site + "app/js/a.js", site + "app/js/lib/b.js"), Arrays.asList(openFiles().get(0).getUrl(), openFiles().get(1).getUrl()));
      select("a.js");
      choose("Open in Browser");
      final FirefoxDebugProcess process = (FirefoxDebugProcess)mySession.getDebugProcess();
      // Open in Browser navigates the browser to the script, which the process reports as its
      // current location.
      waitFor(() -> process.getCurrentLocationUrl().endsWith("a.js"));
      assertEquals(site + "app/js/a.js", process.getCurrentLocationUrl());
    }
    finally {
      server.stop(0);
    }
  }

  @Test
  public void remoteConfigurationMappingAndSourcesThatFirefoxOpens() throws Exception {
    // The connection is opened without launching anything, and the session uses a remote
    // configuration. The tab shows "Not connected" until a FakeBrowser connects to the port.
    FirefoxConnectionImpl connection = new FirefoxConnectionImpl();
    connection.open();
    startSession(connection, new RemoteJavaScriptDebugConfiguration("remote"));
    waitForRows("Not connected to Firefox");
    final FakeBrowser browser = new FakeBrowser(connection.getPort());
    try {
      // The three commands the connection sends on connect are read and discarded, so the next
      // reads see only what this test triggers.
      for (int i = 0; i < 3; i++) {
        browser.readCommand();
      }
      // An event with id -1 is not a reply to any command. A script URL with a query string keeps
      // the query in its row label.
      browser.reply("-1 scriptCreated url=http://h:1/app/js/a.js?v=1 tag=1 baseLine=0 lineExtent=3");
      waitForRows("http://h:1/app/js/", "  a.js?v=1");
      select("a.js?v=1");
      choose("Specify Local Path...");
      // Choosing Specify Local Path records a mapping request for the URL with the query removed.
      assertEquals(Arrays.asList("http://h:1/app/js/a.js (file)"),
                   ((FirefoxDebugProcess)mySession.getDebugProcess()).getRemoteUrlMappingHelper().getRequests());

      String pageUrl = "http://h:1/app/index.html";
      VirtualFile page = VirtualFileManager.getInstance().findFileByUrl(pageUrl);
      browser.reply("-1 locationChanged url=" + pageUrl);
      // The pause lets the locationChanged event be processed before the page contents are read.
      Thread.sleep(300);
      Thread answer = answerSaveContent(browser, "<p>1</p>", "");
      // Reading the page's bytes makes the process ask the browser for the content. The answering
      // thread writes "<p>1</p>" to the requested target path, and that text becomes the page
      // content.
      assertEquals("<p>1</p>", new String(page.contentsToByteArray(), StandardCharsets.UTF_8));
      answer.join();
      assertEquals(StdFileTypes.HTML, page.getFileType());
      // Reading a URL that the browser never reported must fail with IOException.
      assertThrows(IOException.class, () -> VirtualFileManager.getInstance().findFileByUrl("http://h:1/other.html").contentsToByteArray());
      assertTrue(openFiles().isEmpty());

      File local = write("local.js", "var x;\n");
      answer = answerSaveContent(browser, "<p>2</p>", " contentType=text/html");
      // An openSource event for a file that does not exist opens nothing. The page URL and the
      // local file each open an editor, in that order. After these events the page content is
      // refreshed to the second saved text, and this time the reply carries a content type.
      browser.reply("-1 locationChanged url=" + pageUrl, "-1 openSource url=file:///nowhere/x.js", "-1 openSource url=" + pageUrl,
                    "-1 openSource url=file://" + local.getPath());
      answer.join();
      waitFor(() -> openFiles().size() == 2);
      assertArrayEquals(new String[]{pageUrl, "file://" + local.getPath()}, new String[]{openFiles().get(0).getUrl(), openFiles().get(1).getUrl()});
      assertEquals("<p>2</p>", new String(page.contentsToByteArray(), StandardCharsets.UTF_8));
    }
    finally {
      browser.close();
    }
  }

  /**
   * The browser's part of saveContent: the text written to the target, then contentSaved.
   */
  private static Thread answerSaveContent(final FakeBrowser browser, final String text, final String contentType) {
    // Skips commands until one starts with "saveContent targetPath=". It un-escapes "\ " to spaces
    // in the target path, writes the text there, and replies using the id of the last command
    // read, so the reply matches that request.
    Thread thread = new Thread(() -> {
      try {
        String command = browser.readCommand();
        while (!command.startsWith("saveContent targetPath=")) command = browser.readCommand();
        Files.write(new File(command.substring("saveContent targetPath=".length()).replace("\\ ", " ")).toPath(), text.getBytes(StandardCharsets.UTF_8));
        browser.reply(browser.getLastId() + " contentSaved" + contentType);
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    });
    thread.start();
    return thread;
  }
}

/*
 * Calls the plug-in's XML-RPC methods the way the browser extension does, through a client aimed
 * at the IDE's local XML-RPC port. setUp opens two projects and gives only "shop" a remote
 * JavaScript debug configuration, which the tests use to tell the two apart. Launches are recorded
 * through FakeBrowser so the tests can count them and read their command lines.
 */
package com.intellij.firefoxConnector.debugger;

import static com.intellij.firefoxConnector.FakeBrowser.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.execution.RunManagerEx;
import com.intellij.firefoxConnector.FakeBrowser;
import com.intellij.ide.XmlRpcServer;
import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calls the plug-in's XML-RPC handler as the browser does, over the IDE's XML-RPC server.
 */
public class FirefoxDebuggerRpcTest {
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  private Project myPlain;
  private Project myShop;
  private XmlRpcClient myClient;

  @Before
  public void setUp() throws Exception {
    PluginManager.loadPlugin();
    myPlain = ProjectManager.getInstance().openProject("plain");
    myShop = ProjectManager.getInstance().openProject("shop");
    RunManagerEx runManager = RunManagerEx.getInstanceEx(myShop);
    // The configuration is created with the remote factory, and this is what marks "shop" with the
    // "[jsd]" prefix in getProjectNames.
    runManager.addConfiguration(runManager.createConfiguration("shop", JavascriptDebugConfigurationType.getTypeInstance().getRemoteFactory()), false);
    myClient = new XmlRpcClient("http://127.0.0.1:" + ServiceManager.getService(XmlRpcServer.class).getPortNumber() + "/");
  }

  @After
  public void tearDown() {
    ProjectManager.getInstance().closeProject(myPlain);
    ProjectManager.getInstance().closeProject(myShop);
  }

  private Object call(String method, Object... parameters) throws Exception {
    // Every method name is given the "FirefoxDebugger." handler prefix, and the parameters are
    // wrapped in a Vector as the XmlRpcClient requires.
    return myClient.execute("FirefoxDebugger." + method, new Vector<Object>(Arrays.asList(parameters)));
  }

  @Test
  public void projectNamesMarkThoseWithJavaScriptDebugConfigurations() throws Exception {
    assertEquals(Arrays.asList("plain", "[jsd]shop"), call("getProjectNames"));
  }

  @Test
  public void startDebuggerConnectsAndOpensTheFileInTheProject() throws Exception {
    File launches = FakeBrowser.recordLaunches(myTemp.getRoot());
    String url = myTemp.newFile("index.html").toURI().toString();
    // A call naming a project that does not exist still returns TRUE. Only one launch is recorded
    // in the end, so it is the "shop" call that starts the browser.
    assertEquals(Boolean.TRUE, call("startDebugger", "nowhere", url));
    assertEquals(Boolean.TRUE, call("startDebugger", "shop", url));
    FakeBrowser browser = FakeBrowser.connectToLaunch(launches, 0);
    assertEquals(1, FakeBrowser.launches(launches).size());
    // Here the browser is launched with -new-tab about:blank.
    assertTrue(FakeBrowser.launches(launches).get(0).endsWith(" -new-tab about:blank"));
    waitFor(() -> FileEditorManager.getInstance(myShop).getOpenFiles().length == 1);
    assertEquals("file://" + url.substring("file:".length()), FileEditorManager.getInstance(myShop).getOpenFiles()[0].getUrl());
    XDebugSession session = XDebuggerManager.getInstance(myShop).getDebugSessions()[0];
    // The session is stopped and the fake browser closed, so the error case below starts with
    // nothing connected.
    session.stop();
    browser.close();

    // Clearing the Firefox path makes the next startDebugger fail. The failure shows up as an
    // error dialog, which captureOutput collects from the printed output.
    BrowsersConfiguration.getInstance().updateBrowserValue(BrowsersConfiguration.BrowserFamily.FIREFOX, "", true);
    String output = FakeBrowser.captureOutput(() -> call("startDebugger", "shop", url), "Error dialog");
    assertTrue(output, output.contains("Error dialog \"Error\": Cannot connect to Firefox: The path to Firefox is not specified"));
  }
}

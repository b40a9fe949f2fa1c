/*
 * Tests the Java EE glue for JavaScript debugging against a run named "Tomcat" that deploys one
 * web facet. setUp builds the chain web root, facet, artifact, deployment; maps that deployment to
 * SHOP; and wraps the mapping in a server instance. JavaScriptDebuggerStarter is expected to add a
 * single JavaScript debug configuration per project and run it on every start.
 * JavaEEDebuggableFileFinder is expected to turn deployed URLs into web-root files and back. The
 * JSP handler is expected to treat JSP and JSPX as template types.
 */
package com.intellij.javascript.debugger.javaee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.execution.ExecutionUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.javaee.appServerIntegrations.AppServerDeployedFileUrlProvider;
import com.intellij.javaee.appServerIntegrations.AppServerIntegration;
import com.intellij.javaee.appServerIntegrations.ApplicationServerUrlMapping;
import com.intellij.javaee.deployment.DeploymentModel;
import com.intellij.javaee.run.configuration.CommonModel;
import com.intellij.javaee.run.configuration.JavaScriptDebuggerStarter;
import com.intellij.javaee.serverInstances.J2EEServerInstance;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.impl.http.HttpVirtualFile;
import com.intellij.packaging.artifacts.Artifact;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A run named "Tomcat" deploys one web facet at http://127.0.0.1:8080/shop/.
 */
public class JavaEETest {
  /**
   * Ends in a slash, so relative paths append directly, as in SHOP + "js/a.js".
   */
  private static final String SHOP = "http://127.0.0.1:8080/shop/";
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  /**
   * JUnit creates a new instance for each test, so each test opens its own "web" project, and
   * tearDown closes it.
   */
  private final Project myProject = ProjectManager.getInstance().openProject("web");
  private VirtualFile myWebRoot;
  private CommonModel myRun;
  private J2EEServerInstance myServer;

  @Before
  public void setUp() throws Exception {
    PluginManager.loadPlugin();
    myWebRoot = file(myTemp.newFolder("web"));
    DeploymentModel deployment = new DeploymentModel(new Artifact(new WebFacet(myProject, new WebRoot(myWebRoot))));
    ApplicationServerUrlMapping mapping = new ApplicationServerUrlMapping();
    // The server integration reads this mapping to turn the deployment's paths into URLs under
    // SHOP.
    mapping.setRootUrl(deployment, SHOP);
    myServer = new J2EEServerInstance(new AppServerIntegration(mapping));
    myRun = new CommonModel("Tomcat", myProject, deployment);
  }

  @After
  public void tearDown() {
    ProjectManager.getInstance().closeProject(myProject);
  }

  /**
   * Missing files are created empty, with their parent folders. Existing ones, such as folders
   * from newFolder, are only looked up. The assertTrue fails the test if creation reports false.
   */
  private static VirtualFile file(File file) throws Exception {
    if (!file.exists()) {
      file.getParentFile().mkdirs();
      assertTrue(file.createNewFile());
    }
    return VirtualFileManager.getInstance().findFileByUrl("file://" + file.getPath());
  }

  private RunnerAndConfigurationSettingsImpl[] startTwice(CommonModel run, J2EEServerInstance server) throws Exception {
    // The first registered starter extension is the one under test.
    JavaScriptDebuggerStarter starter = PluginManager.getExtensions(JavaScriptDebuggerStarter.class).get(0);
    starter.startJavaScripDebugger(SHOP + "index.html", run, new ProcessHandler(), server);
    // Starting twice with the same run tests that the second start does not add a duplicate
    // configuration.
    starter.startJavaScripDebugger(SHOP + "index.html", run, new ProcessHandler(), server);
    // An empty invokeAndWait returns only after the events queued before it have run, so anything
    // the starter posted to the event thread is done before the settings are read.
    SwingUtilities.invokeAndWait(() -> { });
    return RunManagerEx.getInstanceEx(run.getProject()).getConfigurationSettings(JavascriptDebugConfigurationType.getTypeInstance());
  }

  /**
   * Asserts the shape that every generated configuration shares. Its name is the run's name plus "
   * JavaScript", its file URL is the started page, and it has exactly one mapping, whose local
   * path is the web root. That mapping is returned so the caller can check its remote URL.
   */
  private RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean onlyMapping(RunnerAndConfigurationSettingsImpl settings) {
    RemoteJavaScriptDebugConfiguration configuration = (RemoteJavaScriptDebugConfiguration)settings.getConfiguration();
    assertEquals("Tomcat JavaScript", configuration.getName());
    assertEquals(SHOP + "index.html", configuration.getSettings().getFileUrl());
    assertEquals(1, configuration.getSettings().getMappings().size());
    assertEquals(myWebRoot.getPath(), configuration.getSettings().getMappings().get(0).getLocalFilePath());
    return configuration.getSettings().getMappings().get(0);
  }

  @Test
  public void starterAddsTheJavaScriptConfigurationOnceAndDebugsIt() throws Exception {
    // The executed list is static and kept across tests, so only growth from this baseline is
    // counted.
    int executed = ExecutionUtil.getExecuted().size();
    RunnerAndConfigurationSettingsImpl[] settings = startTwice(myRun, myServer);
    assertEquals(1, settings.length);
    assertEquals(SHOP, onlyMapping(settings[0]).getRemoteUrl());
    assertEquals(executed + 2, ExecutionUtil.getExecuted().size());
    // Both starts must execute the one stored settings object itself, not copies.
    assertTrue(ExecutionUtil.getExecuted().get(executed) == settings[0] && ExecutionUtil.getExecuted().get(executed + 1) == settings[0]);

    Project plainProject = ProjectManager.getInstance().openProject("plain");
    AppServerDeployedFileUrlProvider plain = (server, deployment, path) -> "http://127.0.0.1:9090" + path;
    CommonModel plainRun = new CommonModel("Tomcat", plainProject, myRun.getDeploymentModels().get(0));
    assertEquals("http://127.0.0.1:9090/", onlyMapping(startTwice(plainRun, new J2EEServerInstance(new AppServerIntegration(plain)))[0]).getRemoteUrl());
    ProjectManager.getInstance().closeProject(plainProject);
    Project gone = ProjectManager.getInstance().openProject("gone");
    ProjectManager.getInstance().closeProject(gone);
    // The project is already closed, so starting adds no configuration to it.
    assertEquals(0, startTwice(new CommonModel("Tomcat", gone, myRun.getDeploymentModels().get(0)), myServer).length);
  }

  @Test
  public void finderMapsDeployedUrlsAndFilesBothWays() throws Exception {
    VirtualFile script = file(new File(myWebRoot.getPath(), "js/a.js"));
    // notes.txt lies in the web root, yet the finder answers its URL with an HttpVirtualFile
    // rather than the local file.
    file(new File(myWebRoot.getPath(), "notes.txt"));
    VirtualFile outside = file(myTemp.newFile("b.js"));
    VirtualFile otherFacet = file(new File(myTemp.newFolder("other"), "c.js"));
    // A second facet in the same project that this run does not deploy, so c.js under it must not
    // count as debuggable.
    new WebFacet(myProject, new WebRoot(file(new File(otherFacet.getPath()).getParentFile())));
    JavaEEDebuggableFileFinder finder = new JavaEEDebuggableFileFinder(myRun, myServer);
    assertEquals(script, finder.findFile(SHOP + "js/a.js"));
    assertTrue(finder.findFile(SHOP + "notes.txt") instanceof HttpVirtualFile);
    assertEquals(SHOP + "js/a.js", finder.getRemoteUrl(script));
    assertEquals(outside.getUrl(), finder.getRemoteUrl(outside));
    assertTrue(finder.isDebuggable(script));
    assertTrue(finder.isDebuggable(finder.findFile(SHOP + "notes.txt")));
    assertFalse(finder.isDebuggable(outside) || finder.isDebuggable(otherFacet));

    // A provider that returns null for every path makes nothing debuggable, and getRemoteUrl falls
    // back to the file's own URL.
    JavaEEDebuggableFileFinder plainFinder = new JavaEEDebuggableFileFinder(myRun, new J2EEServerInstance(new AppServerIntegration((s, d, p) -> null)));
    assertFalse(plainFinder.isDebuggable(script));
    assertEquals(script.getUrl(), plainFinder.getRemoteUrl(script));
  }

  @Test
  public void jspAndJspxAreTemplateFileTypes() {
    JavaScriptJspLanguageHandler handler = new JavaScriptJspLanguageHandler();
    assertTrue(handler.isTemplateFileType(StdFileTypes.JSP) && handler.isTemplateFileType(StdFileTypes.JSPX));
    assertFalse(handler.isTemplateFileType(StdFileTypes.HTML));
  }
}

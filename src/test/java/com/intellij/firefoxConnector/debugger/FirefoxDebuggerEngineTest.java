package com.intellij.firefoxConnector.debugger;

import static com.intellij.firefoxConnector.FakeBrowser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil;
import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.browsers.firefox.FirefoxSettings;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FirefoxDebuggerEngineTest {
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  private final FirefoxDebuggerEngine myEngine = new FirefoxDebuggerEngine();
  private FirefoxSettings mySettings;
  private File myExtensions;

  @Before
  public void setUp() throws Exception {
    PluginManager.loadPlugin();
    System.setProperty("ide.home.path", new File("stubs/ide-home").getAbsolutePath());
    File ini = myTemp.newFile("profiles.ini");
    Files.write(ini.toPath(), "[Profile0]\nName=dev\nIsRelative=1\nPath=dev\nDefault=1\n".getBytes(StandardCharsets.UTF_8));
    myExtensions = new File(myTemp.newFolder("dev"), "extensions");
    mySettings = new FirefoxSettings(ini.getPath(), null);
    BrowsersConfiguration.getInstance().updateBrowserSpecificSettings(BrowsersConfiguration.BrowserFamily.FIREFOX, mySettings);
  }

  @After
  public void tearDown() {
    Messages.setOkCancelAnswer(Messages.OK);
    FileChooserFactory.getInstance().setChosenFiles();
  }

  private void installVersion(String version) throws Exception {
    File rdf = new File(myExtensions, "firefox-connector@jetbrains.com/install.rdf");
    assertTrue(rdf.getParentFile().isDirectory() || rdf.getParentFile().mkdirs());
    Files.write(rdf.toPath(), ("<RDF xmlns=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:em=\"http://www.mozilla.org/2004/em-rdf#\">" +
                               "<Description><em:version>" + version + "</em:version></Description></RDF>").getBytes(StandardCharsets.UTF_8));
  }

  private boolean installed() {
    return new File(myExtensions, "JBExtension.xpi").isFile();
  }

  @Test
  public void prepareDebuggerChecksTheExtension() throws Exception {
    Messages.setOkCancelAnswer(Messages.CANCEL);
    assertFalse(myEngine.prepareDebugger(null));
    Messages.setOkCancelAnswer(Messages.OK);
    assertTrue(myEngine.prepareDebugger(null));
    assertTrue(installed());

    installVersion("0.1");
    Messages.setOkCancelAnswer(Messages.CANCEL);
    assertFalse(myEngine.prepareDebugger(null));
    installVersion(FirefoxExtensionUtil.CURRENT_EXTENSION_VERSION);
    assertTrue(myEngine.prepareDebugger(null));

    File ini = new File(mySettings.getProfilesIniPath());
    mySettings.setProfilesIniPath(new File(myTemp.getRoot(), "missing.ini").getPath());
    assertFalse(myEngine.prepareDebugger(null));
    FileChooserFactory.getInstance().setChosenFiles(VirtualFileManager.getInstance().findFileByUrl("file://" + ini.getPath()));
    assertTrue(myEngine.prepareDebugger(null));
    assertEquals(ini.getPath(), mySettings.getProfilesIniPath());
  }

  @Test
  public void openConnectionStartsFirefoxWithItsParameters() throws Exception {
    File arguments = new File(myTemp.getRoot(), "arguments");
    File firefox = myTemp.newFile("firefox");
    Files.write(firefox.toPath(), ("#!/bin/sh\necho \"$@\" > " + arguments + "\nexec " + new File("stubs/firefox").getAbsolutePath() + " \"$@\"\n")
      .getBytes(StandardCharsets.UTF_8));
    assertTrue(firefox.setExecutable(true));
    BrowsersConfiguration.getInstance().updateBrowserValue(BrowsersConfiguration.BrowserFamily.FIREFOX, firefox.getPath(), true);
    mySettings.setAdditionalParameters("-P", "dev");
    FirefoxConnection connection = myEngine.openConnection();
    try {
      waitFor(() -> connection.getStatus() == ConnectionStatus.CONNECTED);
      assertEquals("-P dev -jbdebug " + connection.getPort() + " about:blank\n", new String(Files.readAllBytes(arguments.toPath()), StandardCharsets.UTF_8));
    }
    finally {
      connection.disconnect();
      mySettings.setAdditionalParameters();
    }
  }
}

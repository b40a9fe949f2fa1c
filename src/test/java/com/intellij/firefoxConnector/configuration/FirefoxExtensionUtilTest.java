/*
 * Tests the "install" command of ConnectorMain in a separate JVM. HOME points to a temporary
 * folder that holds .mozilla/firefox/profiles.ini, and ide.home.path points to a folder that may
 * contain the extension file. Each test checks the exit code, the output, and which profiles
 * received JBExtension.xpi. A last test reads extension versions from an install.rdf.
 */
package com.intellij.firefoxConnector.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs "ConnectorMain install" as a user does, with HOME pointing at a folder that holds Firefox's
 * profiles.ini.
 */
public class FirefoxExtensionUtilTest {
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();

  private File createHome(String... profiles) throws IOException {
    File home = myTemp.newFolder("home");
    // The ini has a General section followed by one ProfileN section per name, each with the
    // relative path Profiles/<name>, whose folder is created here.
    StringBuilder ini = new StringBuilder("[General]\nStartWithLastProfile=1\n");
    for (int i = 0; i < profiles.length; i++) {
      ini.append("\n[Profile").append(i).append("]\nName=").append(profiles[i]).append("\nIsRelative=1\nPath=Profiles/")
        .append(profiles[i]).append("\n");
      assertTrue(new File(home, ".mozilla/firefox/Profiles/" + profiles[i]).mkdirs());
    }
    write(new File(home, ".mozilla/firefox/profiles.ini"), ini.toString());
    return home;
  }

  private File createIdeHome(boolean withExtension) throws IOException {
    File ideHome = myTemp.newFolder("ide");
    if (withExtension) {
      // The text "extension" is what the installed copies must contain.
      write(new File(ideHome, "plugins/JavaScriptDebugger/firefox/JBExtension.xpi"), "extension");
    }
    return ideHome;
  }

  private static void write(File file, String text) throws IOException {
    // The parent folder is created when it is absent, and the assertion fails if it cannot be
    // made.
    assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private Process install(File home, File ideHome) throws Exception {
    ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes:target/lib/*",
                                                "-Dide.home.path=" + ideHome, "com.intellij.firefoxConnector.ConnectorMain", "install");
    builder.environment().put("HOME", home.getPath());
    // Error output is merged into standard output, so exception text appears in output().
    builder.redirectErrorStream(true);
    Process process = builder.start();
    // The assertion fails if the process has not exited within 30 seconds.
    assertTrue(process.waitFor(30, TimeUnit.SECONDS));
    return process;
  }

  private static String output(Process process) throws IOException {
    return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  private static File installed(File home, String profile) {
    return new File(home, ".mozilla/firefox/Profiles/" + profile + "/extensions/JBExtension.xpi");
  }

  @Test
  public void installCopiesTheExtensionIntoTheThreeProfiles() throws Exception {
    File home = createHome("default", "test35", "test36");
    Process process = install(home, createIdeHome(true));
    assertEquals(output(process), 0, process.exitValue());
    for (String profile : new String[]{"default", "test35", "test36"}) {
      assertEquals("extension", new String(Files.readAllBytes(installed(home, profile).toPath()), StandardCharsets.UTF_8));
    }
  }

  @Test
  public void installStopsAtAMissingProfile() throws Exception {
    File home = createHome("default", "test35");
    // With three profiles expected but only two created, the run exits non-zero with the
    // missing-profile message, yet test35 has already received the file.
    Process process = install(home, createIdeHome(true));
    assertNotEquals(0, process.exitValue());
    String output = output(process);
    assertTrue(output, output.contains("CannotInstallExtensionException: Cannot install the extension: the Firefox profiles directory was not found."));
    assertTrue(installed(home, "test35").isFile());
  }

  @Test
  public void installStopsWithoutTheExtensionFile() throws Exception {
    File home = createHome("default", "test35", "test36");
    Process process = install(home, createIdeHome(false));
    assertNotEquals(0, process.exitValue());
    assertTrue(output(process).contains("The extension file was not found: "));
    // Without the extension file, the run fails before copying anything, even into the default
    // profile.
    assertFalse(installed(home, "default").exists());
  }

  @Test
  public void versionIsReadFromInstallRdf() throws IOException {
    File rdf = myTemp.newFile("install.rdf");
    write(rdf, "<RDF xmlns=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:em=\"http://www.mozilla.org/2004/em-rdf#\">" +
               "<Description about=\"urn:mozilla:install-manifest\"><em:version>0.2.6</em:version></Description></RDF>");
    // This passes only while CURRENT_EXTENSION_VERSION equals the version written in this file.
    assertEquals(FirefoxExtensionUtil.CURRENT_EXTENSION_VERSION, FirefoxExtensionUtil.getExtensionVersion(rdf));
    write(rdf, "<RDF xmlns=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"/>");
    // An RDF with no em:version yields null.
    assertEquals(null, FirefoxExtensionUtil.getExtensionVersion(rdf));
  }
}

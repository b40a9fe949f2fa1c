/*
 * Checks FirefoxDebuggerEngine's checks before debugging and how it launches the browser, using a
 * FakeBrowser profile in a temporary folder. Dialog answers and file-chooser results are preset
 * before each call, and tearDown resets both so later tests start from OK and an empty selection.
 */
package com.intellij.firefoxConnector.debugger;

import static com.intellij.firefoxConnector.FakeBrowser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.firefoxConnector.FakeBrowser;
import com.intellij.firefoxConnector.commands.ConnectionStatus;
import com.intellij.firefoxConnector.commands.FirefoxConnection;
import com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil;
import com.intellij.ide.browsers.firefox.FirefoxSettings;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.File;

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
    // A null version is passed here, which the first test treats as a profile without the
    // extension installed.
    mySettings = FakeBrowser.useProfile(myTemp.getRoot(), null);
    // The extension is installed in the profile's extensions folder under the temporary root.
    myExtensions = new File(myTemp.getRoot(), "dev/extensions");
  }

  @After
  public void tearDown() {
    Messages.setOkCancelAnswer(Messages.OK);
    FileChooserFactory.getInstance().setChosenFiles();
  }

  private boolean installed() {
    return new File(myExtensions, "JBExtension.xpi").isFile();
  }

  @Test
  public void prepareDebuggerChecksTheExtension() throws Exception {
    Messages.setOkCancelAnswer(Messages.CANCEL);
    // With the extension missing, answering Cancel to the install prompt makes the check fail, and
    // answering OK installs JBExtension.xpi.
    assertFalse(myEngine.prepareDebugger(null));
    Messages.setOkCancelAnswer(Messages.OK);
    assertTrue(myEngine.prepareDebugger(null));
    assertTrue(installed());

    // An old extension version ("0.1") triggers the prompt again, and Cancel refuses it.
    mySettings = FakeBrowser.useProfile(myTemp.getRoot(), "0.1");
    Messages.setOkCancelAnswer(Messages.CANCEL);
    assertFalse(myEngine.prepareDebugger(null));
    mySettings = FakeBrowser.useProfile(myTemp.getRoot(), FirefoxExtensionUtil.CURRENT_EXTENSION_VERSION);
    // The Cancel answer is still set here, so the current extension version must pass without any
    // prompt.
    assertTrue(myEngine.prepareDebugger(null));

    File ini = new File(mySettings.getProfilesIniPath());
    // When profiles.ini cannot be found the check fails. When the file chooser returns the real
    // file, the check succeeds and the new path is stored in the settings.
    mySettings.setProfilesIniPath(new File(myTemp.getRoot(), "missing.ini").getPath());
    assertFalse(myEngine.prepareDebugger(null));
    FileChooserFactory.getInstance().setChosenFiles(VirtualFileManager.getInstance().findFileByUrl("file://" + ini.getPath()));
    assertTrue(myEngine.prepareDebugger(null));
    assertEquals(ini.getPath(), mySettings.getProfilesIniPath());
  }

  @Test
  public void openConnectionStartsFirefoxWithItsParameters() throws Exception {
    File launches = FakeBrowser.recordLaunches(myTemp.getRoot());
    mySettings.setAdditionalParameters("-P", "dev");
    FirefoxConnection connection = myEngine.openConnection();
    // Parameters are cleared right after openConnection. The launch line still contains them,
    // which shows they are read while the connection opens.
    mySettings.setAdditionalParameters();
    FakeBrowser browser = FakeBrowser.connectToLaunch(launches, 0);
    // Expected launch line: the extra parameters, then -jbdebug with the connection's listening
    // port, then about:blank.
    assertEquals("-P dev -jbdebug " + connection.getPort() + " about:blank", FakeBrowser.launches(launches).get(0));
    waitFor(() -> connection.getStatus() == ConnectionStatus.CONNECTED);
    assertEquals(ConnectionStatus.CONNECTED, connection.getStatus());
    connection.disconnect();
    // Disconnecting must send "disconnect" to the browser side.
    assertEquals("disconnect", browser.readCommand());
    browser.close();
  }
}

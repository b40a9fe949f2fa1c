/*
 * Detects, installs and checks the debugger extension in the user's Firefox profile, and starts
 * Firefox with debug arguments. ensureFirefoxExtensionInstalled is the interactive entry point. It
 * resolves the profile's extensions directory, asking for profiles.ini and saving the choice when
 * none is found, and on macOS makes sure the stored Firefox path is absolute. It then reads the
 * installed version from install.rdf and, with the user's consent, copies the bundled .xpi when
 * the extension is missing or its version differs. launchFirefox reads the same Firefox browser
 * settings to build the command line.
 */
package com.intellij.firefoxConnector.configuration;

import com.intellij.CommonBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.firefoxConnector.CannotInstallExtensionException;
import com.intellij.firefoxConnector.FirefoxConnectorBundle;
import com.intellij.ide.browsers.BrowserSpecificSettings;
import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.browsers.WebBrowserSettings;
import com.intellij.ide.browsers.firefox.FirefoxSettings;
import com.intellij.ide.browsers.firefox.FirefoxSettingsConfigurable;
import com.intellij.ide.browsers.firefox.FirefoxUtil;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class FirefoxExtensionUtil {
  /**
   * Compared by exact string equality with the installed install.rdf version, so any other string,
   * older or newer, leads to the update prompt.
   */
  public static final String CURRENT_EXTENSION_VERSION = "0.2.6";
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.configuration.FirefoxExtensionUtil");
  /**
   * Name of the extension's entry inside the profile's extensions directory, matched by
   * getExtensionVersion(FirefoxSettings).
   */
  @NonNls private static final String EXTENSION_ID = "firefox-connector@jetbrains.com";
  /**
   * Used both as the bundled file's name under the plugins path and as the target name when
   * copying into the extensions directory.
   */
  @NonNls private static final String EXTENSION_FILE_NAME = "JBExtension.xpi";
  @NonNls private static final String DESCRIPTION_ELEMENT = "Description";
  /**
   * Together with RDF_NAMESPACE, selects em:version under rdf:Description when reading
   * install.rdf.
   */
  @NonNls private static final String EM_NAMESPACE = "http://www.mozilla.org/2004/em-rdf#";
  @NonNls private static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

  private FirefoxExtensionUtil() {
  }

  /**
   * Scans the extensions directory for an entry named EXTENSION_ID and reads its install.rdf.
   * Returns null when the directory cannot be resolved, listFiles returns null, or no entry
   * matches.
   */
  @Nullable
  public static String getExtensionVersion(FirefoxSettings settings) {
    File dir = FirefoxUtil.getFirefoxExtensionsDir(settings);
    if (dir == null) return null;
    final File[] children = dir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.getName().equals(EXTENSION_ID)) {
          return getExtensionVersion(new File(child, "install.rdf"));
        }
      }
    }
    return null;
  }

  /**
   * Returns the text of em:version under the root's rdf:Description child. Returns null when the
   * path is not a regular file, there is no Description or version element, or loading fails; the
   * exception is only logged at info level.
   */
  @Nullable
  public static String getExtensionVersion(File file) {
    if (!file.isFile()) return null;

    try {
      Document document = JDOMUtil.loadDocument(file);
      Element rootElement = document.getRootElement();
      Element descriptionElement = rootElement.getChild(DESCRIPTION_ELEMENT, Namespace.getNamespace(RDF_NAMESPACE));
      if (descriptionElement == null) {
        return null;
      }
      return descriptionElement.getChildText("version", Namespace.getNamespace(EM_NAMESPACE));
    }
    catch (Exception e) {
      LOG.info(e);
      return null;
    }
  }

  /**
   * Each failure is raised as CannotInstallExtensionException with a localized message, which
   * ensureFirefoxExtensionInstalled shows in an error dialog.
   */
  public static void installExtension(FirefoxSettings firefoxSettings) throws CannotInstallExtensionException {
    File extensionsDir = FirefoxUtil.getFirefoxExtensionsDir(firefoxSettings);
    if (extensionsDir == null) {
      throw new CannotInstallExtensionException(FirefoxConnectorBundle.message("error.message.cannot.install"
                                                                              + ".extension.firefox.profiles.directory.not.found"));
    }
    File extensionFile = getExtensionFile();
    if (!extensionFile.exists()) {
      throw new CannotInstallExtensionException(FirefoxConnectorBundle.message("error.message.extension.file.not.found.0",
                                                                               extensionFile.getAbsolutePath()));
    }

    try {
      LOG.debug("installing extension to " + extensionsDir.getAbsolutePath());
      // The copy keeps the bundled file name inside the extensions directory.
      FileUtil.copy(extensionFile, new File(extensionsDir, EXTENSION_FILE_NAME));
    }
    catch (IOException e) {
      LOG.info(e);
      // The IOException message is put into the localized text; the exception itself is only
      // logged.
      throw new CannotInstallExtensionException(FirefoxConnectorBundle.message("error.message.cannot.copy.extension.file.0", e.getMessage()));
    }
  }

  /**
   * The forward-slash relative path is converted to the platform separator and resolved under the
   * preinstalled plugins directory.
   */
  public static File getExtensionFile() {
    return new File(PathManager.getPreinstalledPluginsPath(), FileUtil.toSystemDependentName("JavaScriptDebugger/firefox/" +
                                                                                             EXTENSION_FILE_NAME));
  }

  /**
   * Takes the executable path from the Firefox browser settings and throws ExecutionException when
   * it is empty. With port 5000 the debug arguments are "-jbdebug 5000 -new-tab about:blank" when
   * newTab is true and "-jbdebug 5000 about:blank" otherwise.
   */
  public static void launchFirefox(final int port, boolean newTab) throws ExecutionException {
    WebBrowserSettings browserSettings = BrowsersConfiguration.getInstance().getBrowserSettings(BrowsersConfiguration.BrowserFamily.FIREFOX);
    String path = browserSettings.getPath();
    if (StringUtil.isEmpty(path)) {
      throw new ExecutionException(FirefoxConnectorBundle.message("error.message.path.to.firefox.is.not.specified.settings.web.browsers"));
    }

    try {
      BrowserSpecificSettings specificSettings = browserSettings.getBrowserSpecificSettings();
      String[] debugParameters = {"-jbdebug", String.valueOf(port)};
      if (newTab) {
        debugParameters = ArrayUtil.mergeArrays(debugParameters, new String[]{"-new-tab", "about:blank"}, String.class);
      }
      else {
        debugParameters = ArrayUtil.append(debugParameters, "about:blank");
      }
      // The user's additional parameters come first, and the debug arguments follow them.
      String[] parameters =
        specificSettings != null ? ArrayUtil.mergeArrays(specificSettings.getAdditionalParameters(), debugParameters, String.class) :
        debugParameters;
      LOG.debug("Starting Firefox: " + path + ", " + Arrays.toString(parameters));
      BrowsersConfiguration.launchBrowser(path, parameters);
    }
    catch (IOException e) {
      // IOException from starting the process is wrapped with the original kept as the cause.
      throw new ExecutionException(FirefoxConnectorBundle.message("error.message.cannot.start.firefox.0", e.getMessage()), e);
    }
  }

  /**
   * Returns true only when the extension is already at CURRENT_EXTENSION_VERSION or has just been
   * copied. Returns false when the user cancels a dialog, the chosen profiles.ini still gives no
   * extensions directory, or installation fails.
   */
  public static boolean ensureFirefoxExtensionInstalled() {
    BrowsersConfiguration conf = BrowsersConfiguration.getInstance();
    BrowserSpecificSettings browserSettings = conf.getBrowserSettings(BrowsersConfiguration.BrowserFamily.FIREFOX).getBrowserSpecificSettings();
    // Without stored Firefox-specific settings a default FirefoxSettings is used; it is saved only
    // after the user picks a working profiles.ini.
    final FirefoxSettings firefoxSettings = browserSettings != null ? (FirefoxSettings)browserSettings : new FirefoxSettings();
    if (FirefoxUtil.getFirefoxExtensionsDir(firefoxSettings) == null) {
      FileChooserDescriptor descriptor = FirefoxSettingsConfigurable.createProfilesIniChooserDescriptor();
      descriptor.setTitle(FirefoxConnectorBundle.message("dialog.title.select.profiles.ini.file"));
      descriptor.setDescription(FirefoxConnectorBundle.message("chooser.description.profiles.ini.file.not.found.please.specify.path.to.it"));
      VirtualFile[] files = FileChooserFactory.getInstance().createFileChooser(descriptor, (Project)null).choose(null, null);
      // A cancelled chooser gives no files; exactly one selected file is required.
      if (files.length != 1) return false;
      firefoxSettings.setProfilesIniPath(files[0].getPath());
      if (FirefoxUtil.getFirefoxExtensionsDir(firefoxSettings) == null) {
        Messages.showErrorDialog(FirefoxConnectorBundle.message("error.message.cannot.find.firefox"), CommonBundle.getErrorTitle());
        return false;
      }
      // Saved only after the chosen profiles.ini has been shown to resolve to an extensions
      // directory.
      conf.updateBrowserSpecificSettings(BrowsersConfiguration.BrowserFamily.FIREFOX, firefoxSettings);
    }
    if (SystemInfo.isMac) {
      WebBrowserSettings settings = conf.getBrowserSettings(BrowsersConfiguration.BrowserFamily.FIREFOX);
      final String path = settings.getPath();
      // On macOS a path that does not start with "/" is replaced. The default Firefox bundle
      // binary is used when it exists; otherwise the user must pick the executable. The dialog
      // text gives the reason: parameters are passed to Firefox, so the full executable path is
      // needed.
      if (!path.startsWith("/")) {
        final File file = new File("/Applications/Firefox.app/Contents/MacOS/firefox-bin");
        String actualPath;
        if (file.exists()) {
          actualPath = FileUtil.toSystemIndependentName(file.getAbsolutePath());
        }
        else {
          final FileChooserDescriptor desc = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
          desc.setTitle(FirefoxConnectorBundle.message("dialog.title.select.firefox.executable"));
          desc.setDescription(FirefoxConnectorBundle.message("dialog.description.javascript.debugger.need.to.pass.parameters.to.firefox.so"
                                                            + ".it.requires.full.path.to.firefox.executable"));
          final VirtualFile[] files = FileChooserFactory.getInstance().createFileChooser(desc, (Project)null).choose(null, null);
          if (files.length != 1) {
            return false;
          }
          actualPath = files[0].getPath();
        }
        conf.updateBrowserValue(BrowsersConfiguration.BrowserFamily.FIREFOX, actualPath, true);
      }
    }
    try {
      // Uses firefoxSettings, which may already carry the profiles.ini path chosen above.
      String extensionVersion = FirefoxExtensionUtil.getExtensionVersion(firefoxSettings);
      if (extensionVersion == null) {
        LOG.debug("firefox extension not found for " + firefoxSettings.getProfile() + " profile");
        int res = Messages.showOkCancelDialog(FirefoxConnectorBundle.message("message.info.install.extension",
                                                                        ApplicationNamesInfo.getInstance().getFullProductName()),
                                         FirefoxConnectorBundle.message("dialog.title.install.extension"),
                                         Messages.getInformationIcon());
        if (res != Messages.OK) return false;
        FirefoxExtensionUtil.installExtension(firefoxSettings);
        return true;
      }
      else if (extensionVersion.equals(CURRENT_EXTENSION_VERSION)) {
        return true;
      }
      else {
        // Mismatch case: for example an installed "0.2.5" against the expected "0.2.6" asks the
        // user whether to reinstall over it.
        LOG.debug("firefox extension installed for " + firefoxSettings.getProfile() + " profile has version " + extensionVersion + ", but " +
                  CURRENT_EXTENSION_VERSION + " expected");
        int res = Messages.showOkCancelDialog(FirefoxConnectorBundle.message("message.info.update.extension", ApplicationNamesInfo.getInstance().getProductName()),
                                         FirefoxConnectorBundle.message("dialog.title.install.extension"), Messages.getInformationIcon());
        if (res == Messages.OK) {
          FirefoxExtensionUtil.installExtension(firefoxSettings);
          return true;
        }
        return false;
      }
    }
    catch (CannotInstallExtensionException e) {
      // Every install failure in either branch ends here, is shown to the user and reported as
      // false.
      Messages.showErrorDialog(e.getMessage(), CommonBundle.getErrorTitle());
      return false;
    }
  }
}

// Stand-in for the IDE's API: finds a Firefox profile's extensions folder through profiles.ini.
package com.intellij.ide.browsers.firefox;

import com.intellij.openapi.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class FirefoxUtil {
  private FirefoxUtil() {
  }

  /**
   * The extensions folder of the settings' profile, or of the Default=1 profile when none is named;
   * null when profiles.ini, the profile or the profile's folder is missing.
   */
  @Nullable
  public static File getFirefoxExtensionsDir(FirefoxSettings settings) {
    String iniPath = settings.getProfilesIniPath();
    File ini = iniPath != null ? new File(iniPath) : getDefaultProfilesIni();
    if (!ini.isFile()) return null;
    for (Map<String, String> profile : readProfiles(ini)) {
      boolean chosen = settings.getProfile() != null ? settings.getProfile().equals(profile.get("Name")) : "1".equals(profile.get("Default"));
      String path = profile.get("Path");
      if (chosen && path != null) {
        File dir = "1".equals(profile.get("IsRelative")) ? new File(ini.getParentFile(), path) : new File(path);
        return dir.isDirectory() ? new File(dir, "extensions") : null;
      }
    }
    return null;
  }

  private static File getDefaultProfilesIni() {
    String home = System.getenv("HOME") != null ? System.getenv("HOME") : System.getProperty("user.home");
    if (SystemInfo.isWindows) {
      return new File(System.getenv("APPDATA"), "Mozilla/Firefox/profiles.ini");
    }
    if (SystemInfo.isMac) {
      return new File(home, "Library/Application Support/Firefox/profiles.ini");
    }
    return new File(home, ".mozilla/firefox/profiles.ini");
  }

  private static List<Map<String, String>> readProfiles(File ini) {
    List<Map<String, String>> profiles = new ArrayList<Map<String, String>>();
    Map<String, String> section = null;
    try {
      for (String line : Files.readAllLines(ini.toPath())) {
        line = line.trim();
        if (line.startsWith("[")) {
          section = line.startsWith("[Profile") ? new HashMap<String, String>() : null;
          if (section != null) profiles.add(section);
        }
        else if (section != null && line.indexOf('=') > 0) {
          section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
        }
      }
    }
    catch (IOException e) {
      return profiles;
    }
    return profiles;
  }
}

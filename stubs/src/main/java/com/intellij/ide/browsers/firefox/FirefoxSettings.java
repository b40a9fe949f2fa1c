// Stand-in for the IDE's API: Firefox's settings, the path of profiles.ini and the profile's name.
package com.intellij.ide.browsers.firefox;

import com.intellij.ide.browsers.BrowserSpecificSettings;

import org.jetbrains.annotations.Nullable;

public class FirefoxSettings extends BrowserSpecificSettings {
  private String myProfilesIniPath;
  private String myProfile;

  public FirefoxSettings() {
  }

  public FirefoxSettings(@Nullable String profilesIniPath, @Nullable String profile) {
    myProfilesIniPath = profilesIniPath;
    myProfile = profile;
  }

  @Nullable
  public String getProfilesIniPath() {
    return myProfilesIniPath;
  }

  public void setProfilesIniPath(String profilesIniPath) {
    myProfilesIniPath = profilesIniPath;
  }

  @Nullable
  public String getProfile() {
    return myProfile;
  }
}

// Stand-in for the IDE's API: Firefox's settings page and its profiles.ini chooser.
package com.intellij.ide.browsers.firefox;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

public class FirefoxSettingsConfigurable {
  private FirefoxSettingsConfigurable() {
  }

  /**
   * No profiles.ini filter is set on this descriptor, unlike the IDE's own.
   */
  public static FileChooserDescriptor createProfilesIniChooserDescriptor() {
    return new FileChooserDescriptor();
  }
}

// Stand-in for the IDE's API: settings of one browser; its additional command line parameters.
package com.intellij.ide.browsers;

public abstract class BrowserSpecificSettings {
  private String[] myAdditionalParameters = new String[0];

  public String[] getAdditionalParameters() {
    return myAdditionalParameters;
  }

  public void setAdditionalParameters(String... parameters) {
    myAdditionalParameters = parameters;
  }
}

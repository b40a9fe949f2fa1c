// Stand-in for the IDE's API: the product's names.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
  private static final ApplicationNamesInfo ourInstance = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return ourInstance;
  }

  public String getFullProductName() {
    return "Stand-in IDE";
  }

  public String getProductName() {
    return "IDE";
  }
}

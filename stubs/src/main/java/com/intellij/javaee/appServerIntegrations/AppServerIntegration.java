// Stand-in for the IDE's Java EE API: an application server's integration.
package com.intellij.javaee.appServerIntegrations;

public class AppServerIntegration {
  private final AppServerDeployedFileUrlProvider myDeployedFileUrlProvider;

  public AppServerIntegration(AppServerDeployedFileUrlProvider deployedFileUrlProvider) {
    myDeployedFileUrlProvider = deployedFileUrlProvider;
  }

  public AppServerDeployedFileUrlProvider getDeployedFileUrlProvider() {
    return myDeployedFileUrlProvider;
  }
}

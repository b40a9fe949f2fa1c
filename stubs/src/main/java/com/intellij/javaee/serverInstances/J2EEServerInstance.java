// Stand-in for the IDE's Java EE API: a running application server.
package com.intellij.javaee.serverInstances;

import com.intellij.javaee.appServerIntegrations.AppServerIntegration;

public class J2EEServerInstance {
  private final AppServerIntegration myIntegration;

  public J2EEServerInstance(AppServerIntegration integration) {
    myIntegration = integration;
  }

  public AppServerIntegration getIntegration() {
    return myIntegration;
  }
}

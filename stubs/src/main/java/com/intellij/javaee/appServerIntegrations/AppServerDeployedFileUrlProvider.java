// Stand-in for the IDE's Java EE API: the URL at which a server serves a deployed file.
package com.intellij.javaee.appServerIntegrations;

import com.intellij.javaee.deployment.DeploymentModel;
import com.intellij.javaee.serverInstances.J2EEServerInstance;

import org.jetbrains.annotations.Nullable;

public interface AppServerDeployedFileUrlProvider {
  @Nullable
  String getUrlForDeployedFile(J2EEServerInstance serverInstance, DeploymentModel deploymentModel, String relativePath);
}

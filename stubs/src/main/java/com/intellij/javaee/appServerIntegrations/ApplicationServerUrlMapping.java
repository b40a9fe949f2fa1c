// Stand-in for the IDE's Java EE API: one plain URL mapping, a root URL for each deployment's web
// roots, both ways.
package com.intellij.javaee.appServerIntegrations;

import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.deployment.DeploymentModel;
import com.intellij.javaee.run.configuration.CommonModel;
import com.intellij.javaee.serverInstances.J2EEServerInstance;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ApplicationServerUrlMapping implements AppServerDeployedFileUrlProvider {
  private final Map<DeploymentModel, String> myRootUrls = new HashMap<DeploymentModel, String>();

  /**
   * rootUrl ends with '/'.
   */
  public void setRootUrl(DeploymentModel deploymentModel, String rootUrl) {
    myRootUrls.put(deploymentModel, rootUrl);
  }

  @Nullable
  public String getUrlForDeployedFile(J2EEServerInstance serverInstance, DeploymentModel deploymentModel, String relativePath) {
    String rootUrl = myRootUrls.get(deploymentModel);
    return rootUrl == null ? null : rootUrl + (relativePath.startsWith("/") ? relativePath.substring(1) : relativePath);
  }

  @Nullable
  public String getUrlForDeployedFile(J2EEServerInstance serverInstance, DeploymentModel deploymentModel, WebFacet webFacet, String relativePath) {
    return getUrlForDeployedFile(serverInstance, deploymentModel, relativePath);
  }

  @Nullable
  public VirtualFile findSourceFile(J2EEServerInstance serverInstance, CommonModel runConfiguration, String url) {
    for (DeploymentModel model : runConfiguration.getDeploymentModels()) {
      String rootUrl = myRootUrls.get(model);
      if (rootUrl == null || !url.startsWith(rootUrl)) continue;
      for (WebFacet facet : JavaeeArtifactUtil.getInstance().getFacetsIncludedInArtifact(runConfiguration.getProject(), model.getArtifact(), WebFacet.ID)) {
        for (WebRoot webRoot : facet.getWebRoots()) {
          VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(webRoot.getFile().getUrl() + "/" + url.substring(rootUrl.length()));
          if (file != null) return file;
        }
      }
    }
    return null;
  }
}

// Stand-in for the IDE's Java EE API: which deployment of a run holds a facet.
package com.intellij.j2ee.openapi.ex;

import com.intellij.javaee.deployment.DeploymentModel;
import com.intellij.javaee.run.configuration.CommonModel;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public class DeploymentManagerEx {
  public DeploymentManagerEx(Project project) {
  }

  public static DeploymentManagerEx getInstanceEx(Project project) {
    return project.getComponent(DeploymentManagerEx.class);
  }

  @Nullable
  public DeploymentModel getModelForFacet(CommonModel runConfiguration, WebFacet facet) {
    for (DeploymentModel model : runConfiguration.getDeploymentModels()) {
      if (model.getArtifact() != null && model.getArtifact().getFacets().contains(facet)) {
        return model;
      }
    }
    return null;
  }
}

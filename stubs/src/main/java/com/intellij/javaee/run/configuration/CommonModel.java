// Stand-in for the IDE's Java EE API: an application server run, its project and deployments.
package com.intellij.javaee.run.configuration;

import com.intellij.javaee.deployment.DeploymentModel;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

public class CommonModel {
  private final String myName;
  private final Project myProject;
  private final List<DeploymentModel> myDeploymentModels;

  public CommonModel(String name, Project project, DeploymentModel... deploymentModels) {
    myName = name;
    myProject = project;
    myDeploymentModels = Arrays.asList(deploymentModels);
  }

  public String getName() {
    return myName;
  }

  public Project getProject() {
    return myProject;
  }

  public List<DeploymentModel> getDeploymentModels() {
    return myDeploymentModels;
  }
}

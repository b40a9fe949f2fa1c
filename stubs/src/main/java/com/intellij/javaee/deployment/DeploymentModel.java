// Stand-in for the IDE's Java EE API: an artifact deployed by a run.
package com.intellij.javaee.deployment;

import com.intellij.packaging.artifacts.Artifact;

import org.jetbrains.annotations.Nullable;

public class DeploymentModel {
  private final Artifact myArtifact;

  public DeploymentModel(@Nullable Artifact artifact) {
    myArtifact = artifact;
  }

  @Nullable
  public Artifact getArtifact() {
    return myArtifact;
  }
}

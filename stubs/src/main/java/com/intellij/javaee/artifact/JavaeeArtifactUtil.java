// Stand-in for the IDE's Java EE API: the facets an artifact includes.
package com.intellij.javaee.artifact;

import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.Artifact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JavaeeArtifactUtil {
  private static final JavaeeArtifactUtil ourInstance = new JavaeeArtifactUtil();

  public static JavaeeArtifactUtil getInstance() {
    return ourInstance;
  }

  public <F> Collection<F> getFacetsIncludedInArtifact(Project project, Artifact artifact, FacetTypeId<F> typeId) {
    List<F> facets = new ArrayList<F>();
    for (Object facet : artifact.getFacets()) {
      if (typeId.getFacetClass().isInstance(facet)) {
        facets.add(typeId.getFacetClass().cast(facet));
      }
    }
    return facets;
  }
}

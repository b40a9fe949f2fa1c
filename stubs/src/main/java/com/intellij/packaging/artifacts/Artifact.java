// Stand-in for the IDE's API: a build artifact and the web facets it includes.
package com.intellij.packaging.artifacts;

import com.intellij.javaee.web.facet.WebFacet;

import java.util.Arrays;
import java.util.List;

public class Artifact {
  private final List<WebFacet> myFacets;

  public Artifact(WebFacet... facets) {
    myFacets = Arrays.asList(facets);
  }

  public List<WebFacet> getFacets() {
    return myFacets;
  }
}

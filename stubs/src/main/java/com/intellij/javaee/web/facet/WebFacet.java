// Stand-in for the IDE's Java EE API: a web facet of a project and its web roots.
package com.intellij.javaee.web.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.WebUtil;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

public class WebFacet {
  public static final FacetTypeId<WebFacet> ID = new FacetTypeId<WebFacet>(WebFacet.class);
  private final List<WebRoot> myWebRoots;

  public WebFacet(Project project, WebRoot... webRoots) {
    myWebRoots = Arrays.asList(webRoots);
    WebUtil.getWebFacets(project).add(this);
  }

  public List<WebRoot> getWebRoots() {
    return myWebRoots;
  }
}

// Stand-in for the IDE's Java EE API: finds the web facet of a file.
package com.intellij.javaee.web;

import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class WebUtil {
  private static final Map<Project, List<WebFacet>> ourFacets = new WeakHashMap<Project, List<WebFacet>>();

  private WebUtil() {
  }

  public static synchronized List<WebFacet> getWebFacets(Project project) {
    return ourFacets.computeIfAbsent(project, p -> new CopyOnWriteArrayList<WebFacet>());
  }

  /**
   * The facet whose web root holds the file.
   */
  @Nullable
  public static WebFacet getWebFacet(VirtualFile file, Project project) {
    for (WebFacet facet : getWebFacets(project)) {
      for (WebRoot webRoot : facet.getWebRoots()) {
        if (file.getPath().startsWith(webRoot.getFile().getPath() + "/")) return facet;
      }
    }
    return null;
  }
}

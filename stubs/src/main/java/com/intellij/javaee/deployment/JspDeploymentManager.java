// Stand-in for the IDE's Java EE API: where a web file goes in its deployment.
package com.intellij.javaee.deployment;

import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

public class JspDeploymentManager {
  private static final JspDeploymentManager ourInstance = new JspDeploymentManager();

  public static JspDeploymentManager getInstance() {
    return ourInstance;
  }

  /**
   * The file's path under its facet's web root, such as "/js/a.js"; null when it is outside.
   */
  @Nullable
  public String computeRelativeTargetPath(PsiFile file, WebFacet webFacet) {
    String path = file.getVirtualFile().getPath();
    for (WebRoot webRoot : webFacet.getWebRoots()) {
      String rootPath = webRoot.getFile().getPath();
      if (path.startsWith(rootPath + "/")) {
        return path.substring(rootPath.length());
      }
    }
    return null;
  }
}

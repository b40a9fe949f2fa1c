/*
 * Connects the JavaScript debugger's URLs to project files for a Java EE run configuration
 * deployed on an application server. The constructor keeps the server's URL provider only when it
 * is an ApplicationServerUrlMapping. Without it, findFile resolves URLs through the virtual file
 * system alone, isDebuggable accepts only HTTP files, and getRemoteUrl returns the file's own URL.
 * With it, findFile maps a served URL back to a source file, and getRemoteUrl maps a deployed
 * web-facet file forward to its server URL.
 */
package com.intellij.javascript.debugger.javaee;

import com.intellij.j2ee.openapi.ex.DeploymentManagerEx;
import com.intellij.javaee.appServerIntegrations.AppServerDeployedFileUrlProvider;
import com.intellij.javaee.appServerIntegrations.ApplicationServerUrlMapping;
import com.intellij.javaee.deployment.DeploymentModel;
import com.intellij.javaee.deployment.JspDeploymentManager;
import com.intellij.javaee.run.configuration.CommonModel;
import com.intellij.javaee.serverInstances.J2EEServerInstance;
import com.intellij.javaee.web.WebUtil;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JsFileUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.impl.http.HttpVirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class JavaEEDebuggableFileFinder extends DebuggableFileFinder {
  private final CommonModel myRunConfiguration;
  private final J2EEServerInstance myServerInstance;
  private final ApplicationServerUrlMapping myUrlMapping;
  private final Project myProject;

  public JavaEEDebuggableFileFinder(CommonModel runConfiguration, J2EEServerInstance serverInstance) {
    myRunConfiguration = runConfiguration;
    myServerInstance = serverInstance;
    final AppServerDeployedFileUrlProvider urlProvider = myServerInstance.getIntegration().getDeployedFileUrlProvider();
    // The mapping stays null when the server integration's provider does not implement
    // ApplicationServerUrlMapping, and every method checks for null before using it.
    myUrlMapping = urlProvider instanceof ApplicationServerUrlMapping ? (ApplicationServerUrlMapping)urlProvider : null;
    myProject = myRunConfiguration.getProject();
  }

  @Override
  public VirtualFile findFile(@NotNull String url) {
    if (myUrlMapping != null) {
      VirtualFile sourceFile = myUrlMapping.findSourceFile(myServerInstance, myRunConfiguration, url);
      // A mapped source that is neither HTML nor JavaScript is ignored, so control falls through
      // to resolving the URL directly.
      if (sourceFile != null && JsFileUtil.isHtmlOrJavaScript(sourceFile)) {
        return sourceFile;
      }
    }

    return VirtualFileManager.getInstance().findFileByUrl(url);
  }

  @Override
  public boolean isDebuggable(@NotNull VirtualFile file) {
    // Files fetched over HTTP are accepted before the mapping check, so they are debuggable even
    // when the server offers no URL mapping.
    if (file instanceof HttpVirtualFile) {
      return true;
    }
    if (myUrlMapping == null) {
      return false;
    }
    final WebFacet webFacet = WebUtil.getWebFacet(file, myProject);
    if (webFacet == null) {
      return false;
    }

    // A local file counts as debuggable only if its web facet has a deployment model in this run
    // configuration.
    DeploymentModel model = DeploymentManagerEx.getInstanceEx(myProject).getModelForFacet(myRunConfiguration, webFacet);
    return model != null;
  }

  @Override
  @NotNull
  public String getRemoteUrl(@NotNull VirtualFile file) {
    // If any step below yields null (no facet, deployment model, PSI file, relative path or mapped
    // URL), control falls back to the file's own URL.
    if (!(file instanceof HttpVirtualFile) && myUrlMapping != null) {
      final WebFacet webFacet = WebUtil.getWebFacet(file, myProject);
      if (webFacet != null) {
        DeploymentModel model = DeploymentManagerEx.getInstanceEx(myProject).getModelForFacet(myRunConfiguration, webFacet);

        final PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
        if (model != null && psiFile != null) {
          // The file's path inside the deployed web facet, which the server mapping then turns
          // into an absolute URL.
          final String relativePath = JspDeploymentManager.getInstance().computeRelativeTargetPath(psiFile, webFacet);
          if (relativePath != null) {
            final String url = myUrlMapping.getUrlForDeployedFile(myServerInstance, model, webFacet, relativePath);
            if (url != null) {
              return url;
            }
          }
        }
      }
    }
    return file.getUrl();
  }
}

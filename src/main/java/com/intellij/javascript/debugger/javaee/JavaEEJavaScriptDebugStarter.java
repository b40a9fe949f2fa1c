/*
 * Starts a remote JavaScript debug session for a page served by a Java EE run configuration.
 * startJavaScripDebugger defers the work with invokeLater, and the deferred code returns early if
 * the project has been disposed by then. It reuses a JavaScript debug run configuration whose file
 * URL equals the page URL. Otherwise it creates and registers one, then executes the configuration
 * with the debug executor. A new configuration receives mappings from each local web root to the
 * URL the server reports for its web facet's root, which lets local files be matched to served
 * URLs.
 */
package com.intellij.javascript.debugger.javaee;

import com.intellij.execution.ExecutionUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.DataManager;
import com.intellij.javaee.appServerIntegrations.AppServerDeployedFileUrlProvider;
import com.intellij.javaee.appServerIntegrations.ApplicationServerUrlMapping;
import com.intellij.javaee.artifact.JavaeeArtifactUtil;
import com.intellij.javaee.deployment.DeploymentModel;
import com.intellij.javaee.run.configuration.CommonModel;
import com.intellij.javaee.run.configuration.JavaScriptDebuggerStarter;
import com.intellij.javaee.serverInstances.J2EEServerInstance;
import com.intellij.javaee.web.WebRoot;
import com.intellij.javaee.web.facet.WebFacet;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.packaging.artifacts.Artifact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaEEJavaScriptDebugStarter extends JavaScriptDebuggerStarter {


  public void startJavaScripDebugger(@NotNull @NonNls final String url,
                                     @NotNull final CommonModel runConfiguration,
                                     @NotNull final ProcessHandler processHandler,
                                     @NotNull final J2EEServerInstance serverInstance) {
    // The debugger is started later on the application's event queue, and the project may be
    // closed by then, which is why the deferred code checks isDisposed first.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        doStartJavaScriptDebugger(url, runConfiguration, serverInstance);
      }
    });
  }

  private static void doStartJavaScriptDebugger(String url, CommonModel runConfiguration, J2EEServerInstance serverInstance) {
    final Project project = runConfiguration.getProject();
    if (project.isDisposed()) {
      return;
    }
    // Reusing a configuration matched by URL means repeated launches for the same page do not add
    // a new run configuration each time.
    RunnerAndConfigurationSettingsImpl runSettings = findExistingConfiguration(url, project);
    if (runSettings == null) {
      runSettings = createRunConfiguration(url, runConfiguration, serverInstance, project);
    }
    DataContext dataContext = DataManager.getInstance().getDataContext();
    ExecutionUtil.executeConfiguration(project, runSettings, DefaultDebugExecutor.getDebugExecutorInstance(), dataContext);
  }

  private static RunnerAndConfigurationSettingsImpl createRunConfiguration(String url,
                                                                           CommonModel runConfiguration,
                                                                           J2EEServerInstance serverInstance,
                                                                           Project project) {
    // For example, a run configuration named "Local Server" yields a JavaScript debug
    // configuration named "Local Server JavaScript".
    String name = runConfiguration.getName() + " JavaScript";
    final ConfigurationFactory factory = JavascriptDebugConfigurationType.getTypeInstance().getRemoteFactory();
    final RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    // The cast to RemoteJavaScriptDebugConfiguration relies on the remote factory from
    // JavascriptDebugConfigurationType producing that configuration class.
    final RunnerAndConfigurationSettingsImpl runSettings = (RunnerAndConfigurationSettingsImpl)runManager.createConfiguration(name, factory);
    final RemoteJavaScriptDebugConfiguration.JSRemoteDebuggerConfigurationSettings remoteConfiguration = ((RemoteJavaScriptDebugConfiguration)runSettings.getConfiguration()).getSettings();
    remoteConfiguration.setFileUrl(url);
    final List<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean> mappings = new ArrayList<RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean>();
    final Map<VirtualFile, String> webRootUrls = getWebRootMappings(runConfiguration, serverInstance, project);

    for(Map.Entry<VirtualFile, String> entry:webRootUrls.entrySet()) {
      // Each mapping pairs the absolute local path of a web root with the server URL of the root
      // of the facet that owns it.
      mappings.add(new RemoteJavaScriptDebugConfiguration.RemoteUrlMappingBean(entry.getKey().getPath(), entry.getValue()));
    }
    remoteConfiguration.setMappings(mappings);
    runManager.addConfiguration(runSettings, false);
    return runSettings;
  }

  /**
   * Builds a map from each web root file to its facet's root URL. It covers every web facet
   * included in the artifact of each deployment model of the run configuration.
   */
  private static Map<VirtualFile, String> getWebRootMappings(CommonModel runConfiguration, J2EEServerInstance serverInstance, Project project) {
    final AppServerDeployedFileUrlProvider urlProvider = serverInstance.getIntegration().getDeployedFileUrlProvider();
    Map<VirtualFile,String> webRootUrls = new HashMap<VirtualFile,String>();
    for (DeploymentModel deploymentModel : runConfiguration.getDeploymentModels()) {
      Artifact artifact = deploymentModel.getArtifact();
      // Deployment models without an artifact contribute no mappings.
      if (artifact == null) {
        continue;
      }
      Collection<WebFacet> webFacets = JavaeeArtifactUtil.getInstance().getFacetsIncludedInArtifact(project, artifact, WebFacet.ID);
      for (WebFacet webFacet : webFacets) {
        String webRootUrl;
        // The URL-mapping variant also receives the facet, so each facet can get its own root URL.
        // The plain provider sees only the deployment model, so all facets in one artifact receive
        // the same URL.
        if (urlProvider instanceof ApplicationServerUrlMapping) {
          webRootUrl = ((ApplicationServerUrlMapping)urlProvider).getUrlForDeployedFile(serverInstance, deploymentModel, webFacet, "/");
        }
        else {
          webRootUrl = urlProvider.getUrlForDeployedFile(serverInstance, deploymentModel, "/");
        }
        // Facets for which the server reports no root URL are skipped, so their web roots stay
        // unmapped.
        if (webRootUrl != null) {
          for (WebRoot webRoot : webFacet.getWebRoots()) {
            VirtualFile rootFile = webRoot.getFile();
            if (rootFile != null) {
              // Keys are root files, so a web root that occurs in several facets or artifacts
              // keeps the URL from the last one processed.
              webRootUrls.put(rootFile, webRootUrl);
            }
          }
        }
      }
    }
    return webRootUrls;
  }


  /**
   * Returns null when no JavaScript debug configuration has exactly this file URL, so the caller
   * creates a new one.
   */
  @Nullable
  private static RunnerAndConfigurationSettingsImpl findExistingConfiguration(String url, Project project) {
      final RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
      for (RunnerAndConfigurationSettingsImpl settings : runManager.getConfigurationSettings(
              JavascriptDebugConfigurationType.getTypeInstance())) {
        RunConfiguration configuration = settings.getConfiguration();
      if (configuration instanceof RemoteJavaScriptDebugConfiguration) {
        // Calling equals on the non-null url means a configuration with no file URL simply fails
        // to match.
        if (url.equals(((RemoteJavaScriptDebugConfiguration)configuration).getSettings().getFileUrl())) {
          return settings;
        }
      }
    }
    return null;
  }
}

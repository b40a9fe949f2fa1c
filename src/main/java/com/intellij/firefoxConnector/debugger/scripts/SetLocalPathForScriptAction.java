/*
 * A context action that opens a dialog mapping the selected node's URL, with parameters trimmed,
 * to a local path, and tells the dialog whether the node is a file or a folder. It applies only
 * when the session's run profile is a remote JavaScript debug configuration. Otherwise it is
 * disabled, and in popup menus also hidden.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.javascript.debugger.execution.RemoteDebuggingFileFinder;
import com.intellij.javascript.debugger.execution.RemoteJavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.impl.RemoteUrlMappingHelper;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class SetLocalPathForScriptAction extends ScriptTreeActionBase {
  public SetLocalPathForScriptAction(ScriptsTreeComponent treeComponent) {
    super(treeComponent, "Specify Local Path...");
  }

  @Override
  public void update(final AnActionEvent e) {
    // The base selection check runs first, and this method can only switch enabling off, never
    // back on.
    super.update(e);
    RunProfile runProfile = myTreeComponent.getScriptManager().getDebugProcess().getSession().getRunProfile();
    if (!(runProfile instanceof RemoteJavaScriptDebugConfiguration)) {
      e.getPresentation().setEnabled(false);
      // in popup menus the inapplicable action is hidden, not just disabled
      if (ActionPlaces.isPopupPlace(e.getPlace())) {
        e.getPresentation().setVisible(false);
      }
    }
  }

  @Override
  protected void perform(@NotNull final FileNode node) {
    RemoteUrlMappingHelper mappingHelper = myTreeComponent.getScriptManager().getDebugProcess().getRemoteUrlMappingHelper();
    FileInfo fileInfo = node.getFileInfo();
    String url = RemoteDebuggingFileFinder.trimUrlParameters(fileInfo.getUrl());
    // A folder node passes false, so the dialog maps a directory prefix rather than a single file.
    mappingHelper.showSetLocalPathDialog(url, fileInfo.isFile());
  }
}

package com.intellij.firefoxConnector.reloading;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ReloadInFirefoxAction extends AnAction {
  @Override
  public void update(AnActionEvent event) {
    // Shown and enabled only for HTML or XHTML files in the local file system.
    VirtualFile file = event.getData(PlatformDataKeys.VIRTUAL_FILE);
    boolean visible = false;
    if (file != null && file.isInLocalFileSystem()) {
      FileType fileType = file.getFileType();
      visible = fileType == StdFileTypes.HTML || fileType == StdFileTypes.XHTML;
    }
    event.getPresentation().setVisible(visible);
    event.getPresentation().setEnabled(visible);
  }

  @Override
  public void actionPerformed(AnActionEvent event) {
    // The file type is not checked again here. This relies on update() having disabled the action.
    VirtualFile file = event.getData(PlatformDataKeys.VIRTUAL_FILE);
    if (file != null) {
      FirefoxReloadingService.getInstance().reload(file, event.getData(PlatformDataKeys.PROJECT));
    }
  }
}

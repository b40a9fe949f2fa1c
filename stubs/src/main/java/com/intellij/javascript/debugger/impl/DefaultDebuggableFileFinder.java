// Stand-in for the IDE's API: a file's URL is its URL in the browser.
package com.intellij.javascript.debugger.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;

public class DefaultDebuggableFileFinder extends DebuggableFileFinder {
  public VirtualFile findFile(@NotNull String url) {
    return VirtualFileManager.getInstance().findFileByUrl(url);
  }

  public boolean isDebuggable(@NotNull VirtualFile file) {
    return true;
  }

  @NotNull
  public String getRemoteUrl(@NotNull VirtualFile file) {
    return file.getUrl();
  }
}

// Stand-in for the IDE's API: maps the browser's URLs to the IDE's files and back.
package com.intellij.javascript.debugger.impl;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DebuggableFileFinder {
  @Nullable
  public abstract VirtualFile findFile(@NotNull String url);

  public abstract boolean isDebuggable(@NotNull VirtualFile file);

  @NotNull
  public abstract String getRemoteUrl(@NotNull VirtualFile file);
}

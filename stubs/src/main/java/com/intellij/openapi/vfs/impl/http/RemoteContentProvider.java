// Stand-in for the IDE's API: a source of HTTP files' content.
package com.intellij.openapi.vfs.impl.http;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteContentProvider {
  public interface DownloadingCallback {
    void setProgressText(@NotNull String text, boolean indeterminate);

    void finished(@Nullable FileType fileType);
  }

  public abstract boolean canProvideContent(@NotNull String url);

  public abstract void saveContent(String url, @NotNull File targetFile, @NotNull DownloadingCallback callback);

  public abstract boolean isUpToDate(@NotNull String url, @NotNull VirtualFile local);
}

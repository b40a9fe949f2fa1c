// Stand-in for the IDE's API: a file of the IDE's virtual file system, its contents in a local file.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class VirtualFile {
  private final String myUrl;
  protected final File myFile;

  public VirtualFile(String url, File file) {
    myUrl = url;
    myFile = file;
  }

  public String getUrl() {
    return myUrl;
  }

  public String getPath() {
    return VirtualFileManager.extractPath(myUrl);
  }

  public String getName() {
    String path = getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public FileType getFileType() {
    String name = getName();
    return FileType.findByExtension(name.substring(name.lastIndexOf('.') + 1));
  }

  public boolean isInLocalFileSystem() {
    return true;
  }

  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myFile.toPath());
  }

  /**
   * Local contents are read from disk each time, so there is nothing to refresh.
   */
  public void refresh(boolean asynchronous, boolean recursive) {
  }

  public String toString() {
    return myUrl;
  }
}

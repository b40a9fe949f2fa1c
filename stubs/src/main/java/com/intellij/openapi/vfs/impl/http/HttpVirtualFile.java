// Stand-in for the IDE's API: a file of the HTTP file system; its content is fetched from the
// provider that can provide it, and fetched again on refresh when the provider says it is out of date.
package com.intellij.openapi.vfs.impl.http;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class HttpVirtualFile extends VirtualFile {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.vfs.impl.http.HttpVirtualFile");
  private static final long TIMEOUT = 10000;
  private FileType myFileType;
  private boolean myFetched;

  HttpVirtualFile(String url) {
    super(url, createTempFile());
  }

  private static File createTempFile() {
    try {
      File file = File.createTempFile("http", ".tmp");
      file.deleteOnExit();
      return file;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  public synchronized FileType getFileType() {
    return myFileType != null ? myFileType : super.getFileType();
  }

  public byte[] contentsToByteArray() throws IOException {
    synchronized (this) {
      if (!myFetched) fetch();
      if (!myFetched) throw new IOException("no content for " + getUrl());
    }
    return super.contentsToByteArray();
  }

  public synchronized void refresh(boolean asynchronous, boolean recursive) {
    RemoteContentProvider provider = HttpFileSystemImpl.getInstance().findProvider(getUrl());
    if (myFetched && provider != null && !provider.isUpToDate(getUrl(), this)) {
      fetch();
    }
  }

  private synchronized void fetch() {
    RemoteContentProvider provider = HttpFileSystemImpl.getInstance().findProvider(getUrl());
    if (provider == null) {
      LOG.info("no content provider for " + getUrl());
      return;
    }
    myFetched = false;
    provider.saveContent(getUrl(), myFile, new RemoteContentProvider.DownloadingCallback() {
      public void setProgressText(String text, boolean indeterminate) {
        LOG.debug(text);
      }

      public void finished(FileType fileType) {
        synchronized (HttpVirtualFile.this) {
          myFileType = fileType;
          myFetched = true;
          HttpVirtualFile.this.notifyAll();
        }
      }
    });
    long end = System.currentTimeMillis() + TIMEOUT;
    while (!myFetched && System.currentTimeMillis() < end) {
      try {
        wait(100);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }
}

// Stand-in for the IDE's API: the HTTP file system.
package com.intellij.openapi.vfs.ex.http;

import com.intellij.openapi.vfs.impl.http.HttpFileSystemImpl;

public abstract class HttpFileSystem {
  public static HttpFileSystem getInstance() {
    return HttpFileSystemImpl.getInstance();
  }
}

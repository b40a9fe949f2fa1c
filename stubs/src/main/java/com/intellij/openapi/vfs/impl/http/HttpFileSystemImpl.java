// Stand-in for the IDE's HTTP file system: one HttpVirtualFile per URL, its content from a
// registered provider that can provide it; a provider leaves with its Disposable.
package com.intellij.openapi.vfs.impl.http;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.ex.http.HttpFileSystem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class HttpFileSystemImpl extends HttpFileSystem {
  private static final HttpFileSystemImpl ourInstance = new HttpFileSystemImpl();
  private final List<RemoteContentProvider> myProviders = new CopyOnWriteArrayList<RemoteContentProvider>();
  private final Map<String, HttpVirtualFile> myFiles = new ConcurrentHashMap<String, HttpVirtualFile>();

  public static HttpFileSystemImpl getInstance() {
    return ourInstance;
  }

  public void addRemoteContentProvider(final RemoteContentProvider provider, Disposable parentDisposable) {
    myProviders.add(provider);
    Disposer.register(parentDisposable, () -> myProviders.remove(provider));
  }

  @Nullable
  RemoteContentProvider findProvider(String url) {
    for (RemoteContentProvider provider : myProviders) {
      if (provider.canProvideContent(url)) return provider;
    }
    return null;
  }

  public HttpVirtualFile findFileByUrl(String url) {
    return myFiles.computeIfAbsent(url, HttpVirtualFile::new);
  }
}

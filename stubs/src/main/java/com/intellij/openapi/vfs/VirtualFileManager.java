// Stand-in for the IDE's API: URLs of the virtual file system; file: URLs give local files and
// http: URLs files of the HTTP file system, one VirtualFile per URL.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.impl.http.HttpFileSystemImpl;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class VirtualFileManager {
  private static final VirtualFileManager ourInstance = new VirtualFileManager();
  private final Map<String, VirtualFile> myLocalFiles = new ConcurrentHashMap<String, VirtualFile>();

  public static VirtualFileManager getInstance() {
    return ourInstance;
  }

  @Nullable
  public static String extractProtocol(String url) {
    int i = url.indexOf("://");
    return i == -1 ? null : url.substring(0, i);
  }

  public static String extractPath(String url) {
    int i = url.indexOf("://");
    return i == -1 ? url : url.substring(i + 3);
  }

  @Nullable
  public VirtualFile findFileByUrl(String url) {
    String protocol = extractProtocol(url);
    if ("http".equals(protocol) || "https".equals(protocol)) {
      return HttpFileSystemImpl.getInstance().findFileByUrl(url);
    }
    if (!"file".equals(protocol)) return null;
    File file = new File(extractPath(url)).getAbsoluteFile();
    if (!file.exists()) return null;
    final String fileUrl = "file://" + FileUtil.toSystemIndependentName(file.getPath());
    return myLocalFiles.computeIfAbsent(fileUrl, u -> new VirtualFile(u, file));
  }
}

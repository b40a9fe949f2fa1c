/*
 * Keeps one node of a tree built from script URLs: its URL segment name, the URL prefix up to and
 * including that segment, the scripts loaded from it keyed by integer tag, and its child nodes
 * keyed by name. Every access to the mutable state goes through one lock per node, so response
 * handlers that add or remove scripts and the tree UI that reads children can run on different
 * threads. A node becomes a file once any script is added to it.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntObjectHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileInfo {
  private final Object myLock = new Object();
  private final String myName;
  private final String myUrl;
  private boolean myFile;
  @Nullable private TIntObjectHashMap<ScriptInfo> myScripts;
  @Nullable private Map<String, FileInfo> myChildren;

  FileInfo(@NotNull String name, @NotNull String url) {
    myName = name;
    myUrl = url;
  }

  public void addScript(ScriptInfo scriptInfo) {
    synchronized (myLock) {
      int tag = scriptInfo.getTag();
      if (myScripts == null) {
        myScripts = new TIntObjectHashMap<ScriptInfo>();
      }
      myScripts.put(tag, scriptInfo);
      // The file flag is never cleared, so a node stays a file after all its scripts are removed;
      // isUnloaded relies on this.
      myFile = true;
    }
  }

  @Nullable
  public FileInfo findChild(@NotNull String name) {
    synchronized (myLock) {
      return myChildren != null ? myChildren.get(name) : null;
    }
  }

  @NotNull
  public FileInfo findOrAddChild(final String childName, String childUrl) {
    synchronized (myLock) {
      if (myChildren == null) {
        myChildren = new HashMap<String, FileInfo>();
      }
      FileInfo info = myChildren.get(childName);
      if (info == null) {
        // The URL is fixed by the first call for a name; later calls with the same name return the
        // existing node and ignore childUrl.
        info = new FileInfo(childName, childUrl);
        myChildren.put(childName, info);
      }
      return info;
    }
  }

  @NotNull
  public String getUrl() {
    return myUrl;
  }

  public void removeScript(final int tag) {
    synchronized (myLock) {
      if (myScripts != null) {
        myScripts.remove(tag);
      }
    }
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public boolean hasChildren() {
    synchronized (myLock) {
      return myChildren != null && !myChildren.isEmpty();
    }
  }

  public void removeChild(FileInfo info) {
    synchronized (myLock) {
      if (myChildren != null) {
        myChildren.remove(info.myName);
      }
    }
  }

  public Collection<FileInfo> getChildren() {
    synchronized (myLock) {
      if (myChildren == null) {
        return Collections.emptyList();
      }
      // The map's values view is returned rather than a copy, so it reflects later additions and
      // removals.
      return myChildren.values();
    }
  }

  @Nullable
  public FileInfo getSingleChild() {
    synchronized (myLock) {
      Map<String, FileInfo> children = myChildren;
      // A file node, or one with zero or several children, yields null, which ends the chain
      // collapsing in FileNode.
      if (isFile() || children == null || children.size() != 1) {
        return null;
      }
      return ContainerUtil.getFirstItem(children.values(), null);
    }
  }

  public boolean isFile() {
    synchronized (myLock) {
      return myFile;
    }
  }

  public boolean isUnloaded() {
    synchronized (myLock) {
      // True only for a node that once held scripts and now holds none; a folder that never held a
      // script is not unloaded.
      return myFile && (myScripts == null || myScripts.isEmpty());
    }
  }
}

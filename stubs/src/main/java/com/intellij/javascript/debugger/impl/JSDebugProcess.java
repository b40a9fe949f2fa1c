// Stand-in for the IDE's API: the base of JavaScript debug processes.
package com.intellij.javascript.debugger.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;

public abstract class JSDebugProcess extends XDebugProcess implements Disposable {
  protected final DebuggableFileFinder myFinder;
  private final RemoteUrlMappingHelper myRemoteUrlMappingHelper = new RemoteUrlMappingHelper();

  protected JSDebugProcess(@NotNull XDebugSession session, @NotNull DebuggableFileFinder finder) {
    super(session);
    myFinder = finder;
  }

  public DebuggableFileFinder getFinder() {
    return myFinder;
  }

  public boolean isDebuggable(@NotNull VirtualFile file) {
    return myFinder.isDebuggable(file);
  }

  public RemoteUrlMappingHelper getRemoteUrlMappingHelper() {
    return myRemoteUrlMappingHelper;
  }

  public void onViewSettingsChanged() {
    getSession().rebuildViews();
  }

  public abstract void onSteppingFiltersChanged();

  public void dispose() {
  }
}

// Stand-in for the IDE's API: a browser's JavaScript debug engine, as the IDE drives it.
package com.intellij.javascript.debugger.engine;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSDebugEngine<C> {
  private final String myId;

  protected JSDebugEngine(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public abstract C openConnection() throws ExecutionException;

  public abstract JSDebugProcess createDebugProcess(@NotNull XDebugSession session, @NotNull DebuggableFileFinder fileFinder,
                                                    C connection, @Nullable VirtualFile file);

  public abstract String getBrowserName();

  public abstract boolean prepareDebugger(Project project);

  public abstract void checkCanRun() throws ExecutionException;
}

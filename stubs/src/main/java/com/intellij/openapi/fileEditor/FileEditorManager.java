// Stand-in for the IDE's API: a project's editors; opening a file prints it and keeps it.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileEditorManager {
  private final List<VirtualFile> myOpenFiles = new CopyOnWriteArrayList<VirtualFile>();

  public FileEditorManager(Project project) {
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getComponent(FileEditorManager.class);
  }

  public void openFile(VirtualFile file, boolean focusEditor) {
    // Reopening duplicates the entry; IntelliJ keeps one.
    myOpenFiles.add(file);
    System.out.println("Editor opens " + file.getUrl());
  }

  public VirtualFile[] getOpenFiles() {
    return myOpenFiles.toArray(new VirtualFile[0]);
  }
}

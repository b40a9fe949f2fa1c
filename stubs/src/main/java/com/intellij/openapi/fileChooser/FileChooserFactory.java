// Stand-in for the IDE's API: creates file choosers; here a chooser prints what it asks and
// chooses the files set by setChosenFiles (none unless set).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserFactory {
  private static final FileChooserFactory ourInstance = new FileChooserFactory();
  private volatile VirtualFile[] myChosenFiles = new VirtualFile[0];

  public static FileChooserFactory getInstance() {
    return ourInstance;
  }

  public void setChosenFiles(VirtualFile... files) {
    myChosenFiles = files;
  }

  public FileChooserDialog createFileChooser(final FileChooserDescriptor descriptor, Project project) {
    return (toSelect, p) -> {
      System.out.println("File chooser \"" + descriptor.getTitle() + "\": " + descriptor.getDescription());
      return myChosenFiles;
    };
  }
}

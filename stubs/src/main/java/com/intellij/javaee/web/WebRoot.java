// Stand-in for the IDE's Java EE API: a folder of a web facet.
package com.intellij.javaee.web;

import com.intellij.openapi.vfs.VirtualFile;

public class WebRoot {
  private final VirtualFile myFile;

  public WebRoot(VirtualFile file) {
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }
}

// Stand-in for the IDE's API: what a file chooser asks for.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private String myTitle;
  private String myDescription;

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }
}

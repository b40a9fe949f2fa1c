// Stand-in for the IDE's API: common file chooser descriptors.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {
  }

  public static FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor();
  }
}

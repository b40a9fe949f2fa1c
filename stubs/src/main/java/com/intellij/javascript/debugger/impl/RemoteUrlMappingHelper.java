// Stand-in for the IDE's API: asks the user for local paths of remote URLs; here it keeps what it
// is asked, and tells that a file can't be debugged with a notification.
package com.intellij.javascript.debugger.impl;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteUrlMappingHelper {
  private final List<String> myRequests = new CopyOnWriteArrayList<String>();

  public void showSetLocalPathDialog(String url, boolean isFile) {
    myRequests.add(url + (isFile ? " (file)" : " (folder)"));
  }

  public List<String> getRequests() {
    return myRequests;
  }

  public void fireNondebuggableFileNotification(VirtualFile file) {
    Notifications.Bus.notify(new Notification("JavaScript Debugger", "Cannot debug " + file.getName(),
                                              "Specify the remote URL of " + file.getUrl(), NotificationType.WARNING));
  }
}

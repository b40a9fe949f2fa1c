// Stand-in for the IDE's API: the kind of a notification.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}

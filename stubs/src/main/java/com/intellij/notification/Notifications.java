// Stand-in for the IDE's API: shows notifications; here they are printed.
package com.intellij.notification;

public interface Notifications {
  class Bus {
    private Bus() {
    }

    public static void notify(Notification notification) {
      System.out.println("Notification: " + notification);
    }
  }
}

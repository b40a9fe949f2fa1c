// Stand-in for the IDE's API: the application, with the members the plug-in calls.
package com.intellij.openapi.application;

import java.util.concurrent.Future;

public interface Application {
  Future<?> executeOnPooledThread(Runnable action);

  void invokeLater(Runnable runnable);

  void assertIsDispatchThread();

  void runReadAction(Runnable action);

  void runWriteAction(Runnable action);
}

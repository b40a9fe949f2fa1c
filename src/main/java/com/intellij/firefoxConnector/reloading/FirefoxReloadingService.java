/*
 * Application-level service API. getInstance returns the implementation registered with the
 * service manager. reload is given a file and an optional project, and closeConnection ends the
 * implementation's connection.
 */
package com.intellij.firefoxConnector.reloading;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FirefoxReloadingService {
  public static FirefoxReloadingService getInstance() {
    return ServiceManager.getService(FirefoxReloadingService.class);
  }

  public abstract void reload(@NotNull VirtualFile file, @Nullable Project project);

  public abstract void closeConnection();
}

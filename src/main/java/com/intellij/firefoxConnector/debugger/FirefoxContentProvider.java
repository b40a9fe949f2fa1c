/*
 * Supplies the content of the page currently shown in Firefox to the HTTP virtual file system. It
 * can only supply the current location, and it gets that content by asking the connected browser
 * to write it to a local file. A location-changed handler registered in the constructor updates
 * the current URL and clears the saved URL. saveContent records the URL once Firefox replies, and
 * isUpToDate compares against that record. Both strings are read and written under one lock.
 */
package com.intellij.firefoxConnector.debugger;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.responses.LocationChangedResponse;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.SavingContentResponse;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.http.RemoteContentProvider;
import com.intellij.openapi.vfs.impl.http.RemoteFileUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class FirefoxContentProvider extends RemoteContentProvider {
  private String myCurrentLocation;
  private String mySavedUrl;
  private final FirefoxDebugProcess myDebugProcess;
  private final Object myLock = new Object();

  public FirefoxContentProvider(final FirefoxDebugProcess debugProcess) {
    myDebugProcess = debugProcess;
    myDebugProcess.getFirefoxConnection().registerHandler(LocationChangedResponse.class, new LocationChangeHandler());
  }

  public String getCurrentLocation() {
    synchronized (myLock) {
      return myCurrentLocation;
    }
  }

  /**
   * Clearing the saved URL means a page saved before navigation no longer counts as up to date,
   * even if the browser comes back to the same URL.
   */
  private void setCurrentLocation(final String url) {
    synchronized (myLock) {
      myCurrentLocation = url;
      mySavedUrl = null;
    }
  }

  private void setSavedUrl(final String url) {
    synchronized (myLock) {
      mySavedUrl = url;
    }
  }

  public boolean canProvideContent(@NotNull final String url) {
    return url.equals(getCurrentLocation());
  }

  public void saveContent(final String url, @NotNull final File targetFile, @NotNull final DownloadingCallback callback) {
    callback.setProgressText("Loading file from Firefox...", true);

    myDebugProcess.getFirefoxConnection().sendCommand(Commands.saveContent(targetFile), new ResponseHandler<SavingContentResponse>() {
      public void onResponse(@NotNull final SavingContentResponse response) {
        // A content type the utility cannot map falls back to HTML, so the callback never receives
        // a null type.
        FileType fileType = RemoteFileUtil.getFileType(response.getContentType());
        if (fileType == null) {
          fileType = StdFileTypes.HTML;
        }
        // The URL is recorded only after Firefox replies, so isUpToDate stays false for it until
        // its save has completed.
        setSavedUrl(url);
        callback.finished(fileType);
      }
    });
  }

  public boolean isUpToDate(@NotNull final String url, @NotNull final VirtualFile local) {
    synchronized (myLock) {
      return url.equals(mySavedUrl);
    }
  }

  private class LocationChangeHandler extends ResponseHandler<LocationChangedResponse> {
    public void onResponse(@NotNull final LocationChangedResponse response) {
      setCurrentLocation(response.getUrl());
    }
  }
}

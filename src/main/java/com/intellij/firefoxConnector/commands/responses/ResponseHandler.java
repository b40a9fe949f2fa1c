/*
 * Callback that receives a typed reply; onError does nothing by default, so overriding it is
 * optional.
 */
package com.intellij.firefoxConnector.commands.responses;

import org.jetbrains.annotations.NotNull;

public abstract class ResponseHandler<R extends FirefoxResponse> {

  public abstract void onResponse(@NotNull R response);

  public void onError(final String errorMessage) {
  }
}

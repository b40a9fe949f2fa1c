/*
 * Adds one more abstract callback, onAllResponsesReceived, that subclasses must implement
 * alongside onResponse.
 */
package com.intellij.firefoxConnector.commands.responses;

public abstract class MultipleResponseHandler<R extends FirefoxResponse> extends ResponseHandler<R> {

  public abstract void onAllResponsesReceived();
}

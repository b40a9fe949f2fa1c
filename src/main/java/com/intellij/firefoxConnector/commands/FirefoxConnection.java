/*
 * Contract for a debugger connection. A caller opens it, sends commands, optionally with a handler
 * for the reply typed by the command's response class, and registers handlers per response class.
 * Status changes are observed through listeners.
 */
package com.intellij.firefoxConnector.commands;

import com.intellij.execution.ExecutionException;
import com.intellij.firefoxConnector.commands.responses.FirefoxResponse;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.openapi.Disposable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FirefoxConnection extends Disposable {

  ConnectionStatus getStatus();

  void open() throws ExecutionException;

  void sendCommand(FirefoxCommand<?> command);

  <R extends FirefoxResponse> void sendCommand(@NotNull FirefoxCommand<R> command, @Nullable ResponseHandler<R> handler);

  <R extends FirefoxResponse> void registerHandler(@NotNull Class<R> responseClass, @NotNull ResponseHandler<R> handler);

  void addListener(@NotNull FirefoxConnectionListener listener, @Nullable Disposable disposable);

  int getPort();

  String getStatusMessage();

  void disconnect();
}

/*
 * States that a connection reports through getStatus and hands to its listeners.
 */
package com.intellij.firefoxConnector.commands;

public enum ConnectionStatus {
  NOT_CONNECTED,
  WAITING_FOR_CONNECTION,
  CONNECTED,
  DISCONNECTED,
  CONNECTION_FAILED,
}

/*
 * Callback that receives the new ConnectionStatus.
 */
package com.intellij.firefoxConnector.commands;

import java.util.EventListener;

public interface FirefoxConnectionListener extends EventListener {
  void statusChanged(ConnectionStatus status);
}

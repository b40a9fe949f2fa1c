/*
 * Marks a "disconnecting" message; it carries nothing beyond the id held by the base class.
 */
package com.intellij.firefoxConnector.commands.responses;

public class DisconnectingResponse extends FirefoxResponse{
  public DisconnectingResponse(final int id) {
    super(id);
  }
}

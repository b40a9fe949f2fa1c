/*
 * Base of the reply types, holding the integer id that each subclass passes up.
 */
package com.intellij.firefoxConnector.commands.responses;

public abstract class FirefoxResponse {
  private final int myId;

  protected FirefoxResponse(final int id) {
    myId = id;
  }

  public int getId() {
    return myId;
  }
}

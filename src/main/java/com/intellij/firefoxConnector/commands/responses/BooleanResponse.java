/*
 * Holds a reply whose payload is a boolean read from a text parameter.
 */
package com.intellij.firefoxConnector.commands.responses;

public class BooleanResponse extends FirefoxResponse {
  private final boolean myValue;

  public BooleanResponse(final int id, final String value) {
    super(id);
    // Boolean.parseBoolean gives true only for "true", ignoring case; null or any other text gives
    // false.
    myValue = Boolean.parseBoolean(value);
  }

  public boolean getValue() {
    return myValue;
  }
}

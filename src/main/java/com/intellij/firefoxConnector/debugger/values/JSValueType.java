/*
 * JavaScript value kinds, each keyed by a numeric code; byId looks one up and throws
 * AssertionError for unknown codes.
 */
package com.intellij.firefoxConnector.debugger.values;

public enum JSValueType {
  PRIMITIVE(0),
  STRING(1),
  OBJECT(2),
  FUNCTION(3);

  private final int myId;

  JSValueType(int id) {
    myId = id;
  }

  public static JSValueType byId(int id) {
    for (JSValueType value : values()) {
      if (value.myId == id) {
        return value;
      }
    }
    throw new AssertionError(id);
  }
}

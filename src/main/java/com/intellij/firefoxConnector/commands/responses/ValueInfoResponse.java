/*
 * Describes one inspected value: its name, numeric value id, type, optional class name and a text
 * rendering.
 */
package com.intellij.firefoxConnector.commands.responses;

import com.intellij.firefoxConnector.debugger.values.JSValueType;

import org.jetbrains.annotations.Nullable;

public class ValueInfoResponse extends FirefoxResponse {
  private final String myName;
  /**
   * Parsed from the "valueId" parameter, and separate from the response id passed to the base
   * class.
   */
  private final int myValueId;
  private final JSValueType myValueType;
  private final String myClassName;
  /**
   * Never null when the factory builds the object, since it substitutes an empty string for a
   * missing stringValue.
   */
  private final String myStringValue;

  /**
   * className may be null, for example when the message has no className parameter.
   */
  public ValueInfoResponse(int id, String name, int valueId, JSValueType valueType, @Nullable final String className,
                           final String stringValue) {
    super(id);
    myName = name;
    myValueId = valueId;
    myValueType = valueType;
    myClassName = className;
    myStringValue = stringValue;
  }

  public String getName() {
    return myName;
  }

  @Nullable
  public String getClassName() {
    return myClassName;
  }

  public int getValueId() {
    return myValueId;
  }

  public JSValueType getValueType() {
    return myValueType;
  }

  public String getStringValue() {
    return myStringValue;
  }
}

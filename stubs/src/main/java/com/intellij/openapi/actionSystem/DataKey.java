// Stand-in for the IDE's API: a typed key of a data context.
package com.intellij.openapi.actionSystem;

public class DataKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  /**
   * Not cached by name, unlike IntelliJ.
   */
  public static <T> DataKey<T> create(String name) {
    return new DataKey<T>(name);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) {
    return (T)dataContext.getData(myName);
  }
}

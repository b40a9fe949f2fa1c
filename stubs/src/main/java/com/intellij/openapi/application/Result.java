// Stand-in for the IDE's API: the result of a read or write action.
package com.intellij.openapi.application;

public class Result<T> {
  private T myResult;

  public void setResult(T result) {
    myResult = result;
  }

  public T getResultObject() {
    return myResult;
  }
}

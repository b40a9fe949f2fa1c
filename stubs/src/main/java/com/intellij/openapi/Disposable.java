// Stand-in for the IDE's API: something whose life ends with dispose().
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}

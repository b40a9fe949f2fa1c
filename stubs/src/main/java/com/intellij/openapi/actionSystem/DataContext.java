// Stand-in for the IDE's API: data around an action, by data id.
package com.intellij.openapi.actionSystem;

public interface DataContext {
  Object getData(String dataId);
}

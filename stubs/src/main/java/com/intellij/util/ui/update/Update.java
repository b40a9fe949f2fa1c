// Stand-in for the IDE's API: a queued update; updates with the same identity merge.
package com.intellij.util.ui.update;

public abstract class Update implements Runnable {
  private final Object myIdentity;

  protected Update(Object identity) {
    myIdentity = identity;
  }

  public Object getIdentity() {
    return myIdentity;
  }
}

// Stand-in for the IDE's API: an open project and its per-project components.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;

import java.util.HashMap;
import java.util.Map;

public class Project implements Disposable {
  private final String myName;
  private final Map<Class<?>, Object> myComponents = new HashMap<Class<?>, Object>();
  private volatile boolean myDisposed;

  public Project(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public void dispose() {
    myDisposed = true;
  }

  /**
   * The project's one instance of a component, created with its (Project) constructor.
   */
  public synchronized <T> T getComponent(Class<T> aClass) {
    return aClass.cast(myComponents.computeIfAbsent(aClass, c -> {
      try {
        // Unregistered classes are built here; IntelliJ returns null.
        return c.getConstructor(Project.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }));
  }

  public String toString() {
    return myName;
  }
}

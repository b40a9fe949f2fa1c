// Stand-in for the IDE's API: the tree of disposables; dispose() disposes the children first,
// and each disposable once.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<Disposable, List<Disposable>>();
  private static final Set<Disposable> ourDisposed = Collections.newSetFromMap(new IdentityHashMap<Disposable, Boolean>());

  private Disposer() {
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    // Accepts a disposed parent, whose new child then stays undisposed; IntelliJ throws.
    ourChildren.computeIfAbsent(parent, p -> new ArrayList<Disposable>()).add(child);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      if (!ourDisposed.add(disposable)) return;
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) {
        dispose(children.get(i));
      }
    }
    disposable.dispose();
  }
}

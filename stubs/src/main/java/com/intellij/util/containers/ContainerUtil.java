// Stand-in for the IDE's API: collection helpers.
package com.intellij.util.containers;

import java.util.Collection;

public class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> T getFirstItem(Collection<T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }
}

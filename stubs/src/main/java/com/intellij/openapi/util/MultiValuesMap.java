// Stand-in for the IDE's API: a map from a key to the values put under it.
package com.intellij.openapi.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class MultiValuesMap<K, V> {
  private final Map<K, Collection<V>> myMap = new HashMap<K, Collection<V>>();

  public void put(K key, V value) {
    myMap.computeIfAbsent(key, k -> new LinkedHashSet<V>()).add(value);
  }

  public Collection<V> get(K key) {
    return myMap.get(key);
  }
}

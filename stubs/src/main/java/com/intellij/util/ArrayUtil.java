// Stand-in for the IDE's API: array helpers.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

public class ArrayUtil {
  private ArrayUtil() {
  }

  public static <T> T[] mergeArrays(T[] a1, T[] a2, Class<T> aClass) {
    @SuppressWarnings("unchecked") T[] result = (T[])Array.newInstance(aClass, a1.length + a2.length);
    System.arraycopy(a1, 0, result, 0, a1.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  public static <T> T[] append(T[] src, T element) {
    T[] result = Arrays.copyOf(src, src.length + 1);
    result[src.length] = element;
    return result;
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(new String[collection.size()]);
  }
}

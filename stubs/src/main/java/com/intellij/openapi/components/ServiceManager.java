// Stand-in for the IDE's API: application services, one instance each, created on first request
// from the implementation that the plug-in registered.
package com.intellij.openapi.components;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
  private static final Map<Class<?>, Class<?>> ourImplementations = new ConcurrentHashMap<Class<?>, Class<?>>();
  private static final Map<Class<?>, Object> ourServices = new ConcurrentHashMap<Class<?>, Object>();

  private ServiceManager() {
  }

  public static void registerService(Class<?> serviceClass, Class<?> implementationClass) {
    ourImplementations.put(serviceClass, implementationClass);
  }

  public static <T> T getService(Class<T> serviceClass) {
    return serviceClass.cast(ourServices.computeIfAbsent(serviceClass, c -> {
      try {
        // An unregistered class is built itself; IntelliJ returns null.
        return ourImplementations.getOrDefault(c, c).getConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create service " + c.getName(), e);
      }
    }));
  }
}

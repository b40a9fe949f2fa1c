// Stand-in for the IDE's API: a multicaster that hands each call to every listener.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher<T extends EventListener> {
  private static final Logger LOG = Logger.getInstance("#com.intellij.util.EventDispatcher");
  private final List<T> myListeners = new CopyOnWriteArrayList<T>();
  private final T myMulticaster;

  private EventDispatcher(Class<T> listenerClass) {
    myMulticaster = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass},
                                                              (proxy, method, args) -> dispatch(proxy, method, args)));
  }

  public static <T extends EventListener> EventDispatcher<T> create(Class<T> listenerClass) {
    return new EventDispatcher<T>(listenerClass);
  }

  private Object dispatch(Object proxy, Method method, Object[] args) {
    if (method.getDeclaringClass() == Object.class) {
      return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Multicaster";
    }
    for (T listener : myListeners) {
      try {
        method.invoke(listener, args);
      }
      catch (InvocationTargetException e) {
        LOG.error("listener failed", e.getCause());
      }
      catch (IllegalAccessException e) {
        LOG.error("listener failed", e);
      }
    }
    return null;
  }

  public T getMulticaster() {
    return myMulticaster;
  }

  public void addListener(T listener) {
    myListeners.add(listener);
  }

  public void addListener(final T listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }
}

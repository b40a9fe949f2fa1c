// Stand-in for the IDE's API: the IDE's XML-RPC server; addHandler makes an object's public
// methods callable under the handler's name.
package com.intellij.ide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmlRpcServer {
  private final Map<String, Object> myHandlers = new ConcurrentHashMap<String, Object>();

  public void addHandler(String name, Object handler) {
    myHandlers.put(name, handler);
  }
}

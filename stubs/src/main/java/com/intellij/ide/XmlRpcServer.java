// Stand-in for the IDE's API: the IDE's XML-RPC server on 127.0.0.1, on Apache XML-RPC 2.0.1, at the
// port that the system property xmlrpc.port names (a free one when unset). addHandler makes an
// object's public methods callable as name.method; a method without a result answers true.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;

public class XmlRpcServer extends WebServer {
  private static final Logger LOG = Logger.getInstance("#com.intellij.ide.XmlRpcServer");

  public XmlRpcServer() {
    super(Integer.getInteger("xmlrpc.port", 0), InetAddress.getLoopbackAddress());
    try {
      start();
    }
    catch (RuntimeException e) {
      LOG.info("XML-RPC server not started: " + e.getMessage());
    }
  }

  public int getPortNumber() {
    return serverSocket.getLocalPort();
  }

  public void addHandler(String name, final Object handler) {
    super.addHandler(name, new XmlRpcHandler() {
      public Object execute(String method, Vector params) throws Exception {
        for (Method candidate : handler.getClass().getMethods()) {
          if (method.endsWith("." + candidate.getName()) && candidate.getParameterCount() == params.size()) {
            Object result = candidate.invoke(handler, params.toArray());
            return result != null ? result : Boolean.TRUE;
          }
        }
        throw new NoSuchMethodException(method);
      }
    });
  }
}

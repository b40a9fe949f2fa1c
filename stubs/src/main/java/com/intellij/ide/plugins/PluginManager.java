// Stand-in for the IDE's plug-in loading: reads META-INF/plugin.xml from the class path and
// registers its application services, application components (created with the host services
// their constructors ask for, then initComponent()), actions and extensions.
package com.intellij.ide.plugins;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.ServiceManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PluginManager {
  private static final List<Object> ourExtensions = new ArrayList<Object>();

  private PluginManager() {
  }

  /**
   * Once; every call makes the IDE's application the running one.
   */
  @SuppressWarnings("unchecked")
  public static synchronized void loadPlugin() throws Exception {
    ApplicationImpl.install();
    if (!ourExtensions.isEmpty()) return;
    Element root = new SAXBuilder().build(PluginManager.class.getResource("/META-INF/plugin.xml")).getRootElement();
    for (Element extensions : (List<Element>)root.getChildren("extensions")) {
      for (Element extension : (List<Element>)extensions.getChildren()) {
        if (extension.getName().equals("applicationService")) {
          ServiceManager.registerService(Class.forName(extension.getAttributeValue("serviceInterface")),
                                         Class.forName(extension.getAttributeValue("serviceImplementation")));
        }
        else {
          // Every extension except applicationService is created here with its no-argument
          // constructor and stored under no key, whatever its tag, and getExtensions finds it by
          // class alone; the IDE instead files each extension under the extension point its tag
          // names.
          ourExtensions.add(Class.forName(extension.getAttributeValue("implementation")).getConstructor().newInstance());
        }
      }
    }
    for (Element component : (List<Element>)root.getChild("application-components").getChildren("component")) {
      Constructor<?> constructor = Class.forName(component.getChildTextTrim("implementation-class")).getConstructors()[0];
      Object[] hostServices = new Object[constructor.getParameterCount()];
      for (int i = 0; i < hostServices.length; i++) {
        hostServices[i] = ServiceManager.getService(constructor.getParameterTypes()[i]);
      }
      ((ApplicationComponent)constructor.newInstance(hostServices)).initComponent();
    }
    ActionManager actionManager = ActionManager.getInstance();
    for (Element actionElement : (List<Element>)root.getChild("actions").getChildren("action")) {
      AnAction action = (AnAction)Class.forName(actionElement.getAttributeValue("class")).getConstructor().newInstance();
      action.setText(actionElement.getAttributeValue("text"));
      actionManager.registerAction(actionElement.getAttributeValue("id"), action);
      for (Element group : (List<Element>)actionElement.getChildren("add-to-group")) {
        if (actionManager.getAction(group.getAttributeValue("group-id")) == null) {
          actionManager.registerAction(group.getAttributeValue("group-id"), new DefaultActionGroup());
        }
        ((DefaultActionGroup)actionManager.getAction(group.getAttributeValue("group-id"))).add(action);
      }
    }
  }

  public static synchronized <T> List<T> getExtensions(Class<T> extensionClass) {
    List<T> extensions = new ArrayList<T>();
    for (Object extension : ourExtensions) {
      if (extensionClass.isInstance(extension)) extensions.add(extensionClass.cast(extension));
    }
    return extensions;
  }
}

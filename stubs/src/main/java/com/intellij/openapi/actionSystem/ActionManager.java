// Stand-in for the IDE's API: the registered actions and groups, by id.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<String, AnAction>();

  public static ActionManager getInstance() {
    return ourInstance;
  }

  public void registerAction(String id, AnAction action) {
    // A duplicate id overwrites the old action here; IntelliJ rejects it.
    myActions.put(id, action);
  }

  public AnAction getAction(String id) {
    return myActions.get(id);
  }
}

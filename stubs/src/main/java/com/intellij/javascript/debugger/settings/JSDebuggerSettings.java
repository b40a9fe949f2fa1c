// Stand-in for the IDE's API: the JavaScript debugger's settings; a change is handed to the
// running JavaScript debug processes.
package com.intellij.javascript.debugger.settings;

import com.intellij.javascript.debugger.execution.JavaScriptDebugSessionsUtil;
import com.intellij.javascript.debugger.impl.JSDebugProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class JSDebuggerSettings {
  public static class JSDebuggerSettingsState {
    private boolean myShowDOMProperties = true;
    private boolean myShowFunctions = true;
    private boolean myShowUserDefinedFunctionsOnly;

    public boolean isShowDOMProperties() {
      return myShowDOMProperties;
    }

    public boolean isShowFunctions() {
      return myShowFunctions;
    }

    public boolean isShowUserDefinedFunctionsOnly() {
      return myShowUserDefinedFunctionsOnly;
    }
  }

  private static final JSDebuggerSettings ourInstance = new JSDebuggerSettings();
  private final JSDebuggerSettingsState myState = new JSDebuggerSettingsState();
  private List<String> mySteppingFilters = new ArrayList<String>();

  public static JSDebuggerSettings getInstance() {
    return ourInstance;
  }

  public JSDebuggerSettingsState getState() {
    return myState;
  }

  public synchronized Collection<String> getEnabledSteppingFilters() {
    return new ArrayList<String>(mySteppingFilters);
  }

  public void setSteppingFilters(String... patterns) {
    synchronized (this) {
      mySteppingFilters = new ArrayList<String>(Arrays.asList(patterns));
    }
    for (JSDebugProcess process : JavaScriptDebugSessionsUtil.getDebugProcesses()) {
      process.onSteppingFiltersChanged();
    }
  }

  public void setViewSettings(boolean showDOMProperties, boolean showFunctions, boolean showUserDefinedFunctionsOnly) {
    myState.myShowDOMProperties = showDOMProperties;
    myState.myShowFunctions = showFunctions;
    myState.myShowUserDefinedFunctionsOnly = showUserDefinedFunctionsOnly;
    for (JSDebugProcess process : JavaScriptDebugSessionsUtil.getDebugProcesses()) {
      process.onViewSettingsChanged();
    }
  }
}

// Stand-in for the IDE's API: a remote JavaScript debug configuration, its URL and the local
// folders mapped to remote URLs.
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.RunConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RemoteJavaScriptDebugConfiguration implements RunConfiguration {
  public static class RemoteUrlMappingBean {
    private final String myLocalFilePath;
    private final String myRemoteUrl;

    public RemoteUrlMappingBean(String localFilePath, String remoteUrl) {
      myLocalFilePath = localFilePath;
      myRemoteUrl = remoteUrl;
    }

    public String getLocalFilePath() {
      return myLocalFilePath;
    }

    public String getRemoteUrl() {
      return myRemoteUrl;
    }
  }

  public static class JSRemoteDebuggerConfigurationSettings {
    private String myFileUrl;
    private List<RemoteUrlMappingBean> myMappings = new ArrayList<RemoteUrlMappingBean>();

    public String getFileUrl() {
      return myFileUrl;
    }

    public void setFileUrl(String fileUrl) {
      myFileUrl = fileUrl;
    }

    public List<RemoteUrlMappingBean> getMappings() {
      return myMappings;
    }

    public void setMappings(List<RemoteUrlMappingBean> mappings) {
      myMappings = mappings;
    }
  }

  private final String myName;
  private final JSRemoteDebuggerConfigurationSettings mySettings = new JSRemoteDebuggerConfigurationSettings();

  public RemoteJavaScriptDebugConfiguration(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public JSRemoteDebuggerConfigurationSettings getSettings() {
    return mySettings;
  }
}

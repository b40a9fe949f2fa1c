// Stand-in for the IDE's API: the data context of the focused component; here it holds no data.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();

  public static DataManager getInstance() {
    return ourInstance;
  }

  public DataContext getDataContext() {
    return dataId -> null;
  }
}

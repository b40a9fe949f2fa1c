// Stand-in for the IDE's API: the tabs of a session's window.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ui.content.Content;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

public class RunnerLayoutUi {
  private final List<Content> myContents = new CopyOnWriteArrayList<Content>();

  /**
   * This stub ignores the id, icon and focus component the IDE uses.
   */
  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
    return new Content(component, displayName);
  }

  public void addContent(Content content, int defaultTabId, PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
    myContents.add(content);
  }

  public List<Content> getContents() {
    return myContents;
  }
}

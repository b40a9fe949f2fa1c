// Stand-in for the IDE's API: the places actions are shown in.
package com.intellij.openapi.actionSystem;

public class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";

  private ActionPlaces() {
  }

  public static boolean isPopupPlace(String place) {
    return place.equals(UNKNOWN) || place.endsWith("Popup");
  }
}

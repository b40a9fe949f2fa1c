// Stand-in for the IDE's API: an action's invocation: its data, place and presentation.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;

  public AnActionEvent(DataContext dataContext, String place, Presentation presentation) {
    myDataContext = dataContext;
    myPlace = place;
    myPresentation = presentation;
  }

  public <T> T getData(DataKey<T> key) {
    return key.getData(myDataContext);
  }

  public String getPlace() {
    return myPlace;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }
}

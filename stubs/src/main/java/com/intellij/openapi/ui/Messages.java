// Stand-in for the IDE's API: message dialogs; here they are printed, and OK/Cancel dialogs get
// the answer set by setOkCancelAnswer (OK unless changed).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class Messages {
  public static final int OK = 0;
  public static final int CANCEL = 1;
  private static final Icon INFORMATION_ICON = EmptyIcon.create("information");
  private static volatile int ourOkCancelAnswer = OK;

  private Messages() {
  }

  public static void setOkCancelAnswer(int answer) {
    ourOkCancelAnswer = answer;
  }

  public static Icon getInformationIcon() {
    return INFORMATION_ICON;
  }

  public static int showOkCancelDialog(String message, String title, Icon icon) {
    System.out.println("Dialog \"" + title + "\": " + message + " -> " + (ourOkCancelAnswer == OK ? "OK" : "Cancel"));
    return ourOkCancelAnswer;
  }

  public static void showErrorDialog(String message, String title) {
    System.out.println("Error dialog \"" + title + "\": " + message);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    showErrorDialog(message, title);
  }
}

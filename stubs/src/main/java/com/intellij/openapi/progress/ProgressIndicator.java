// Stand-in for the IDE's API: the progress of a task; its text is printed when it changes.
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private volatile boolean myCanceled;
  private volatile String myText;

  public void setIndeterminate(boolean indeterminate) {
  }

  public void setText(String text) {
    if (!text.equals(myText)) {
      System.out.println("Progress: " + text);
    }
    myText = text;
  }

  public void cancel() {
    myCanceled = true;
  }

  public void checkCanceled() {
    if (myCanceled) throw new ProcessCanceledException();
  }
}

// Stand-in for the IDE's API: the text of a file open in the IDE.
package com.intellij.openapi.editor;

public class Document {
  private String myText;

  public Document(String text) {
    myText = text;
  }

  public synchronized String getText() {
    return myText;
  }

  public synchronized void setText(String text) {
    myText = text;
  }

  /**
   * line is 0-based.
   */
  public synchronized int getLineStartOffset(int line) {
    int offset = 0;
    // Past the last line this gives 0; IntelliJ throws.
    for (int i = 0; i < line; i++) {
      offset = myText.indexOf('\n', offset) + 1;
    }
    return offset;
  }

  public synchronized int getLineEndOffset(int line) {
    int end = myText.indexOf('\n', getLineStartOffset(line));
    return end == -1 ? myText.length() : end;
  }
}

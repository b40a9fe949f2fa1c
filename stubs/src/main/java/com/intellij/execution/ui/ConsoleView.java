// Stand-in for the IDE's run console: prints to stdout, error output to stderr, and keeps the text.
package com.intellij.execution.ui;

import com.intellij.execution.filters.OpenFileHyperlinkInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConsoleView {
  private final JComponent myComponent = new JPanel();
  private final StringBuilder myText = new StringBuilder();

  public synchronized void print(String text, ConsoleViewContentType contentType) {
    myText.append(text);
    (contentType == ConsoleViewContentType.ERROR_OUTPUT ? System.err : System.out).print(text);
  }

  public void printHyperlink(String text, OpenFileHyperlinkInfo info) {
    print(text + "<link " + info + ">", ConsoleViewContentType.NORMAL_OUTPUT);
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public synchronized String getText() {
    return myText.toString();
  }
}

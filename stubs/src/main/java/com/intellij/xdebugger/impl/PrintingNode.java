// Stand-in for the IDE's debugger views: a node or callback that prints what it is given, keeps it,
// and lets the caller wait until the last of it came.
package com.intellij.xdebugger.impl;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueModifier;
import com.intellij.xdebugger.frame.XValueNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;

/**
 * Serves as every tree node and callback, printing each result with its indent and keeping the
 * children, frames, text and error. A one-count latch is released by the first presentation, last
 * batch, modification or error, so await() returns then, or after ten seconds. addStackFrames
 * renders each frame through a fresh node, whose append calls collect its text.
 */
public class PrintingNode implements XValueNode, XCompositeNode, XExecutionStack.XStackFrameContainer,
                                     XDebuggerEvaluator.XEvaluationCallback, XValueModifier.XModificationCallback, ColoredTextContainer {
  private final String myIndent;
  private final CountDownLatch myDone = new CountDownLatch(1);
  private final List<XValue> myChildren = new CopyOnWriteArrayList<XValue>();
  private final List<XStackFrame> myFrames = new CopyOnWriteArrayList<XStackFrame>();
  private final StringBuilder myText = new StringBuilder();
  private volatile boolean myHasChildren;
  private volatile String myError;

  public PrintingNode(String indent) {
    myIndent = indent;
  }

  private void print(String text) {
    System.out.println(myIndent + text);
  }

  public void setPresentation(String name, Icon icon, String type, String value, boolean hasChildren) {
    myText.append(name).append(" = ").append(value);
    myHasChildren = hasChildren;
    print(myText.toString());
    myDone.countDown();
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myText.append(fragment);
  }

  public void addChildren(List<XValue> children, boolean last) {
    myChildren.addAll(children);
    if (last) myDone.countDown();
  }

  public void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last) {
    for (XStackFrame frame : stackFrames) {
      PrintingNode presentation = new PrintingNode(myIndent);
      frame.customizePresentation(presentation);
      print(presentation.getText());
    }
    myFrames.addAll(stackFrames);
    if (last) myDone.countDown();
  }

  public void evaluated(XValue result) {
    result.computePresentation(this);
  }

  public void valueModified() {
    print("value modified");
    myDone.countDown();
  }

  public void errorOccurred(String errorMessage) {
    myError = errorMessage;
    print("error: " + errorMessage);
    myDone.countDown();
  }

  /**
   * Waits up to 10 seconds for the last of what this node is given.
   */
  public PrintingNode await() throws InterruptedException {
    myDone.await(10, TimeUnit.SECONDS);
    return this;
  }

  public String getText() {
    return myText.toString();
  }

  public boolean hasChildren() {
    return myHasChildren;
  }

  public String getError() {
    return myError;
  }

  public List<XValue> getChildren() {
    return myChildren;
  }

  public List<XStackFrame> getFrames() {
    return myFrames;
  }
}

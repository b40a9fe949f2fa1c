package com.intellij.firefoxConnector.debugger.frame;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.FirefoxCommand;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.StackFrameInfoResponseBase;
import com.intellij.firefoxConnector.commands.responses.ValueInfoResponse;
import com.intellij.firefoxConnector.debugger.FirefoxDebugProcess;
import com.intellij.firefoxConnector.debugger.values.CollectValuesHandler;
import com.intellij.firefoxConnector.debugger.values.FirefoxJSValue;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A frame of the stack Firefox stopped in; index 0 is the top frame. Its variables and evaluations
 * are asked from Firefox by that index.
 */
public class FirefoxStackFrame extends XStackFrame {
  private final FirefoxDebugProcess myDebugProcess;
  @Nullable private final XSourcePosition mySourcePosition;
  /**
   * This index is the one sent in every command, so it must match Firefox's numbering for the
   * current suspension.
   */
  private final int myFrameIndex;
  /**
   * Null for an anonymous function, which the label shows as "<anonymous>".
   */
  @Nullable private final String myFunctionName;

  public FirefoxStackFrame(@NotNull FirefoxDebugProcess debugProcess, @Nullable XSourcePosition sourcePosition, int frameIndex,
                           @Nullable String functionName) {
    myDebugProcess = debugProcess;
    mySourcePosition = sourcePosition;
    myFrameIndex = frameIndex;
    myFunctionName = functionName;
  }

  public static FirefoxStackFrame createTopFrame(@NotNull FirefoxDebugProcess debugProcess, @Nullable XSourcePosition position,
                                                 @NotNull StackFrameInfoResponseBase response) {
    // The top frame always has index 0; the caller resolves the position separately because the
    // response carries only a URL.
    return new FirefoxStackFrame(debugProcess, position, 0, response.getFunctionName());
  }

  public FirefoxDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  @Nullable
  public XSourcePosition getSourcePosition() {
    return mySourcePosition;
  }

  /**
   * A frame whose file is unknown sends an empty URL; Firefox finds the frame by its index.
   */
  public FirefoxCommand<ValueInfoResponse> createEvaluateCommand(@NotNull String expression) {
    // The finder maps the local file back to the URL the browser loaded; the line stays 0-based as
    // XSourcePosition holds it.
    String url = mySourcePosition != null ? myDebugProcess.getFinder().getRemoteUrl(mySourcePosition.getFile()) : "";
    int line = mySourcePosition != null ? mySourcePosition.getLine() : 0;
    return Commands.evaluate(expression, url, line, myFrameIndex);
  }

  public void computeChildren(@NotNull XCompositeNode node) {
    // The reply's values are added under the node by CollectValuesHandler, which is also given
    // this frame.
    myDebugProcess.getFirefoxConnection().sendCommand(Commands.computeFrameValues(myFrameIndex), new CollectValuesHandler(node, "", this));
  }

  public XDebuggerEvaluator getEvaluator() {
    // A new evaluator is made on each call. Its result arrives asynchronously from the
    // connection's reply handler rather than being returned.
    return new XDebuggerEvaluator() {
      public void evaluate(@NotNull final String expression, @NotNull final XEvaluationCallback callback) {
        myDebugProcess.getFirefoxConnection().sendCommand(createEvaluateCommand(expression), new ResponseHandler<ValueInfoResponse>() {
          public void onResponse(@NotNull ValueInfoResponse response) {
            // The result value is built from the reply together with the expression text and this
            // frame.
            callback.evaluated(FirefoxJSValue.createValue(response, expression, expression, FirefoxStackFrame.this));
          }

          public void onError(String errorMessage) {
            callback.errorOccurred(errorMessage);
          }
        });
      }
    };
  }

  public void customizePresentation(@NotNull ColoredTextContainer component) {
    component.append(myFunctionName != null ? myFunctionName : "<anonymous>", SimpleTextAttributes.REGULAR_ATTRIBUTES);
    if (mySourcePosition != null) {
      component.append(", " + mySourcePosition.getFile().getName() + ":" + (mySourcePosition.getLine() + 1),
                       SimpleTextAttributes.GRAY_ATTRIBUTES);
    }
  }
}

/*
 * Represents one JavaScript value from the Firefox debugger as a node in the debugger's variables
 * tree. It holds the data of a ValueInfoResponse (name, value id, kind, display string, class
 * name) plus an expression that reaches the value from its stack frame. Strings are shown quoted,
 * and objects and functions can be expanded. Expanding sends a properties command for the value
 * id, and CollectValuesHandler turns the replies into children through createValue. Editing is
 * offered only when an expression exists, and it evaluates an assignment to that expression in the
 * frame.
 */
package com.intellij.firefoxConnector.debugger.values;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.ValueInfoResponse;
import com.intellij.firefoxConnector.debugger.frame.FirefoxStackFrame;
import com.intellij.javascript.debugger.values.JSValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Icons;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XNavigatable;
import com.intellij.xdebugger.frame.XValueModifier;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.ui.DebuggerIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class FirefoxJSValue extends JSValue {
  @NonNls private final String myClassName;
  private final FirefoxStackFrame myStackFrame;
  private final String myName;
  /**
   * Identifies the value to the browser when its properties are requested in computeChildren.
   */
  private final int myValueId;
  private final JSValueType myValueType;
  private final String myStringValue;
  /**
   * Null when the value cannot be addressed by an expression, which makes getModifier return null.
   */
  private final String myEvaluationExpression;
  /**
   * Created on the first getModifier call that has an expression, then reused.
   */
  private XValueModifier myValueModifier;

  public FirefoxJSValue(String name,
                        int valueId,
                        JSValueType valueType,
                        String stringValue,
                        @NonNls String className,
                        String evaluationExpression,
                        FirefoxStackFrame stackFrame) {
    myName = name;
    myValueId = valueId;
    myValueType = valueType;
    myStringValue = stringValue;
    myClassName = className;
    myStackFrame = stackFrame;
    myEvaluationExpression = evaluationExpression;
  }

  @Override
  public void computePresentation(@NotNull XValueNode node) {
    // Quotes are added for display without escaping, so a string value ab shows as "ab". Only the
    // editor text escapes special characters.
    String value = myValueType == JSValueType.STRING ? '"' + myStringValue + '"' : myStringValue;
    // The last argument lets only objects and functions be expanded, which leads to
    // computeChildren.
    node.setPresentation(myName, getIcon(), null, value, myValueType == JSValueType.OBJECT || myValueType == JSValueType.FUNCTION);
  }

  private Icon getIcon() {
    switch (myValueType) {
      case FUNCTION:
        return Icons.FUNCTION_ICON;
      case STRING:
      case OBJECT:
        return DebuggerIcons.VALUE_ICON;
      case PRIMITIVE:
        return DebuggerIcons.PRIMITIVE_VALUE_ICON;
      default:
        return null;
    }
  }

  @Override
  public String getEvaluationExpression() {
    return myEvaluationExpression;
  }

  @Override
  public XValueModifier getModifier() {
    // Without an expression there is nothing to assign to, so the value cannot be changed.
    if (myEvaluationExpression == null) {
      return null;
    }

    if (myValueModifier == null) {
      myValueModifier = new XValueModifier() {
        @Override
        public void setValue(@NotNull String expression, @NotNull final XModificationCallback callback) {
          // The assignment is built as text: expression "obj.count" and input "5" give
          // "obj.count=5", evaluated in this frame. The response content is ignored, and only its
          // arrival reports success.
          myStackFrame.getDebugProcess().getFirefoxConnection().sendCommand(myStackFrame.createEvaluateCommand(myEvaluationExpression + "=" + expression), new ResponseHandler<ValueInfoResponse>() {
            @Override
            public void onResponse(@NotNull ValueInfoResponse response) {
              callback.valueModified();
            }

            @Override
            public void onError(String message) {
              callback.errorOccurred(message);
            }
          });
        }

        @Override
        public String getInitialValueEditorText() {
          // Strings are prefilled escaped and quoted so the text is a valid literal; a value
          // holding a newline becomes "a\nb". Primitives are shown as they are. Objects and
          // functions get null, so the editor starts empty.
          if (myValueType == JSValueType.STRING) {
            return '"' + StringUtil.escapeStringCharacters(myStringValue) + '"';
          }
          else if (myValueType == JSValueType.PRIMITIVE) {
            return myStringValue;
          }
          return null;
        }
      };
    }
    return myValueModifier;
  }

  public boolean isFunctionValue() {
    return myValueType == JSValueType.FUNCTION;
  }

  public boolean isDomPropertiesValue() {
    // True for objects whose class name starts with DOM or HTML. A null class name gives false.
    return myValueType == JSValueType.OBJECT && myClassName != null && (myClassName.startsWith("DOM") || myClassName.startsWith("HTML"));
  }

  @Override
  public void computeSourcePosition(@NotNull XNavigatable navigatable) {
    super.computeSourcePosition(navigatable);
  }

  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    // The handler receives one response per property and builds each child under this value's
    // expression.
    CollectValuesHandler handler = new CollectValuesHandler(node, myEvaluationExpression, myStackFrame);
    myStackFrame.getDebugProcess().getFirefoxConnection().sendCommand(Commands.computeProperties(myValueId), handler);
  }

  /**
   * Takes the name from the response; the overload below lets a caller supply a different name.
   */
  public static FirefoxJSValue createValue(ValueInfoResponse response, String evaluationExpression, FirefoxStackFrame stackFrame) {
    return createValue(response, response.getName(), evaluationExpression, stackFrame);
  }

  public static FirefoxJSValue createValue(ValueInfoResponse response, String name, String evaluationExpression,
                                           FirefoxStackFrame stackFrame) {
    return new FirefoxJSValue(name, response.getValueId(), response.getValueType(), response.getStringValue(), response.getClassName(),
                              evaluationExpression, stackFrame);
  }
}

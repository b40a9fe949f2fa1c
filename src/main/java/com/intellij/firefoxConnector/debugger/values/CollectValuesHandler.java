/*
 * Turns each property reported for a debugged JavaScript value into a child node in the debugger
 * tree, one response at a time. For each response it builds an expression that reaches that
 * property from the parent's expression, so the child can later be edited. It then adds the child
 * as a non-final batch. When all responses have arrived, it adds an empty final batch that closes
 * the node's child list.
 */
package com.intellij.firefoxConnector.debugger.values;

import com.intellij.firefoxConnector.commands.responses.MultipleResponseHandler;
import com.intellij.firefoxConnector.commands.responses.ValueInfoResponse;
import com.intellij.firefoxConnector.debugger.frame.FirefoxStackFrame;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValue;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CollectValuesHandler extends MultipleResponseHandler<ValueInfoResponse> {
  private final XCompositeNode myNode;
  private final String myParentEvaluationExpression;
  private final FirefoxStackFrame myStackFrame;

  public CollectValuesHandler(XCompositeNode node, String parentEvaluationExpression, FirefoxStackFrame stackFrame) {
    myNode = node;
    myParentEvaluationExpression = parentEvaluationExpression;
    myStackFrame = stackFrame;
  }

  @Override
  public void onAllResponsesReceived() {
    // An empty list with the last flag set marks the child list as complete after the one-child
    // batches added by onResponse.
    myNode.addChildren(Collections.<XValue>emptyList(), true);
  }

  @Override
  public void onResponse(@NotNull ValueInfoResponse response) {
    String evaluationExpression = getEvaluationExpression(response.getName());
    List<XValue> values = Collections.singletonList(FirefoxJSValue.createValue(response, evaluationExpression, myStackFrame));
    // The false flag tells the node that more children may still follow.
    myNode.addChildren(values, false);
  }

  @Nullable
  private String getEvaluationExpression(String name) {
    // A null parent expression means the parent cannot be reached by expression, so neither can
    // its children. An empty name gives nothing to append, and isIdentifier needs at least one
    // character.
    if (myParentEvaluationExpression == null || name.length() <= 0) {
      return null;
    }

    // With parent "obj", name "foo" gives "obj.foo" and name "a-b" gives obj["a-b"] with escaped
    // characters. With an empty parent, "foo" stays "foo", but "a-b" gives null because a bare
    // quoted name is not a reference.
    if (isIdentifier(name)) {
      if (myParentEvaluationExpression.length() > 0) {
        return myParentEvaluationExpression + "." + name;
      }
      else {
        return name;
      }
    }
    else {
      if (myParentEvaluationExpression.length() > 0) {
        return myParentEvaluationExpression + "[\"" + StringUtil.escapeStringCharacters(name) + "\"]";
      }
      else {
        return null;
      }
    }
  }

  private static boolean isIdentifier(String s) {
    // Java identifier rules decide whether dot notation can be used. charAt(0) needs a non-empty
    // string, which getEvaluationExpression guarantees.
    if (!Character.isJavaIdentifierStart(s.charAt(0))) {
      return false;
    }
    for (int i = 1; i < s.length(); i++) {
      if (!Character.isJavaIdentifierPart(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}

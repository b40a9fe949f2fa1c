/*
 * Offers smart step-into choices by scanning the text of the current line for names followed by an
 * opening parenthesis. When one is chosen, it sends a step-into command naming that function over
 * the debug process's Firefox connection. computeSmartStepVariants builds FunctionVariant objects
 * in the order the names first appear, and startStepInto uses only the variant's text.
 */
package com.intellij.firefoxConnector.debugger;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Offers the functions called on the current line; stepping into one tells Firefox to stop where
 * that function is entered.
 */
public class JSSmartStepIntoHandler extends XSmartStepIntoHandler<JSSmartStepIntoHandler.FunctionVariant> {
  /**
   * Group 1 is the name, which starts with a letter, underscore or dollar and goes on with word
   * characters or dollars, and may be followed by spaces before '('; on "r = f(1) + g (2)" it
   * finds f and g.
   */
  private static final Pattern CALL_PATTERN = Pattern.compile("([A-Za-z_$][\\w$]*)\\s*\\(");
  /**
   * These words come before '(' in statement syntax and are never offered as functions; the set is
   * only used for lookups.
   */
  @NonNls private static final Set<String> KEYWORDS = new LinkedHashSet<String>(Arrays.asList("if", "for", "while", "switch", "catch",
                                                                                               "function", "return", "typeof", "with"));
  private final FirefoxDebugProcess myDebugProcess;

  public JSSmartStepIntoHandler(FirefoxDebugProcess debugProcess) {
    myDebugProcess = debugProcess;
  }

  /**
   * Each name followed by '(' on the line, once, except keywords and the name of a function being
   * declared there.
   */
  @NotNull
  public List<FunctionVariant> computeSmartStepVariants(@NotNull XSourcePosition position) {
    // A linked set drops repeated names but keeps first-seen order, so "f(f(1))" gives a single
    // variant f.
    Set<String> names = new LinkedHashSet<String>();
    // When the file has no document the set stays empty and an empty list is returned.
    Document document = FileDocumentManager.getInstance().getDocument(position.getFile());
    if (document != null) {
      // The slice runs from the start of the position's line to its end offset, so matches never
      // reach into other lines.
      String line = document.getText().substring(document.getLineStartOffset(position.getLine()), document.getLineEndOffset(position.getLine()));
      Matcher matcher = CALL_PATTERN.matcher(line);
      while (matcher.find()) {
        String name = matcher.group(1);
        // The text before the match, trimmed, is tested so that "function g(k) {" offers nothing
        // for g, while a call such as "g(2)" on the line is kept.
        if (!KEYWORDS.contains(name) && !line.substring(0, matcher.start()).trim().endsWith("function")) {
          names.add(name);
        }
      }
    }
    List<FunctionVariant> variants = new ArrayList<FunctionVariant>();
    for (String name : names) {
      variants.add(new FunctionVariant(name));
    }
    return variants;
  }

  public void startStepInto(FunctionVariant variant) {
    // The function name goes into the step command, which Commands writes as "step <id> to=into
    // fun=<name>".
    myDebugProcess.getFirefoxConnection().sendCommand(Commands.stepInto(variant.getText()));
  }

  public String getPopupTitle(@NotNull XSourcePosition position) {
    return "Step Into Function";
  }

  /**
   * getText gives the bare function name, which serves both as the label shown and as the name
   * sent to Firefox.
   */
  public static class FunctionVariant extends XSmartStepIntoVariant {
    private final String myFunctionName;

    public FunctionVariant(String functionName) {
      myFunctionName = functionName;
    }

    public String getText() {
      return myFunctionName;
    }
  }
}

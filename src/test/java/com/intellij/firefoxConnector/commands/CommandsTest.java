/*
 * Checks the exact text a FirefoxCommand writes: the name, its id, the given parameters separated
 * by spaces, and a closing NUL character.
 */
package com.intellij.firefoxConnector.commands;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;

public class CommandsTest {
  private static String wire(FirefoxCommand<?> command) throws IOException {
    StringWriter writer = new StringWriter();
    command.sendCommand(writer);
    return writer.toString();
  }

  @Test
  public void wireFormHasIdEscapedSpacesAndOnlyGivenParameters() throws IOException {
    FirefoxCommand<?> command = Commands.setBreakpoint("file:///my pages/a.html", 3, 7, null, "x + 1");
    // The space in the URL becomes %20, while the spaces in the log expression are escaped with
    // backslashes; the null argument produces no parameter at all.
    assertEquals("setBreakpoint " + command.getId() + " url=file:///my%20pages/a.html line=3 id=7 log=x\\ +\\ 1\0", wire(command));
    FirefoxCommand<?> stepInto = Commands.stepInto(null);
    // Ids come from a counter that grows by one for each command created.
    assertEquals(command.getId() + 1, stepInto.getId());
    assertEquals("step " + stepInto.getId() + " to=into\0", wire(stepInto));
    FirefoxCommand<?> smartStep = Commands.stepInto("foo");
    assertEquals("step " + smartStep.getId() + " to=into fun=foo\0", wire(smartStep));
  }
}

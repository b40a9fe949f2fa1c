/*
 * Links IDE line breakpoints to integer ids sent to Firefox and routes Firefox's breakpoint
 * replies back to them. Two maps, id to breakpoint and breakpoint to id, are kept in step.
 * Registering assigns the next id, stores the pair in both maps and sends setBreakpoint.
 * Unregistering removes the pair and sends clearBreakpoint. Status replies update the breakpoint
 * icon, and "reached" replies build a suspend context from the top frame and resume Firefox when
 * the session does not stop.
 */
package com.intellij.firefoxConnector.debugger;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.responses.BreakpointReachedResponse;
import com.intellij.firefoxConnector.commands.responses.BreakpointStatusResponse;
import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.debugger.frame.FirefoxStackFrame;
import com.intellij.firefoxConnector.debugger.frame.FirefoxSuspendContext;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.ui.DebuggerIcons;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TObjectIntHashMap;

import org.jetbrains.annotations.NotNull;

public class FirefoxBreakpointHandler extends XBreakpointHandler<XLineBreakpoint<XBreakpointProperties>> {
  private static final Logger LOG = Logger.getInstance("#com.intellij.firefoxConnector.debugger.FirefoxBreakpointHandler");
  private final FirefoxDebugProcess myDebugProcess;
  /**
   * Holds only this handler and is returned by getBreakpointHandlers.
   */
  private final XBreakpointHandler<?>[] myBreakpointHandlers = new XBreakpointHandler<?>[]{this};
  private final TIntObjectHashMap<XLineBreakpoint<XBreakpointProperties>> myId2Breakpoint = new TIntObjectHashMap<XLineBreakpoint<XBreakpointProperties>>();
  private final TObjectIntHashMap<XLineBreakpoint<XBreakpointProperties>> myBreakpoint2Id = new TObjectIntHashMap<XLineBreakpoint<XBreakpointProperties>>();
  /**
   * Ids only increase and are never reused, so a late reply for a removed breakpoint finds no
   * entry.
   */
  private int myNextBreakpointId;

  public FirefoxBreakpointHandler(FirefoxDebugProcess debugProcess) {
    super(JavaScriptBreakpointType.class);
    myDebugProcess = debugProcess;
    // Both reply handlers are registered in the constructor, so getFirefoxConnection() must
    // already return a connection here.
    myDebugProcess.getFirefoxConnection().registerHandler(BreakpointStatusResponse.class, new BreakpointResponseHandler());
    myDebugProcess.getFirefoxConnection().registerHandler(BreakpointReachedResponse.class, new ResponseHandler<BreakpointReachedResponse>() {
      public void onResponse(@NotNull BreakpointReachedResponse response) {
        XBreakpoint<?> breakpoint = myId2Breakpoint.get(response.getBreakpointId());
        if (breakpoint != null) {
          FirefoxStackFrame topFrame = FirefoxStackFrame.createTopFrame(myDebugProcess, breakpoint.getSourcePosition(), response);
          boolean stopped = myDebugProcess.getSession().breakpointReached(breakpoint, response.getLogMessage(), new FirefoxSuspendContext(topFrame));
          // When the session declines to suspend on this hit, Firefox is told to resume so it does
          // not stay paused.
          if (!stopped) {
            myDebugProcess.resume();
          }
        }
        else {
          LOG.info("breakpoint not found (id = " + response.getBreakpointId() + ")");
        }
      }
    });
  }

  public void registerBreakpoint(final @NotNull XLineBreakpoint<XBreakpointProperties> breakpoint) {
    XSourcePosition position = breakpoint.getSourcePosition();
    // A file without a remote URL mapping is marked invalid with a notification, but it is still
    // given an id and sent to Firefox below.
    if (position != null && !myDebugProcess.isDebuggable(position.getFile())) {
      myDebugProcess.getSession().updateBreakpointPresentation(breakpoint, DebuggerIcons.INVALID_BREAKPOINT_ICON,
                                                               JSDebuggerBundle
                                                                 .message("error.message.remote.url.isnt.specified"));
      myDebugProcess.getRemoteUrlMappingHelper().fireNondebuggableFileNotification(position.getFile());
    }

    // For example, the first breakpoint registered gets id 0 and the next gets 1.
    int breakpointId = myNextBreakpointId++;
    myId2Breakpoint.put(breakpointId, breakpoint);
    myBreakpoint2Id.put(breakpoint, breakpointId);
    myDebugProcess.getFirefoxConnection().sendCommand(
      Commands.setBreakpoint(getBreakpointFileUrl(breakpoint), breakpoint.getLine(), breakpointId, breakpoint.getCondition(), breakpoint.getLogExpression()));
  }

  /**
   * Uses the finder's remote URL for the source file when the position is known, and otherwise
   * falls back to the breakpoint's own file URL.
   */
  private String getBreakpointFileUrl(XLineBreakpoint<XBreakpointProperties> breakpoint) {
    XSourcePosition sourcePosition = breakpoint.getSourcePosition();
    if (sourcePosition != null) {
      return myDebugProcess.getFinder().getRemoteUrl(sourcePosition.getFile());
    }
    return breakpoint.getFileUrl();
  }

  public void updateAllBreakpoints() {
    // getValues returns an array, so the maps can change during the loop. Each breakpoint is
    // cleared and sent again under a new id; ids 0 and 1 become 2 and 3, and URLs are resolved
    // anew.
    for (Object value : myId2Breakpoint.getValues()) {
      XLineBreakpoint<XBreakpointProperties> breakpoint = (XLineBreakpoint<XBreakpointProperties>)value;
      unregisterBreakpoint(breakpoint, true);
      registerBreakpoint(breakpoint);
    }
  }

  public void unregisterBreakpoint(@NotNull XLineBreakpoint<XBreakpointProperties> breakpoint, final boolean temporary) {
    // A breakpoint that was never registered, or was already removed, causes no command.
    if (myBreakpoint2Id.contains(breakpoint)) {
      int breakpointId = myBreakpoint2Id.remove(breakpoint);
      myId2Breakpoint.remove(breakpointId);
      myDebugProcess.getFirefoxConnection().sendCommand(Commands.clearBreakpoint(breakpointId));
    }
  }

  public XBreakpointHandler<?>[] getBreakpointHandlers() {
    return myBreakpointHandlers;
  }

  private class BreakpointResponseHandler extends ResponseHandler<BreakpointStatusResponse> {
    public void onResponse(@NotNull final BreakpointStatusResponse response) {
      // Replies with unknown ids are ignored. On failure the reply's status text is shown with the
      // invalid icon.
      XLineBreakpoint<?> breakpoint = myId2Breakpoint.get(response.getBreakpointId());
      if (breakpoint != null) {
        if (response.isOk()) {
          myDebugProcess.getSession().updateBreakpointPresentation(breakpoint, DebuggerIcons.VERIFIED_BREAKPOINT_ICON, null);
        }
        else {
          myDebugProcess.getSession().updateBreakpointPresentation(breakpoint, DebuggerIcons.INVALID_BREAKPOINT_ICON, response.getStatus());
        }
      }
    }
  }
}

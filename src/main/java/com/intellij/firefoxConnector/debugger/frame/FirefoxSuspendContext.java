/*
 * Records where Firefox stopped as a single execution stack named "JavaScript", whose top frame is
 * given when the context is built. Lower frames are fetched only when computeStackFrames is
 * called. It sends a getStackFrames command, turns each frame reply into a FirefoxStackFrame by
 * resolving its URL through the debug process's finder, and hands the whole list to the container
 * once Firefox reports that all frames were sent.
 */
package com.intellij.firefoxConnector.debugger.frame;

import com.intellij.firefoxConnector.commands.Commands;
import com.intellij.firefoxConnector.commands.responses.MultipleResponseHandler;
import com.intellij.firefoxConnector.commands.responses.StackFrameInfoResponse;
import com.intellij.firefoxConnector.debugger.FirefoxDebugProcess;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Where Firefox stopped: one execution stack with the known top frame; the frames below it are
 * asked from Firefox when the IDE needs them.
 */
public class FirefoxSuspendContext extends XSuspendContext {
  private final FirefoxExecutionStack myExecutionStack;

  public FirefoxSuspendContext(@NotNull FirefoxStackFrame topFrame) {
    myExecutionStack = new FirefoxExecutionStack(topFrame);
  }

  public XExecutionStack getActiveExecutionStack() {
    return myExecutionStack;
  }

  private static class FirefoxExecutionStack extends XExecutionStack {
    private final FirefoxStackFrame myTopFrame;

    private FirefoxExecutionStack(FirefoxStackFrame topFrame) {
      super("JavaScript");
      myTopFrame = topFrame;
    }

    public XStackFrame getTopFrame() {
      return myTopFrame;
    }

    /**
     * All frames from firstFrameIndex down are asked for, and handed on together when Firefox has
     * sent the last one.
     */
    public void computeStackFrames(int firstFrameIndex, final XStackFrameContainer container) {
      final FirefoxDebugProcess debugProcess = myTopFrame.getDebugProcess();
      // A count of Integer.MAX_VALUE asks for every frame from firstFrameIndex down to the bottom
      // of the stack.
      debugProcess.getFirefoxConnection().sendCommand(Commands.getStackFrames(firstFrameIndex, Integer.MAX_VALUE),
                                                      new MultipleResponseHandler<StackFrameInfoResponse>() {
        // Each request gets its own list, filled one reply at a time and handed on only after the
        // final reply.
        private final List<FirefoxStackFrame> myFrames = new ArrayList<FirefoxStackFrame>();

        public void onResponse(@NotNull StackFrameInfoResponse response) {
          VirtualFile file = debugProcess.getFinder().findFile(response.getUrl());
          // A URL that maps to no local file still gives a frame, but with a null position and
          // therefore no file in its label.
          XSourcePosition position = file != null ? XDebuggerUtil.getInstance().createPosition(file, response.getLine()) : null;
          myFrames.add(new FirefoxStackFrame(debugProcess, position, response.getFrameIndex(), response.getFunctionName()));
        }

        public void onAllResponsesReceived() {
          // The true flag marks this list as the last, so the container expects no further frames
          // for this request.
          container.addStackFrames(myFrames, true);
        }

        public void onError(String errorMessage) {
          // On an error reply, the container gets the message instead of any frames, including
          // those already collected.
          container.errorOccurred(errorMessage);
        }
      });
    }
  }
}

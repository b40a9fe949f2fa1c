/*
 * Keeps the FileInfo tree in step with the Firefox connection. A script-created response splits
 * the script URL into segments, walks or creates one node per segment, and stores the script at
 * the last one. A script-destroyed response walks the same segments and removes the script by tag,
 * without creating nodes. Each change queues a merged update whose run calls every registered
 * listener, so a burst of responses leads to few tree refreshes.
 */
package com.intellij.firefoxConnector.debugger.scripts;

import com.intellij.firefoxConnector.commands.responses.ResponseHandler;
import com.intellij.firefoxConnector.commands.responses.ScriptCreatedResponse;
import com.intellij.firefoxConnector.commands.responses.ScriptDestroyedResponse;
import com.intellij.firefoxConnector.debugger.FirefoxDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ScriptManager {
  private final FileInfo myRoot = new FileInfo("<root>", "");
  private final FirefoxDebugProcess myDebugProcess;
  private final List<Runnable> myListeners = new ArrayList<Runnable>();
  private MergingUpdateQueue myUpdateQueue;

  public ScriptManager(final FirefoxDebugProcess debugProcess) {
    myDebugProcess = debugProcess;
    // Updates are merged over 500 ms, and the queue is tied to the debug process as its parent
    // disposable.
    myUpdateQueue = new MergingUpdateQueue("JavascriptDebugScriptsTreeUpdate", 500, true, null, debugProcess);
    myDebugProcess.getFirefoxConnection().registerHandler(ScriptDestroyedResponse.class, new ResponseHandler<ScriptDestroyedResponse>() {
      @Override
      public void onResponse(@NotNull final ScriptDestroyedResponse response) {
        removeScript(response.getUrl(), response.getTag());
        queueUpdate();
      }
    });
    myDebugProcess.getFirefoxConnection().registerHandler(ScriptCreatedResponse.class, new ResponseHandler<ScriptCreatedResponse>() {
      @Override
      public void onResponse(@NotNull final ScriptCreatedResponse response) {
        ScriptInfo scriptInfo = new ScriptInfo(response.getFunctionName(), response.getTag(), response.getStartLine(), response.getEndLine());
        String url = response.getUrl();
        addScript(myRoot, splitUrl(url), scriptInfo, "");
        queueUpdate();
      }
    });
  }

  public FirefoxDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  private static void addScript(FileInfo root, List<String> url, ScriptInfo scriptInfo, final String urlPrefix) {
    if (url.isEmpty()) {
      root.addScript(scriptInfo);
    }
    else {
      String childUrlPrefix = urlPrefix + url.get(0);
      FileInfo child = root.findOrAddChild(url.get(0), childUrlPrefix);
      addScript(child, url.subList(1, url.size()), scriptInfo, childUrlPrefix);
    }
  }

  private void removeScript(final String url, final int tag) {
    List<String> urlParts = splitUrl(url);
    removeScript(myRoot, urlParts, tag);
  }

  private static void removeScript(FileInfo root, List<String> url, int tag) {
    if (url.isEmpty()) {
      root.removeScript(tag);
    }
    else {
      // A missing segment ends the walk quietly. Emptied nodes are kept, so the tree can show them
      // as unloaded.
      FileInfo child = root.findChild(url.get(0));
      if (child != null) {
        removeScript(child, url.subList(1, url.size()), tag);
      }
    }
  }

  private static List<String> splitUrl(final String s) {
    List<String> urlParts = new ArrayList<String>();
    // Skips the scheme and every slash after it, so the first segment runs from the start of the
    // string up to the first slash after the host.
    int startPos = s.indexOf(":/");
    if (startPos != -1) {
      startPos += 2;
      while (startPos < s.length() && s.charAt(startPos) == '/') {
        startPos++;
      }
    }
    else {
      startPos = 0;
    }
    int pos = s.indexOf('/', startPos);
    int prevPos = 0;
    while (pos != -1) {
      String next = s.substring(prevPos, pos + 1);
      if (next.indexOf('?') != -1 || next.indexOf(';') != -1) {
        break;
      }
      urlParts.add(next);
      prevPos = pos+1;
      pos = s.indexOf('/', prevPos);
    }
    // A URL ending in a slash adds nothing here, so its last node is a folder. An empty string
    // yields no segments, and its script is stored on the root.
    if (prevPos < s.length()) {
      urlParts.add(s.substring(prevPos));
    }
    return urlParts;
  }

  private void queueUpdate() {
    myUpdateQueue.queue(new ScriptsUpdate());
  }

  public void addListener(Runnable runnable) {
    myListeners.add(runnable);
  }

  private class ScriptsUpdate extends Update {
    public ScriptsUpdate() {
      // Every update has this same identity, so the queue merges pending updates into a single run
      // of the listeners.
      super("updateScripts");
    }

    public void run() {
      for (Runnable runnable : myListeners) {
        runnable.run();
      }
    }
  }

  public Project getProject() {
    return myDebugProcess.getSession().getProject();
  }

  public FileInfo getRootFileInfo() {
    return myRoot;
  }
}

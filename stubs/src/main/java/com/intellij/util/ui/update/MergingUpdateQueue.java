// Stand-in for the IDE's API: runs queued updates after the merging time span on the Swing event
// thread; an update replaces a waiting one with the same identity; nothing runs after disposal.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Alarm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MergingUpdateQueue implements Disposable {
  private final int myMergingTimeSpan;
  private final Map<Object, Update> myUpdates = new LinkedHashMap<Object, Update>();
  private final Alarm myAlarm;
  private volatile boolean myDisposed;

  /**
   * isActive is ignored and the queue always runs; the IDE's queue holds updates while inactive.
   */
  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent) {
    myMergingTimeSpan = mergingTimeSpan;
    myAlarm = new Alarm(Alarm.ThreadToUse.SHARED_THREAD, this);
    Disposer.register(parent, this);
  }

  public void queue(Update update) {
    synchronized (myUpdates) {
      boolean scheduled = !myUpdates.isEmpty();
      myUpdates.put(update.getIdentity(), update);
      if (scheduled) return;
    }
    myAlarm.addRequest(() -> SwingUtilities.invokeLater(this::flush), myMergingTimeSpan);
  }

  private void flush() {
    List<Update> updates;
    synchronized (myUpdates) {
      updates = new ArrayList<Update>(myUpdates.values());
      myUpdates.clear();
    }
    for (Update update : updates) {
      if (!myDisposed) update.run();
    }
  }

  public void dispose() {
    myDisposed = true;
  }
}

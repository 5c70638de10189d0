package com.evernote.provider;

import android.database.CursorWindow;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.LongSparseArray;
import android.util.SparseIntArray;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.record.LogHelper;
import com.evernote.util.SystemUtils;

import java.lang.reflect.Field;

/**
 * This class monitors open cursors for leaks. Enable it by calling LeakedCursorMonitor.start().
 * The monitor will run in a thread every 8 seconds and log a message if the number of open cursors is
 * >= OPEN_CURSOR_THRESHOLD. Internally, it accesses a hidden field of CursorWindow containing a map between
 * cursor windows and their respective processes.
 */
public final class LeakedCursorMonitor {
  public static final Logger LOGGER = Logger.getLogger(LeakedCursorMonitor.class);
  public static final int OPEN_CURSOR_THRESHOLD = 15;
  public static HandlerThread thread;

  @SuppressWarnings("unchecked")
  public static LongSparseArray<Integer> getWindowToPidMap() {
    try {
      Field field = CursorWindow.class.getDeclaredField("sWindowToPidMap");
      field.setAccessible(true);
      // Before KitKat Watch the hidden field is a SparseIntArray with int keys; they are widened
      // into a LongSparseArray so callers see one type.
      if (!SystemUtils.isKitKatWatchOrGreater()) {
        //convert old SparseIntArray to LongSparseArray
        LongSparseArray<Integer> convertedMap = new LongSparseArray<>();
        SparseIntArray windowToPidMap = (SparseIntArray) field.get(null);
        for (int i = 0; i < windowToPidMap.size(); i++) {
          int key = windowToPidMap.keyAt(i);
          convertedMap.put(key, windowToPidMap.get(key));
        }
        return convertedMap;
      }
      return (LongSparseArray<Integer>) field.get(null);
    } catch (Throwable t) {
      LOGGER.error("Couldn't get field", t);
      return null;
    }
  }

  public static int getOpenCursors(LongSparseArray<Integer> windowToPidMap) {
    SparseIntArray processToCursorCount = new SparseIntArray();
    //getWindowToPidMap returns a live map, so synchronize on it and compute from a copy
    synchronized (windowToPidMap) {
      int size = windowToPidMap.size();
      if (size == 0) {
        return 0;
      }

      for (int i = 0; i < size; ) {
        int pid = windowToPidMap.valueAt(i);
        processToCursorCount.put(pid, processToCursorCount.get(pid) + 1);
        ++i;
      }
    }

    int numOpenCursors = 0;
    // Adds up the per-pid counts, so cursors of every process in the map are included.
    int size = processToCursorCount.size();
    for (int i = 0; i < size; i++) {
      numOpenCursors += processToCursorCount.get(processToCursorCount.keyAt(i));
    }
    return numOpenCursors;
  }

  /**
   * Synchronized with stop() so only one monitor thread exists; a second start only logs a
   * warning.
   */
  public static synchronized void start() {
    if (thread != null) {
      LOGGER.warn("LeakedCursorMonitor already started");
      return;
    }

    thread = new HandlerThread("LeakedCursorMonitor", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();

    Handler handler = new Handler(thread.getLooper());
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            LongSparseArray<Integer> windowToPidMap = getWindowToPidMap();
            if (windowToPidMap != null) {
              int numOpenCursors = getOpenCursors(windowToPidMap);
              if (numOpenCursors >= OPEN_CURSOR_THRESHOLD) {
                LogHelper.logCount("LeakedCursorMonitor open cursors over threshold: ", numOpenCursors, LOGGER);
              }
            }

            // Re-posts itself, so checks repeat every 8 seconds until the looper quits, even when
            // the map could not be read.
            handler.postDelayed(this, 8000);
          }
        });

    LOGGER.debug("LeakedCursorMonitor started");
  }

  public static synchronized void stop() {
    if (thread == null) {
      return;
    }

    // quitSafely is only available from Jelly Bean MR2. Both stop the pending delayed check, which
    // ends the cycle; start() can then run again.
    if (SystemUtils.isJellyBeanMR2OrGreater()) {
      thread.quitSafely();
    } else {
      thread.quit();
    }
    thread = null;

    LOGGER.debug("LeakedCursorMonitor stopped");
  }
}

/*
 * Schedules Task runnables on one Looper's thread, with or without delay, and cancels pending
 * ones. A task with an id is sent as a Message whose what is the id and whose obj is the task; a
 * task without one is posted directly. Cancelling uses the same split.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class AppTaskHandler implements TaskHandler {

    public final Handler mHandler;

    public AppTaskHandler(Looper looper) {
        // Every message on this handler must carry a Runnable in obj, which is run on the looper's
        // thread.
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                ((Runnable) msg.obj).run();
            }
        };
    }

    @Override
    public void run(Task task) {
        // Sent the same way as other tasks, so id-based removal reaches it when an id is set.
        runTask(task, 0);
    }

    @Override
    public void runInMs(Task task, long delayMs) {
        runTask(task, delayMs);
    }

    @Override
    public void run(Task task, boolean clearExisting) {
        // Clearing before scheduling leaves only the new run pending.
        if (clearExisting) {
            clearExistingTasks(task);
        }

        runTask(task, 0);
    }

    @Override
    public void runInMs(Task task, long delayMs, boolean clearExisting) {
        if (clearExisting) {
            clearExistingTasks(task);
        }

        runTask(task, delayMs);
    }

    @Override
    public void clear(Task task) {
        clearExistingTasks(task);
    }

    public final void clearExistingTasks(Task task) {
        // By id, every pending message with that id is dropped, whatever task it carries; without
        // an id, only posts of this same task instance are dropped.
        if (task.isIdSet()) {
            mHandler.removeMessages(task.getId());
        } else {
            mHandler.removeCallbacks(task);
        }
    }

    public final void runTask(Task task, long delayMs) {
        if (task.isIdSet()) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(task.getId(), task), delayMs);
        } else {
            mHandler.postDelayed(task, delayMs);
        }
    }
}

/*
 * Wraps executor submissions in FutureTasks and supplies a comparator that orders queued
 * DownloadRunnables by priority and then by tiebreaker.
 */
package com.evernote.client.downloadmanager;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityTask<T> extends FutureTask<T> {

  public PriorityTask(Callable<T> callable) {
    super(callable);
  }

  public PriorityTask(Runnable runnable, T result) {
    super(runnable, result);
  }

  public static class PriorityTaskComparator implements Comparator<Runnable> {
    @Override
    public int compare(Runnable lhs, Runnable rhs) {
      if (lhs instanceof DownloadManagerImpl.DownloadRunnable &&
          rhs instanceof DownloadManagerImpl.DownloadRunnable) {
        DownloadInformation left = ((DownloadManagerImpl.DownloadRunnable) lhs).mDownloadInfo;
        DownloadInformation right = ((DownloadManagerImpl.DownloadRunnable) rhs).mDownloadInfo;

        // A higher mPriority sorts first: left 5 and right 2 give -3, so left runs earlier; at
        // equal priority the lower mTiebreakerPrioirty goes first.
        int eval = right.mPriority - left.mPriority;
        if (eval != 0) {
          return eval;
        }

        eval = left.mTiebreakerPrioirty - right.mTiebreakerPrioirty;
        return eval;
      } else {
        // Any pair that is not both DownloadRunnables compares as equal.
        return 0;
      }
    }
  }
}

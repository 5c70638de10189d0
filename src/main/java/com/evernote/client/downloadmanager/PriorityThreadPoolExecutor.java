package com.evernote.client.downloadmanager;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool whose queue is a PriorityBlockingQueue, so waiting tasks leave in comparator order
 * rather than submission order. The queue is unbounded, so the pool never grows past corePoolSize.
 * Priority only affects tasks that wait in the queue; while fewer than corePoolSize threads are
 * running, a new task starts at once.
 */
public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
  /**
   * Creates a new {@code ThreadPoolExecutor} with the given initial
   * parameters and default rejected execution handler.
   *
   * @param corePoolSize    the number of threads to keep in the pool, even
   *                        if they are idle.
   * @param maximumPoolSize the maximum number of threads to allow in the
   *                        pool.
   * @param keepAliveTime   when the number of threads is greater than
   *                        the core, this is the maximum time that excess idle threads
   *                        will wait for new tasks before terminating.
   * @param unit            the time unit for the {@code keepAliveTime} argument.
   * @param workQueue       the queue to use for holding tasks before they are
   *                        executed.  This queue will hold only the {@code Runnable}
   *                        tasks submitted by the {@code execute} method.
   * @param threadFactory   the factory to use when the executor
   *                        creates a new thread.
   * @throws IllegalArgumentException if one of the following holds:<br>
   *                                  {@code corePoolSize < 0}<br>
   *                                  {@code keepAliveTime < 0}<br>
   *                                  {@code maximumPoolSize <= 0}<br>
   *                                  {@code maximumPoolSize < corePoolSize}
   * @throws NullPointerException     if {@code workQueue}
   *                                  or {@code threadFactory} is null
   */
  public PriorityThreadPoolExecutor(int corePoolSize,
                                    int maximumPoolSize,
                                    long keepAliveTime,
                                    TimeUnit unit,
                                    PriorityBlockingQueue<Runnable> workQueue,
                                    ThreadFactory threadFactory) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
  }

  /**
   * submit wraps tasks in PriorityTask, which is not a DownloadRunnable, so the comparator treats
   * wrapped tasks as equal. Only DownloadRunnable instances passed directly to execute are ordered
   * by priority.
   */
  @Override
  public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
    return new PriorityTask<>(callable);
  }

  @Override
  public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
    return new PriorityTask<>(runnable, value);
  }
}

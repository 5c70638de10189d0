/*
 * Puts YXFutureTask and SerialFutureTask into one PriorityBlockingQueue, which shows they order
 * against each other through IThreadPriorityComparable.
 */
package com.obnevio.foundation.threading;

import static org.junit.Assert.assertSame;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The executors' priority queue hands out waiting tasks with the smallest priority value first. */
public class YXFutureTaskTest {

    @Test
    public void priorityQueueTakesMostUrgentTaskFirst() {
        // The tasks never run; only their priorities matter here.
        Runnable noop = () -> { };
        YXFutureTask<Object> background = new YXFutureTask<>(ThreadPriority.Background, noop, null);
        YXFutureTask<Object> interactive = new YXFutureTask<>(ThreadPriority.UserInteractive, noop, null);
        SerialFutureTask<Object> normal = new SerialFutureTask<>(ThreadPriority.Normal, noop, null, 60L, TimeUnit.SECONDS);
        PriorityBlockingQueue<IThreadPriorityComparable> queue = new PriorityBlockingQueue<>();
        // The tasks are added out of order, so the poll() order comes from comparison rather than
        // insertion: UserInteractive, then Normal, then Background.
        queue.add(background);
        queue.add(normal);
        queue.add(interactive);
        assertSame(interactive, queue.poll());
        assertSame(normal, queue.poll());
        assertSame(background, queue.poll());
    }
}

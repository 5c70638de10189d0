/*
 * Schedules a RunnableBlock with Background priority 10 ms ahead on a one-thread
 * YXScheduledThreadPoolExecutor and waits on its future. Inside the block it reads the running
 * thread's priority and expects ThreadPriority.Background's value.
 */
package com.obnevio.foundation.threading;

import static org.junit.Assert.assertEquals;

import android.os.Process;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A delayed task runs at the priority it was scheduled with. */
@RunWith(RobolectricTestRunner.class)
public class YXScheduledThreadPoolExecutorTest {

    @Test
    public void delayedTaskRunsAtItsPriority() throws Exception {
        YXScheduledThreadPoolExecutor executor = new YXScheduledThreadPoolExecutor(1);
        // A one-element array carries the priority out of the lambda.
        int[] seen = new int[1];
        executor.schedule(new RunnableBlock(ThreadPriority.Background, () -> {
            seen[0] = Process.getThreadPriority(Process.myTid());
            return Unit.INSTANCE;
        }), 10, TimeUnit.MILLISECONDS).get();
        executor.shutdown();
        assertEquals(ThreadPriority.Background.getValue(), seen[0]);
    }
}

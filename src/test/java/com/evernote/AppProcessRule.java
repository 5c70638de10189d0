/*
 * JUnit rule whose after() settles the app's background threads and then undoes what the app set
 * for the whole JVM. It waits, interrupts threads still sleeping and waits again, all while the
 * app's singletons still exist. Only then does it strip the app's crash handlers from the default
 * handler chain and reset RxJava hooks. It also drops the job manager, the job-intent enqueuers
 * and the cached component, and clears URL's stream handler factory.
 */
package com.evernote;

import androidx.core.app.JobIntentService;

import com.evernote.android.job.JobManager;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.crash.ApplicationCrashHandler;
import com.evernote.util.crash.IgnoreNaiveExceptionHandler;

import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * For tests that start the app's Application: {@code @Rule public final AppProcessRule app = new AppProcessRule();}
 * A test is the app's process, but the JVM runs the next tests on: when the test ends, the threads the app
 * still has running or sleeping finish first (at most 10 s), then what the app set for the whole JVM is taken back.
 */
public class AppProcessRule extends ExternalResource {

    @Override
    protected void after() {
        awaitBusyThreads(10_000);
        // A thread still asleep then (the app's start sleeps 20 s before its last work) is woken to finish its work
        // while the app's parts are still there, not in a later test.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // Only the test's thread group counts, so runner and JVM threads are left alone.
            if (e.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup() && isSleeping(e.getValue())) {
                e.getKey().interrupt();
            }
        }
        // Gives the interrupted threads time to finish what they were doing.
        awaitBusyThreads(10_000);
        // The app's crash handlers end the process with System.exit: they end with the test.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Peels one wrapper per loop until a handler from outside the app is left, which may be
        // null.
        while (handler instanceof IgnoreNaiveExceptionHandler || handler instanceof ApplicationCrashHandler) {
            handler = handler instanceof IgnoreNaiveExceptionHandler
                    ? ((IgnoreNaiveExceptionHandler) handler).mParentHandler
                    : ((ApplicationCrashHandler) handler).mFallbackHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Cleared so the next test's app registers its handlers again.
        SystemUtils.sUncaughtExceptionHandlersRegistered = false;
        // Drops every RxJava hook, whichever the app set.
        RxJavaPlugins.reset();
        // the job library's manager holds the test's context; the next test's app makes its own
        ReflectionHelpers.setStaticField(JobManager.class, "sInstance", null);
        // so do the job-intent services' enqueuers, which hold its job scheduler
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // Global caches the app's component, whose account manager holds the test's signed-in account
        Global.resetComponent();
        // URL takes a stream handler factory once per JVM; the app sets one in onCreate.
        try {
            // URL.setURLStreamHandlerFactory throws once a factory is set, so the static field is
            // emptied for the next app's onCreate.
            Field factory = URL.class.getDeclaredField("factory");
            factory.setAccessible(true);
            factory.set(null, null);
            // Cached handlers came from the old factory; clearing them makes URL ask the new one.
            Field handlers = URL.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the rule instead of leaving the factory in
            // place.
            throw new IllegalStateException(e);
        }
    }

    private static boolean isSleeping(StackTraceElement[] stack) {
        // True when the top frame is a Thread method whose name starts with sleep, such as
        // Thread.sleep, so threads in Object.wait or parked pool threads don't count.
        return stack.length > 0 && stack[0].getClassName().equals(Thread.class.getName())
                && stack[0].getMethodName().startsWith("sleep");
    }

    /** Waits while another thread of the test's thread group runs or sleeps; idle pool threads don't count. */
    private static void awaitBusyThreads(long timeoutMs) {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // With 10_000 the loop polls every 20 ms for about 10 s at most.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                Thread t = e.getKey();
                StackTraceElement[] stack = e.getValue();
                // RUNNABLE also covers threads blocked in native I/O; the calling thread is
                // excluded because it is the one waiting.
                busy |= t != Thread.currentThread() && t.getThreadGroup() == group
                        && (t.getState() == Thread.State.RUNNABLE || isSleeping(stack));
            }
            if (!busy) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting, so the rest of after() still
                // runs.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}

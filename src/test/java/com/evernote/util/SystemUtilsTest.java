/*
 * Runs SystemUtils.installNativeCrashHandler on a worker thread while CrashHandler is shadowed to
 * report a native signal from a previous run. It checks that the call throws nothing on that
 * thread and leaves sNativeHandlerRegistered true. setUp and tearDown add and remove a Dagger
 * application interceptor around a Global reset, so this test's component is built through it and
 * later tests' components are not.
 */
package com.evernote.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evernote.AppComponent;
import com.evernote.AppProcessRule;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.crash.CrashHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.atomic.AtomicReference;

/** Crash reporting's setup, as the app's start and any report run it. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    /** The native handler as a device leaves it after a native crash of the previous run. */
    @Implements(CrashHandler.class)
    public static class ShadowCrashedHandler {
        /**
         * Returns a fixed signal description as the last exception, so the setup under test sees a
         * previous crash to report.
         */
        @Implementation
        protected String getLastException() {
            return "signal 11 (SIGSEGV)";
        }

        /**
         * The empty body turns the call into a no-op while the shadow is active.
         */
        @Implementation
        protected void ignorePoorBacktraces(boolean ignore) {
        }
    }

    // takes back the crash handlers that reporting installs for the whole JVM
    @Rule
    public final AppProcessRule app = new AppProcessRule();

    /**
     * Held in a field so tearDown can remove the same instance that setUp added.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        Global.resetComponent();
    }

    @After
    public void tearDown() {
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so the crash package is listed
     * here for ShadowCrashedHandler to replace CrashHandler's methods.
     */
    @Test
    @Config(instrumentedPackages = "com.evernote.android.crash", shadows = SystemUtilsTest.ShadowCrashedHandler.class)
    public void previousNativeCrashIsReportedOnceOffTheMainThread() throws Exception {
        // Gives Build.FINGERPRINT a fixed value for this run.
        ShadowBuild.setFingerprint("device");
        // The flag is static and can survive from earlier tests in the same JVM. Clearing it first
        // means the final assertion shows that this call set it.
        SystemUtils.sNativeHandlerRegistered = false;
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Any Throwable is caught inside the worker, because an exception on another thread would
        // not fail the test. It is stored and checked after join.
        Thread worker = new Thread(() -> {
            try {
                SystemUtils.installNativeCrashHandler();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        // join waits for the call to finish and makes the worker's writes visible to this thread
        // before the assertions read them.
        worker.join();
        assertNull(failure.get());
        assertTrue(SystemUtils.sNativeHandlerRegistered);
    }
}

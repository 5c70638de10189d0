/*
 * Takes over uncaught-exception handling so that a crash is logged in full and then reported
 * either by a dialog or on the next startup. The constructor looks up a component through the
 * application context and injects a pref cleaner and a log setup. A crash then goes through these
 * steps in order: pref cleanup, logging of the exception and its cause chain, and a choice on app
 * visibility. If the app is hidden, a preference flag is set. If it is visible, the crash dialog
 * activity is started. Log shutdown always follows these steps. If any of this throws, the
 * fallback handler gets the crash, and the process is killed in every case.
 */
package com.evernote.util.crash;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.log.LogSetup;
import com.evernote.preferences.PrefCleaner;
import com.evernote.util.Global;

import javax.inject.Inject;

public class ApplicationCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final Logger LOGGER = Logger.getLogger(ApplicationCrashHandler.class);

    /**
     * Called only when this handler's own steps throw; a normal crash never reaches it.
     */
    public final Thread.UncaughtExceptionHandler mFallbackHandler;

    @Inject
    public PrefCleaner mPrefCleaner;

    @Inject
    public LogSetup mLogSetup;

    public ApplicationCrashHandler(@NonNull Thread.UncaughtExceptionHandler fallbackHandler) {
        mFallbackHandler = fallbackHandler;

        // Injection runs here so both fields are set before any crash can arrive.
        ApplicationCrashHandlerComponent component = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), ApplicationCrashHandlerComponent.class);
        component.inject(this);
    }

    /**
     * Logs each throwable in the getCause chain, starting at e; a null argument logs nothing.
     */
    public static void logCauses(Throwable e) {
        while (e != null) {
            LOGGER.fatal("cause: ", e);
            e = e.getCause();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // Wrapped on its own so that a cleanup failure is only logged and crash logging still
            // runs.
            try {
                mPrefCleaner.onFatalException(e);
            } catch (Throwable cleanupError) {
                LOGGER.error("Error while cleaning up pref files", cleanupError);
            }

            try {
                LOGGER.fatal("FATAL EXCEPTION!! -- Taking over default handler.", e);
                // The top exception was just logged, so the chain starts at its cause.
                logCauses(e.getCause());

                if (!Global.visibility().isApplicationVisible()) {
                    LOGGER.fatal("Application is not visible, silently killing process.");

                    // With no UI to ask the user, the crash is marked in a preference to be sent
                    // on startup.
                    Pref.SEND_CRASHES_ON_STARTUP.setValueImmediate(true);
                } else {
                    LOGGER.fatal("Application is visible. Showing Evernote crash dialog ...");

                    Context ctx = Evernote.getEvernoteApplicationContext();
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an Activity.
                    ctx.startActivity(new Intent(ctx, ENCrashDialogActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } finally {
                // Runs in both branches, and also when they throw.
                mLogSetup.shutdown();
            }
        } catch (Throwable handlingError) {
            // Our own handling failed, so let the fallback handler deal with the crash.
            mFallbackHandler.uncaughtException(t, e);
        } finally {
            // Reached even after the fallback handler returns, so the process always ends here.
            Global.evernoteProcess().killProcess();
        }
    }
}

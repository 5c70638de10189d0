/*
 * Static helpers for an Android app: version and device queries, activity launching with toast
 * fallbacks, stack-trace formatting, right-to-left detection, cached system-property reads and
 * crash reporting. The crash path is the most connected part. reportException moves work off the
 * main thread into logException, which first calls installExceptionHandlers. That installs the
 * native crash handler, then under sExceptionHandlerInitLock wraps the default uncaught handler
 * twice and starts AppCenter once its gates pass. A native crash saved by an earlier run is
 * reported through this same path, so the registration flags are set before reporting to stop
 * re-entry.
 */
package com.evernote.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.appstart.AppStartComponent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.crash.CrashHandler;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.Utils;
import com.evernote.util.crash.ApplicationCrashHandler;
import com.evernote.util.crash.IgnoreNaiveExceptionHandler;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SystemUtils {

	public static final Logger LOGGER = Logger.getLogger("SystemUtils");
    public static final String TAG = SystemUtils.class.getName();

	public static String getAppVersionString(Context ctx) {
		return getAppVersionString(ctx, ctx.getPackageName());
	}

	/**
	 * Builds "versionName(versionCode)" from the package manager, for example "7.1(1234)". It
	 * returns null when no package with that name is installed.
	 */
	public static String getAppVersionString(Context ctx, String pakName) {
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(pakName, 0);
			StringBuilder sb = new StringBuilder();
			sb.append(pinfo.versionName);
			sb.append("(");
			sb.append(pinfo.versionCode);
			sb.append(")");
			return sb.toString();
		} catch (PackageManager.NameNotFoundException nnfe) {
			return null;
		}
	}

    public static boolean isMarshmallowOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrGreater() {
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isLollipopOrGreater() {
       return true;
    }

    public static boolean isFlowScreen() {
        // Only an exact, case-insensitive model name matches, so "Flow" and "FLOW" match but "Flow
        // 2" does not.
        return Build.MODEL.toLowerCase().equals("flow");
    }

    public static boolean isKitKatOrGreater() {
        return true;
    }

    public static boolean isKitKatWatchOrGreater() {
        return true;
    }

    public static boolean isJellyBeanMR1OrGreater() {
        return true;
    }

    public static boolean isJellyBeanMR2OrGreater() {
        return true;
    }

    public static boolean isOreoOrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Starting the home launcher puts this app in the background without finishing any of its
     * activities.
     */
    public static void backgroundApp(Context context) {
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(startMain);
    }

    /**
     * Tries the app's own details page first, then the general apps list. If neither can be
     * started, or anything else fails, it shows a toast instead of throwing.
     */
    public static void openAppDetailsSettings(Context context) {
        final String packageName = context.getPackageName();
        try {
            // Open the specific App Info page:
            final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            // NEW_TASK is needed because the context may be the application context and not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Open the generic Apps page:
                final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable t) { // resiliency
            	ToastUtils.showToast(R.string.no_activity_found);
            }
        } catch (Throwable t) { // resiliency
        	ToastUtils.showToast(R.string.no_activity_found);
		}
    }

    /**
     * Starts the activity, showing a toast instead of crashing when no activity handles the intent.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.no_activity_found);
        }
    }

	/**
	 * Scans every account from the account manager, including inactive ones as requested by the
	 * false argument. It returns true at the first employee account and false for an empty list.
	 */
	public static boolean hasEvernoteEmployeeAccount() {
		List<AppAccount> allAppAccounts = Global.accountManager().getAccountsAsList(false);

		for (AppAccount appAcct : allAppAccounts) {
            if (appAcct.info().isEvernoteEmployee()) {
				return true;
			}
		}

		return false;
	}

    /**
     * @return true if the app wasn't launched by the user yet or data usage is blocked in China
     */
	public static boolean needToBlockDataUsage() {
		Context ctx = Evernote.getEvernoteApplicationContext();

		// The first-launch check runs before the China check, so a never-launched app is blocked
		// wherever it runs.
		if(!Pref.APP_LAUNCHED_BY_USER_ONCE.getValue()) {
			LOGGER.debug("needToBlockDataUsage - app wasn't launched, yet");
			return true;
		}

		// block data usage in China
		if (ChinaUtils.needToBlockDataUsage(ctx)) {
			LOGGER.debug("needToBlockDataUsage - china utils returned true");
			return true;
		}
		return false;
	}

    /**
     * @return true if it is allowed to report crashes
     */
	public static boolean shouldReportCrashes() {
        // All conditions must hold: the user setting, which defaults to true when unset, and
        // either a non-dev build or the dev override. For example, a dev build with
        // REPORT_CRASHES_ON_DEV off returns false even when the user setting is on.
        return Preferences.getBooleanValue("automatically_send_crash_logs",
                true) && (!Global.features().isDevBuild() ||
                        Pref.Test.REPORT_CRASHES_ON_DEV.getValue());
	}

    public static final String APP_CENTER_SECRET = "YOUR_APP_CENTER_SECRET";
    public static final String APP_CENTER_STAGE_SECRET = "YOUR_APP_CENTER_STAGE_SECRET";
    public static final String EVERNOTE_GA_NAME = "Evernote";

    /**
     * forceAutoUpload lets the caller continue past a negative shouldReportCrashes, which stands
     * for consent already given elsewhere.
     */
    public static void sendPreviousCrashesToServer(boolean forceAutoUpload) {
		if (!shouldReportCrashes()) {
            if (forceAutoUpload) {
                LOGGER.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false but has consent; continuing");
            } else {
                LOGGER.debug("sendPreviousCrashesToServer - shouldReportCrashes returned false and no consent; aborting");
                return;
            }
		}
		Context ctx = Evernote.getEvernoteApplicationContext();
		ChinaUtils.needToBlockDataUsage(ctx);
	}

	/**
	 * Guards the three registration flags below, so that the handler installers run at most once
	 * even when several threads report at the same time.
	 */
	public static final Object sExceptionHandlerInitLock = new Object();

    /**
     * Set only after the app and naive handlers are chained, so the wrapping is never applied
     * twice.
     */
    public static boolean sUncaughtExceptionHandlersRegistered = false;
    /**
     * Can stay false while the other flags are true, for example before privacy consent, and
     * installExceptionHandlers retries AppCenter on every later call.
     */
    public static boolean sAppCenterHandlersRegistered = false;
    public static boolean sNativeHandlerRegistered = false;

    /**
     * SharedPreferences file that caches values read by getSystemProperty.
     */
    public static final String PREF_FILE = "SystemUtils.pref";

    /**
     * @return true if the device manufacturer is Amazon
     */
    public static boolean isAmazonDevice() {
        String manufacturer = Build.MANUFACTURER;
        if(manufacturer != null) {
            // The manufacturer name is lower-cased and must equal "amazon" exactly, so "Amazon"
            // matches but "Amazon Inc" does not.
            return manufacturer.toLowerCase().compareTo("amazon") == 0;
        }
        return false;
    }


    /**
     * @return The name of the package that installed the application, or null if it's not possible to find out.
     */
    @Nullable
    public static String getInstallerPackage() {
        String installer = null;
        try {
            Context evernoteApplicationContext = Evernote.getEvernoteApplicationContext();
            // Asks about a fixed package name, not the calling context's package. The result is
            // null when the lookup throws or when no installer is recorded.
            installer = evernoteApplicationContext.getPackageManager().getInstallerPackageName("com.obnevio.everconnection");
        } catch (Exception e) {
            LOGGER.error("couldn't get installer package", e);
        }

        return installer;
    }

    @NonNull
    public static com.evernote.android.arch.appstart.Process getProcess() {
        // Resolves the process object through the AppStartComponent registered for the application
        // context.
        return Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), AppStartComponent.class).process();
    }

    /**
     * Reads the raw resource in 1024-character chunks until read returns -1. An IOException is
     * logged and whatever was read so far is returned, which can be an empty string. Bytes are
     * decoded with the platform default charset, because the reader is given none.
     */
    public static String getRawAsString(Context context, int resId) {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[1024];
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            InputStreamReader reader = new InputStreamReader(in);
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                writer.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.v(e, "Failed to load resource from activity " + context);
        } finally {
            // Only the stream is closed here, and any failure while closing is ignored so that the
            // text read so far is still returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
        }
        return writer.toString();
    }

    @WorkerThread
    public static String getWebViewVersionString(Context context) {
        // blockingGet waits for the resolver's result on the calling thread, which is why this
        // must not run on the main thread.
        return Components.INSTANCE.find(context, AppComponent.class).webViewVersionResolver()
                .resolveVersion().blockingGet().getVersion();
    }

    public static void installAppCrashHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The new handler receives the previous default handler, so each call adds one more layer
        // to the chain.
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationCrashHandler(currentHandler));
    }

    public static void installNaiveExceptionFilter() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed after installAppCrashHandler, so this filter wraps the app crash handler and
        // sees uncaught exceptions before it does.
        Thread.setDefaultUncaughtExceptionHandler(new IgnoreNaiveExceptionHandler(currentHandler));
    }

	/**
	 * Makes sure the handlers and AppCenter are set up before sending anything. Fatal errors go to
	 * Crashes.trackError. Non-fatal ones become an Analytics event named by the exception's
	 * toString, and a failure there is only logged.
	 */
	public static void logException(Throwable ex, boolean fatal) {
        boolean succeeded = installExceptionHandlers();
        if (!succeeded) {
            return;
        }
		if (fatal) {
            Crashes.trackError(ex);
		} else {
			try {
                Analytics.trackEvent(ex.toString());
			} catch (Throwable e) {
                LOGGER.error("Failed to send exception", e);
            }
		}
	}

    public static List<String> getCurrentStackTrace(final int maxLines) {
		return getCurrentStackTrace(maxLines, 3);
	}

	/**
	 * Returns an empty string outside dev builds. Each frame line gets startingString and a space
	 * in front, and the lines are joined with newlines.
	 */
	public static String getCurrentStackTraceAsString(final int maxLines, String startingString) {
		if (!Global.features().isDevBuild()) {
			return "";
		}
		List<String> lines = getCurrentStackTrace(maxLines, 4);
		List<String> toJoin = new ArrayList<String>(lines.size());
		for (String line : lines) {
			toJoin.add(startingString + " " + line);
		}
		return StringUtils.listToString(toJoin, "\n");
	}

	public static List<String> getCurrentStackTrace(final int maxLines, int skippedStartingLines) {
		return getCurrentStackTrace(maxLines, skippedStartingLines, false);
	}

	public static String getCurrentStackTraceAsString(final int maxLines) {
		return StringUtils.listToString(getCurrentStackTrace(maxLines, 5), "\n");
	}

	public static String getCurrentStackTraceAsString(final int maxLines, boolean alwaysReturn) {
		return StringUtils.listToString(getCurrentStackTrace(maxLines, 4, alwaysReturn), "\n");
	}

	/**
	 * Unless alwaysReturn is set, frames are returned only on dev builds with PRINT_STACKTRACES
	 * on. Otherwise an immutable empty list is returned.
	 */
	public static List<String> getCurrentStackTrace(final int maxLines, int skippedStartingLines, boolean alwaysReturn) {
		if (!alwaysReturn && (!Global.features().isDevBuild() || !Pref.Test.PRINT_STACKTRACES.getValue())) {
			return Collections.emptyList();
		}
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		List<String> out = new ArrayList<String>();
		int lines = 0;
		// The index and the counter advance together, so at most maxLines frames are taken from
		// skippedStartingLines onward. For example, 10 frames with a skip of 3 and maxLines 5 give
		// indices 3 to 7, and with maxLines 20 they give indices 3 to 9.
		for (int stackIndex = skippedStartingLines;
			 stackIndex < stackTraceElements.length && lines < maxLines;
			 stackIndex++, lines++) {
			StackTraceElement e = stackTraceElements[stackIndex];
			// Formats each frame as "at Class.method (File.java:42)". The file name may print as
			// null when the frame has none.
			StringBuilder builder = new StringBuilder()
					.append("at ")
					.append(e.getClassName())
					.append(".")
					.append(e.getMethodName())
					.append(" (")
					.append(e.getFileName())
					.append(":")
					.append(e.getLineNumber())
					.append(")");
			out.add(builder.toString());
		}
		return out;
	}

	public static String[] getSupportedAbis() {
		return Build.SUPPORTED_ABIS;
	}

	/**
	 * @param c
	 * @return true if the app is installed as part of the system image.
	 */
	public static boolean isPreloaded(final Context c) {
		try {
			String packageName = c.getPackageName();
			// Tests the FLAG_SYSTEM bit of the app's own ApplicationInfo. A lookup failure counts
			// as not preloaded.
			return (c.getPackageManager().getApplicationInfo(packageName, 0).flags &
					ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException notfound) {
			return false;
		}
	}

	public static boolean isXposedFrameworkInstalled() {
		// Short-circuits, so the stack scan runs only when the bridge-jar check returns false.
		return isXposedFrameworkInstalled1() || isXposedFrameworkInstalled2();
	}

	// looks for the Xposed bridge jar and asks it for its version
	public static boolean isXposedFrameworkInstalled1() {
		boolean installed = false;
		try {
			File bridgeJar = new File("/system/framework/XposedBridge.jar");
			if (bridgeJar.exists()) {
				// The app's private "dex" directory receives the optimized output that
				// DexClassLoader needs in order to load the jar.
				File dexDir = Evernote.getEvernoteApplicationContext().getDir("dex", 0);
				Method getXposedVersion = new DexClassLoader(bridgeJar.getPath(), dexDir.getPath(), null,
						ClassLoader.getSystemClassLoader()).loadClass("de.robv.android.xposed.XposedBridge")
						.getDeclaredMethod("getXposedVersion");
				// The method is made accessible before it is invoked. A missing class or method,
				// or any other throwable, leaves the result false.
				if (!getXposedVersion.isAccessible()) {
					getXposedVersion.setAccessible(true);
				}
				if (getXposedVersion.invoke(null) != null) {
					installed = true;
				}
			}
		} catch (Throwable t) {
			// ignore
		}
		return installed;
	}

	// looks for the Xposed entry point in the current stack
	public static boolean isXposedFrameworkInstalled2() {
		try {
			// Converts the whole current stack to one string and searches it for the bridge's
			// entry-point name. Any failure returns false.
			return Arrays.toString(Thread.currentThread().getStackTrace()).contains("XposedBridge.main");
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Reports the native crash left by a previous run at most once per process, because the flag
	 * is set under the lock before reporting. On Robolectric the flag is set without touching
	 * CrashHandler, so later calls skip it as well.
	 */
	public static void installNativeCrashHandler() {
		synchronized (sExceptionHandlerInitLock) {
			if (sNativeHandlerRegistered) {
				return;
			}

			// Robolectric reports this fixed fingerprint, so the native handler is never touched
			// under unit tests.
			if ("robolectric".equals(Build.FINGERPRINT)) { //means we're on Robolectric
				LOGGER.warn("Running robolectric unit tests, skip setting native crash handler");
				sNativeHandlerRegistered = true;
				return;
			}

			CrashHandler crashHandler = CrashHandler.instance();

			// Tells the crash handler to ignore poor backtraces. This is set before any stored
			// crash is read.
			crashHandler.ignorePoorBacktraces(true);

			// Set before reporting: off the main thread the report runs on this thread and comes
			// back here through installExceptionHandlers while the lock is still held.
			sNativeHandlerRegistered = true;

			final String lastException = crashHandler.getLastException();
			// Only a non-empty stored crash text is reported. A null or empty value means that no
			// native crash was left by the previous run.
			if (!TextUtils.isEmpty(lastException)) {
				reportNativeException(lastException);
			}
		}
	}


	public static void reportException(Throwable ex) {
		reportException(ex, false /* fatal */);
	}

	public static void reportFatalException(Throwable ex) {
		reportException(ex, true /* fatal */);
	}


	/**
	 * A null exception is dropped. On the main thread the report runs on a new thread. That thread
	 * waits on sExceptionHandlerInitLock if another thread is still installing handlers.
	 */
	public static void reportException(final Throwable ex, final boolean fatal) {
		if (ex == null) {
			return;
		}
		// keep the main thread free while reporting
		if (Utils.isMainThread()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					logException(ex, fatal);
				}
			}).start();
		} else {
			logException(ex, fatal);
		}
	}

	/**
	 * Internal builds rethrow the exception to the caller. Every other build swallows it and
	 * reports it as non-fatal.
	 */
	public static void throwExceptionIfInternalBuild(RuntimeException ex) throws RuntimeException {
		if (Global.features().isInternalBuild()) {
			throw ex;
		}
		reportException(ex, false /* fatal */);
	}

	/**
	 * Applies the emulator heuristics in order and returns true at the first match: fingerprint
	 * prefix, model text, Genymotion manufacturer, generic brand and device together, or the
	 * google_sdk product. A device that matches none is treated as real hardware.
	 */
	public static boolean isEmulator() {
		String fingerprint = Build.FINGERPRINT;
		if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")) {
			return true;
		}
		String model = Build.MODEL;
		if (model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for x86")) {
			return true;
		}
		if (Build.MANUFACTURER.contains("Genymotion")) {
			return true;
		}
		if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
			return true;
		}
		if ("google_sdk".equals(Build.PRODUCT)) {
			return true;
		}
		return false;
	}

    /**
     * Returns false without starting anything unless all three gates pass: privacy consent, a
     * non-dev build or the dev override, and no China data block. Because the result is stored in
     * sAppCenterHandlersRegistered, a false return lets a later call try again.
     */
    public static boolean installAppCenter() {
        if (!PrivacyUtil.checkIsAgree()) {
            return false;
        }

        if (Global.features().isDevBuild() && !Pref.Test.REPORT_CRASHES_ON_DEV.getValue()) {
            return false;
        }

        // block data usage in China
        if (ChinaUtils.needToBlockDataUsage(Evernote.getEvernoteApplicationContext())) {
            return false;
        }

        try {
            // Passing true makes shouldProcess accept every report. The listener is set before
            // AppCenter.start, so it is in place from the moment the crash module starts.
            AppCenterCrashListener listener = new AppCenterCrashListener(true);
            Crashes.setListener(listener);
            LOGGER.debug("installAppCenter - registered crash listener");

            AppCenter.start(Evernote.getEvernoteApplication(),
                    Evernote.isPublicBuild() ? APP_CENTER_SECRET : APP_CENTER_STAGE_SECRET,
                            Analytics.class, Crashes.class);
            LOGGER.debug("AppCenter - start");

            // A one-shot request: the flag is cleared right after the upload call, so it runs on a
            // single startup only.
            if (Pref.SEND_CRASHES_ON_STARTUP.getValue()) {
                sendPreviousCrashesToServer(false);
                Pref.SEND_CRASHES_ON_STARTUP.setValue(false);
            }

            return true;
        } catch (Exception ex) {
            LOGGER.error("Failed to register crash managers!!!!!!", ex);
            return false;
        }
    }

    /**
     * installNativeCrashHandler runs before this method takes the lock. Either way the lock is
     * re-entrant for the same thread, so the nested call that a native crash report makes from
     * here does not deadlock.
     */
    public static boolean installExceptionHandlers() {
        // we install native crash handler as the very first thing unless robolectric
        installNativeCrashHandler();
        // we need to make sure handlers are installed once as several listeners can use SystemUtils.logException
        synchronized (sExceptionHandlerInitLock) {
            if (sUncaughtExceptionHandlersRegistered) {
                // Once the handlers are chained, later calls only retry AppCenter if its earlier
                // start was refused.
                if (!sAppCenterHandlersRegistered) {
                    sAppCenterHandlersRegistered = installAppCenter();
                }
                return true;
            }
            installAppCrashHandler();
            sAppCenterHandlersRegistered = installAppCenter();
            installNaiveExceptionFilter();
            sUncaughtExceptionHandlersRegistered = true;
            return true;
        }
    }

    public static long getVersionCode() {
        return getVersionCode(Evernote.getEvernoteApplicationContext().getPackageName());
    }

    /**
     * From Android P the long version code is used, and before that the int versionCode. Any
     * failure, such as an unknown package, prints the stack trace and returns 0.
     */
    public static long getVersionCode(String packageName) {
        try {
            PackageInfo pInfo = Evernote.getEvernoteApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return pInfo.getLongVersionCode();
            } else {
                return pInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Listener passed to the AppCenter crash module. Processing and sending are allowed by the
     * forceAutoUpload flag or an employee account, reports are sent with no user prompt, and each
     * successful send is echoed to the tracker.
     */
    public static class AppCenterCrashListener extends AbstractCrashesListener {

        public boolean mForceAutoUpload;

        public AppCenterCrashListener(boolean forceAutoUpload) {
            mForceAutoUpload = forceAutoUpload;
        }

        @Override
        public void onBeforeSending(ErrorReport errorReport) {
            LOGGER.debug("onBeforeSending");
        }

        @Override
        public void onSendingFailed(ErrorReport errorReport, Exception e) {
            LOGGER.debug("onSendingFailed");
        }

        @Override
        public void onSendingSucceeded(ErrorReport errorReport) {
            LOGGER.debug("onSendingSucceeded");

            sendCrashToGA();
        }

        @Override
        public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport errorReport) {
            // Returning null adds no attachments to the report.
            return null;
        }

        @Override
        public boolean shouldProcess(ErrorReport errorReport) {
            // The account scan runs first on every report. With mForceAutoUpload true, every
            // report is processed regardless of the accounts.
            return hasEvernoteEmployeeAccount() || mForceAutoUpload;
        }

        @Override
        public boolean shouldAwaitUserConfirmation() {
            // Returning false makes reports go out without asking the user to confirm them.
            return false;
        }

        /**
         * Sends three tracker events for one successfully sent crash report: an immediate event, a
         * data-warehouse event and an exception record.
         */
        public void sendCrashToGA() {
            GATracker.trackEventImmediately("sys_log", "app_crash", "");
            GATracker.trackDataWarehouseEvent("crash", "general_crash", "");
            GATracker.trackException("previous_instance_crashed");
        }
    }

    /**
     * Logs the native crash and reports it as a fatal exception if crash reporting is allowed.
     */
    public static void reportNativeException(@NonNull final String exception) {
        final String crashHandlerRev = "CrashHandler rev: 418244f Jenkins Build: 21\n";
        final String pageCamRev = "PageCam rev: 501202e2 Version: v.5.9.05\n";
        // Two fixed revision lines are put in front of the native crash text, so the logged and
        // reported message carries them.
        final String crashReportString = crashHandlerRev + pageCamRev + exception;
        LOGGER.error("------  nativeCrashHandler called [" + crashReportString + "]");
        // The crash is always written to the log, but tracking and reporting stop here when crash
        // reporting is not allowed.
        if (!SystemUtils.shouldReportCrashes()) {
            LOGGER.debug("reportNativeException - shouldReportCrashes returned false; aborting");
            return;
        }
        try {
            GATracker.trackEvent("internal_android_exception", EVERNOTE_GA_NAME, "NativeCrashHandler", 0L);
        } catch (Exception e) {
            LOGGER.error("error in tracking nativecrash");
        }
        try {
            // Wraps the text in a new Exception and reports it as fatal. If this runs off the main
            // thread it re-enters installExceptionHandlers synchronously.
            reportFatalException(new Exception(crashReportString));
        } catch (Exception e) {
            // ignore
        }
    }

    @Deprecated
	public static boolean isRTL() {

		// The default locale is checked first, and the input methods are consulted only when it is
		// not right-to-left.
		if (isRTL(Locale.getDefault()))
			return true;

		//most probable - fallback if Locale.getDefault is not set properly
		android.view.inputmethod.InputMethodManager imm = SystemService.inputMethodManager(Evernote.getEvernoteApplicationContext());
		List<InputMethodInfo> methods = imm.getEnabledInputMethodList();

		try {
			for (InputMethodInfo method : methods) {

				List<InputMethodSubtype> submethods = imm.getEnabledInputMethodSubtypeList(method, true);
				if (submethods == null) {
					continue;
				}

				for (InputMethodSubtype submethod : submethods) {
					try {
						// Only keyboard-mode subtypes count. Their locale string, such as "ar",
						// becomes a Locale, and the first right-to-left one returns true.
						if (submethod.getMode().equals("keyboard")) {

							String language = submethod.getLocale();

							LOGGER.debug("Available input method locale: " + language);

							if (isRTL(new Locale(language)))
								return true;

						}
					} catch (Exception e) {
						//do nothing - some languages locales are not parsable
					}
				}

			}
		} catch (Exception e) {
			//do nothing - some languages locales are not parsable
		}

		return false;
	}

	/**
	 * Takes the first character of the locale's display name, rendered in the default locale, and
	 * checks its Unicode directionality. For example, a name starting with a Hebrew letter gives
	 * DIRECTIONALITY_RIGHT_TO_LEFT and returns true. An empty name or any exception returns false.
	 */
	public static boolean isRTL(Locale locale) {
		try {
			String locale_def = locale.getDisplayName();

			if (!TextUtils.isEmpty(locale_def)) {
				char first_letter = locale_def.charAt(0);
				int directionality = Character.getDirectionality(first_letter);
				boolean isRTL = directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
						|| directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;

				LOGGER.debug("isRTL(): " + locale.toString() + " result:" + isRTL);
				return isRTL;
			}
		} catch (Exception e) {
			LOGGER.error("isRTL(): failed", e);
		}

		return false;
	}

	/**
	 * @return value of system property, null if it couldn't be read
	 */
	public static String getSystemProperty(final String systemProperty) {
		return getSystemProperty(systemProperty, true);
	}

	/**
	 * Reads the system property using reflection and caches it in {@link #PREF_FILE}.
	 *
	 * @return value of system property, null if it couldn't be read
	 */
	public static String getSystemProperty(final String systemProperty, boolean useCache) {
		// With useCache, a key already in PREF_FILE is returned without a fresh read. Passing
		// false always reads again and overwrites the cached value.
		Context appContext = Evernote.getEvernoteApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (useCache && prefs.contains(systemProperty)) {
			return prefs.getString(systemProperty, null);
		}

		String systemPropertyValue = null;
		try {
			// android.os.SystemProperties is reached through reflection. Its get(String) is called
			// statically, and on any failure the value stays null and nothing is cached.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getDeclaredMethod("get", String.class);
			systemPropertyValue = (String) get.invoke(null, systemProperty);
			prefs.edit().putString(systemProperty, systemPropertyValue).apply();
		} catch (Exception e) {
			LOGGER.error("Couldn't find class android.os.SystemProperties", e);
		}

		return systemPropertyValue;
	}
}

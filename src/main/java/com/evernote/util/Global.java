/*
 * Holds one process-wide Global, created lazily through Evernote.initGlobal() and initialised by
 * set(), and exposes static accessors for app-scoped services. Accessors that go through
 * getAppComponent() read from the Dagger AppComponent found for the application context, which is
 * cached in a static field. The others call get() and delegate to an abstract locate method that a
 * subclass implements. get() only locks until an instance is published, and hands the instance
 * under construction to code running inside its own init().
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.ServiceBinder;
import com.evernote.android.arch.common.globals.VisibilityTracker;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.collect.app.CollectAvailableHelper;
import com.evernote.android.process.EvernoteProcess;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManager;
import com.evernote.client.ForegroundSyncManager;
import com.evernote.client.SyncEventSender;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.tracker.EventTracker;
import com.evernote.preferences.PrefKt;
import com.evernote.properties.ReleaseProperties;
import com.evernote.provider.SDCardManager;
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader;
import com.evernote.util.http.DefaultHttpClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.obnevio.clipper.WebClipController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Global application-scoped components should be encapsulated here and accessed through singletons.
 */
public abstract class Global {

    /**
     * Set only after init() has returned, so a non-null value here is a fully initialised
     * instance; get() reads it without locking on the fast path.
     */
    private static final AtomicReference<Global> INSTANCE = new AtomicReference<>();

    /**
     * The instance whose init() is running. Only read and written while holding Global.class.
     */
    private static Global sInitializing;

    /**
     * Cached component, looked up once by getAppComponent() and cleared by resetComponent().
     */
    private static AppComponent appComponent;

    /**
     * The second INSTANCE read under the lock catches another thread that published in the
     * meantime. sInitializing serves a call made from inside init(): set() holds the same monitor,
     * so only the initialising thread can see it. Otherwise a new instance is built, and set()
     * runs its init() before publishing it.
     */
    @NonNull
    public static Global get() {
        Global global = INSTANCE.get();
        if (global == null) {
            synchronized (Global.class) {
                global = INSTANCE.get();
                if (global == null) {
                    global = sInitializing;
                }
                if (global == null) {
                    global = Evernote.initGlobal();
                    set(global);
                }
            }
        }
        return global;
    }


    /**
     * Keeps the instance available to the initializing thread while init() runs and publishes it
     * afterwards. A get() made from inside init() therefore returns this instance instead of
     * calling initGlobal() again. The lock is the same Global.class monitor used in get().
     */
    public static synchronized void set(@NonNull Global global) {
        // Cleared in finally, so a failing init() leaves neither field pointing at the half-built
        // instance; INSTANCE stays unset and the next get() calls initGlobal() again.
        sInitializing = global;
        try {
            global.init();
        } finally {
            sInitializing = null;
        }
        INSTANCE.set(global);
    }

    public abstract void init();


    //region dagger singleton helpers
    private static AppComponent getAppComponent() {
        // Same double-checked pattern as get(); the component is found once unless
        // resetComponent() clears the cache.
        if (appComponent == null) {
            synchronized (Global.class) {
                if (appComponent == null) {
                    appComponent = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), AppComponent.class);
                }
            }
        }
        return appComponent;
    }

    @VisibleForTesting
    public static void resetComponent() {
        // The next accessor that goes through getAppComponent() looks the component up again.
        appComponent = null;
    }


    public static com.evernote.android.arch.common.util.Clock clock() {
        return getAppComponent().clock();
    }

    public static EventTracker tracker() {
        return getAppComponent().eventTracker();
    }

    public static AppAccountManager accountManager() {
        return getAppComponent().appAccountManager();
    }

    /**
     * Asks the account manager on every call, so the result follows whichever account is the
     * default at that moment.
     */
    public static AppAccount defaultAccount() {
        return accountManager().getDefaultAccount();
    }

    public static CookieUtil cookieUtil() {
        return getAppComponent().cookieUtil();
    }

    public static FileSupport file() {
        return getAppComponent().fileSupport();
    }

    public static FeatureUtil features() {
        return getAppComponent().featureUtil();
    }

    public static WorkspaceDashboardLoader dashboardLoader() {
        return getAppComponent().workspaceDashboardLoader();
    }

    public static SyncEventSender syncEventSender() {
        return getAppComponent().syncEventSender();
    }

    //endregion

    //region assorted accessors

    public static GoogleAnalytics googleAnalytics(Context context) {
        // Every accessor in this region goes through get(), so the first use of any of them can
        // trigger initGlobal() and init().
        return get().locateGoogleAnalytics(context);
    }

    public static ForegroundSyncManager foregroundSync() {
        return get().locateForegroundSyncManager();
    }

    public static SplitTesting splitTest() {
        return get().locateSplitTesting();
    }

    public abstract SplitTesting locateSplitTesting();

    public static SDCardManager sdCardManager(Context context) {
        return get().locateSDCardManager(context);
    }

    public abstract SDCardManager locateSDCardManager(Context context);

    public static VisibilityTracker visibility() {
        return get().locateVisibilityTracker();
    }

    public abstract VisibilityTracker locateVisibilityTracker();

    public static PrefKt prefs() {
        return get().locatePreferencesHelper();
    }

    public abstract PrefKt locatePreferencesHelper();

    public abstract SharedPreferences locatePreferences();

    public static SharedPreferences testPrefs() {
        return get().locateTestPreferences();
    }

    public abstract SharedPreferences locateTestPreferences();

    public static CollectAvailableHelper collectAvailableHelper() {
        return get().locateCollectAvailableHelper();
    }

    /**
     * The app is built for the OBNEVIO service when its "version" flavour tag says so.
     */
    public static boolean isLocalAppObnevioByTag() {
        // Calling equals on the literal returns false instead of throwing if the flavour constant
        // is null.
        return "obnevio".equals(com.obnevio.everconnection.BuildConfig.FLAVOR_version);
    }

    public static ReleaseProperties releaseProperties() {
        return get().locateReleaseProperties();
    }

    public abstract ReleaseProperties locateReleaseProperties();

    public static DefaultHttpClient httpClient() {
        return get().locateHttpClient();
    }
    public abstract DefaultHttpClient locateHttpClient();

    public abstract EvernoteProcess locateEvernoteProcess();

    public abstract ForegroundSyncManager locateForegroundSyncManager();

    public abstract CollectAvailableHelper locateCollectAvailableHelper();

    public abstract GoogleAnalytics locateGoogleAnalytics(Context context);

    public static ENPurchaseServiceClient purchaseClient() {
        return get().locateENPurchaseServiceClient();
    }

    public abstract ENPurchaseServiceClient locateENPurchaseServiceClient();

    public static IInAppBillingService googleInAppBillingService(IBinder service) {
        return get().locateGoogleInAppBillingService(service);
    }

    public abstract IInAppBillingService locateGoogleInAppBillingService(IBinder service);

    public static EvernoteProcess evernoteProcess() {
        return get().locateEvernoteProcess();
    }

    public static WebClipController webClipController() {
        return get().locateWebClipController();
    }

    public abstract WebClipController locateWebClipController();

    public static ServiceBinder serviceBinder() {
        return get().locateServiceBinder();
    }

    public abstract ServiceBinder locateServiceBinder();

    //endregion
}

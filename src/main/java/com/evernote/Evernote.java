/*
 * Runs the process-wide startup of the app as its Android Application, and holds static helpers
 * that the rest of the code reads. attachBaseContext turns push auto-init off and installs
 * MultiDex; onCreate records the static context, injects Dagger fields, applies preferences and
 * theme, and calls initLibrary only when PrivacyUtil reports consent. initLibrary skips forked
 * processes, records version upgrades, adjusts the SVG crash count, and starts a background thread
 * that uses sleeps to space out billing, breadcrumb logging, entity-count healing and reminders.
 * Static timestamps feed the ten-minute "recently" checks, and ActivityLifecycleHandler drives the
 * start, resume and stop callbacks that keep the cold-start and stopped flags.
 */
package com.evernote;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.multidex.MultiDex;

import com.evernote.android.arch.appstart.theming.ThemeChangeBroadcastReceiver;
import com.evernote.android.arch.dagger.ComponentProvider;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.app.CollectAppAdapter;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.multishotcamera.IAppCameraConnector;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.rx.RxHelper;
import com.evernote.android.state.StateSaver;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.fakes.FakeBillingGlobal;
import com.evernote.client.AppAccount;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.tracker.GATracker;
import com.evernote.client.tracker.PermissionTracker;
import com.evernote.common.AndroidCommon;
import com.evernote.common.app.connector.EvernoteAppService;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.market.billing.transactions.BillingTransactions;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.MessageManager;
import com.evernote.notifications.Channels;
import com.evernote.properties.ReleaseProperties;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.SDCardManager;
import com.evernote.provider.ThumbnailDataStore;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.storage.StorageUtils;
import com.evernote.ui.LGSmartBulletinWidget;
import com.evernote.ui.helper.LinkedNotebookHelper;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.LinkedTagsHelper;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.NotebookHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PlacesHelper;
import com.evernote.ui.helper.ShortcutsHelper;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.helper.TagsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.bitmapcache.BitmapCache;
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader;
import com.evernote.ui.workspace.detail.WorkspaceDashboardWebView;
import com.evernote.util.AppGlobal;
import com.evernote.util.AppUpgradeHelper;
import com.evernote.util.BitmapUtil;
import com.evernote.util.BuildConfigUtil;
import com.evernote.util.ChinaUtils;
import com.evernote.util.CollectStatelessAdapter;
import com.evernote.util.EDAMUsage;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.LibraryActivityAdapter;
import com.evernote.util.LibraryStatelessAdapter;
import com.evernote.util.PCodeManager;
import com.evernote.util.SystemUtils;
import com.evernote.util.TimeUtils;
import com.evernote.util.UpdateManager;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.evernote.util.ossupport.AndroidAutoBackup;
import com.evernote.util.ossupport.SyncHelper;
import com.evernote.widget.ThumbnailCache;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.aaid.init.AutoInitHelper;
import com.meituan.android.walle.WalleChannelReader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.android.tpush.XGPushConfig;
import com.tspoon.traceur.Traceur;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.BuildConfig;
import com.obnevio.everconnection.businesscard.AppCameraConnector;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.privacy.YXURLStreamHandlerFactory;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import com.obnevio.utils.DarkModeUtils;
import com.obnevio.utils.NoteUtils;
import com.obnevio.websocket.service.WebSocketService;
import com.obnevio.xgpush.common.XgPushController;
import com.obnevio.xgpush.common.XgUtil;

import ext.android.content.ContextKt;

import io.flutter.embedding.engine.FlutterEngineGroup;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Acts as the process Application, as the provider of the Dagger AppComponent, and as the factory
 * that library modules call for their adapters and camera connector. ActivityLifecycleHandler,
 * registered in onCreate, calls the LifecycleListener methods near the end of the class.
 */
public class Evernote extends Application implements EvernoteAppStatelessAdapter.Factory, CollectAppAdapter.Factory, EvernoteAppService.Factory, IAppCameraConnector.Factory, ActivityLifecycleHandler.LifecycleListener, ComponentProvider<AppComponent> {

    /**
     * Tri-state values for mMotoPrintStatus and mMotorolaTaskifyStatus. NOT_CHECKED makes the
     * synchronized checker resolve its intent once; after that, SUPPORTED or NOT_SUPPORTED is
     * cached for the life of the process.
     */
    public static final int NOT_CHECKED = 0;

    public static final int NOT_SUPPORTED = 1;

    public static final int SUPPORTED = 2;

    public static final boolean DEBUG = false;

    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600,000). This is the window used by
     * hasCrashedRecently, wasDeepLinkedRecently and wasNotificationsTappedRecently.
     */
    public static final long ACTION_FRESHNESS = 10 * 60 * 1000;

    /**
     * Install channel name. It stays null until initLibrary reads it with WalleChannelReader, and
     * becomes the literal No_Channel when the reader finds none.
     */
    public static String channel = null;

    /**
     * Assigned at the very start of onCreate, so it is null during attachBaseContext and in any
     * code that runs before the Application is created.
     */
    public static Evernote sApplication;

    /**
     * Set at the same time as sApplication unless setEvernoteApplicationContext replaces it. Every
     * static getter below that needs a Context reads this field.
     */
    public static Context sApplicationContext;

    /**
     * Set by processStartedSync and never cleared in this class; both accessors synchronize on the
     * Evernote class.
     */
    public static boolean sHasProcessStartedSync = false;

    /**
     * Written only in initLibrary, so it stays false while consent is missing and initLibrary has
     * not run.
     */
    public static boolean sIsPublicBuild = false;

    /**
     * Non-null only after installLeakCanary, which onCreate calls when the LEAK_CANARY test pref
     * is on; watchForLeak does nothing while it is null.
     */
    public RefWatcher mRefWatcher;

    /**
     * Defaults to 0, not to the -1 sentinel used by sLastDeepLinkedTime. The >= 0 guard in
     * wasNotificationsTappedRecently therefore lets it through, and TimeUtils decides the result.
     */
    public static long sLastNotificationsTappedTime;

    /**
     * Copy of Pref.SVG_CRASH_COUNT loaded in initLibrary; a value of three or more makes
     * hasExceededSvgCrashThreshold true.
     */
    public static int sNumSvgCrashes = 0;

    public static final Logger LOGGER = Logger.getLogger(Evernote.class);

    /**
     * -1 means no deep link has happened in this process; setDeepLinked stores the current time in
     * milliseconds.
     */
    public static long sLastDeepLinkedTime = -1;

    /**
     * -2 means not yet read from preferences, and -1 means no crash is stored. Any other value is
     * the crash time that hasCrashedWithin compares against.
     */
    public static long sLastCrashTime = -2;

    public static boolean sLaunchClipperEducation = false;

    /**
     * Held for the whole of openOrCreateDatabase, so two threads cannot create directories and
     * open a database file through that method at the same time.
     */
    public static final Object sDBOpenorCreateLock = new Object();

    /**
     * When true, initLibrary returns after the push and AndroidCommon setup and skips everything
     * from setupJobManager onward.
     */
    public boolean isInitializedLibrary = false;

    /**
     * True from the end of initLibrary until the first onApplicationStarted call, which uses it to
     * handle that first start differently from later ones.
     */
    public boolean isApplicationColdStart = false;

    @Inject
    public Channels mChannels;

    @Inject
    public GooglePlayServicesResolver mPlayServicesResolver;

    @Inject
    public WorkspaceDashboardLoader mWorkspaceDashboardLoader;

    /**
     * Intent action that isMotoPrintSupported resolves against the package manager.
     */
    public static final String MOTO_PRINT = "com.directoffice.android.intent.action.PRINT";

    /**
     * Cached result of isMotorolaTaskifySupported; read and written only inside that synchronized
     * method.
     */
    public int mMotorolaTaskifyStatus = NOT_CHECKED;

    /**
     * Cached result of isMotoPrintSupported, guarded in the same way by its synchronized method.
     */
    public int mMotoPrintStatus = NOT_CHECKED;

    /**
     * Created as the last step of initLibrary; null when initLibrary has not run or has returned
     * early.
     */
    public FlutterEngineGroup flutterEngineGroup;

    /**
     * Pairs a raw resource id with the file name under which generateFiles writes it in the temp
     * directory.
     */
    public static class ResourceWithFileName {

        public int id;

        public String fileName;

        public ResourceWithFileName(int res, String name) {
            id = res;
            fileName = name;
        }
    }

    /**
     * Both file names start with a dot. generateFiles deletes and rewrites each one, in this
     * order, whenever a logged-in startup reaches initProductionRequirements.
     */
    public static final ResourceWithFileName[] GENERATED_RESOURCES = new ResourceWithFileName[]{new ResourceWithFileName(com.obnevio.everconnection.R.raw.js_note_script, ".note_script.js"), new ResourceWithFileName(com.obnevio.everconnection.R.raw.js_edit_note_script, ".edit_note_script.js")};

    /**
     * Replaces the static context read by getEvernoteApplicationContext. onCreate assigns the same
     * field, so a value set earlier is overwritten when the Application is created.
     */
    public static void setEvernoteApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static boolean hasCrashedRecently() {
        return hasCrashedWithin(ACTION_FRESHNESS);
    }

    /**
     * Example: with a crash stored at time T, a call at T plus five minutes with a ten-minute
     * delta returns true when TimeUtils.hasTimeElapsed says ten minutes have not passed. With no
     * crash stored, the answer is false and TimeUtils is never asked.
     */
    public static boolean hasCrashedWithin(long delta) {
        // make sure we've initialized the underlying value
        if (sLastCrashTime == -2) {
            // Preferences are read only on the first call; later calls reuse the static field
            // instead of rereading LAST_CRASH_TIME.
            sLastCrashTime = Preferences.getLongValue("LAST_CRASH_TIME", -1);
        }

        if (sLastCrashTime == -1) {
            return false;
        } else {
            return !TimeUtils.hasTimeElapsed(sLastCrashTime, delta);
        }
    }

    public static boolean sNewUser = false;

    /**
     * Non-internal builds always get AppGlobal. An internal build gets FakeBillingGlobal only when
     * the USE_FAKE_GOOGLE_BILLING test preference is true, and gets AppGlobal otherwise, including
     * when the preference is unset.
     */
    @NonNull
    public static Global initGlobal() {
        Logger.v("[Evernote] release type = public");
        return !BuildConfigUtil.isInternalBuild() ? AppGlobal.INSTANCE :
                Preferences.getTestPreferences().getBoolean(Pref.Test.USE_FAKE_GOOGLE_BILLING.getKey(), false) ? FakeBillingGlobal.INSTANCE : AppGlobal.INSTANCE;
    }

    /**
     * Reads and writes of sNewUser both synchronize on the Evernote class; initLibrary resets the
     * flag to false on each full initialization.
     */
    public static synchronized boolean isNewUser() {
        return sNewUser;
    }

    public static synchronized void setNewUser(boolean newUser) {
        sNewUser = newUser;
    }

    public static Evernote getEvernoteApplication() {
        return sApplication;
    }

    public static boolean isAppStopped() {
        return mIsAppStopped;
    }

    /**
     * Starts true before any activity has started; onApplicationStarted clears it and
     * onApplicationStopped sets it again.
     */
    public static boolean mIsAppStopped = true;

    public static boolean isPublicBuild() {
        return sIsPublicBuild;
    }

    /**
     * Internal builds can force the answer through the PROMO_PRELOAD_FLAG test pref, but only when
     * that pref exists. Otherwise, and in every other build, PCodeManager decides.
     */
    public static boolean isPreloaded() {
        if (Global.features().isInternalBuild()) {
            Pref.TestBooleanPref preloadPref = Pref.Test.PROMO_PRELOAD_FLAG;
            if (preloadPref.exists()) {
                return preloadPref.getValue();
            }
        }
        // The instance returned here is discarded; the answer comes from the static
        // isPreloadFlagSet call below, with false as its argument.
        PCodeManager.getInstance(getEvernoteApplicationContext());
        return PCodeManager.isPreloadFlagSet(false);
    }

    /**
     * Counts of 0 to 2 give false; 3 and above give true.
     */
    public static boolean hasExceededSvgCrashThreshold() {
        return sNumSvgCrashes >= 3;
    }

    public static synchronized void processStartedSync() {
        sHasProcessStartedSync = true;
    }

    public static synchronized boolean hasProcessStartedSync() {
        return sHasProcessStartedSync;
    }

    public static Context getEvernoteApplicationContext() {
        return sApplicationContext;
    }

    /**
     * The selected bootstrap profile decides whenever one exists: only the name compared below
     * gives true, and any other name gives false whatever the locale. Only when there is no
     * profile does ChinaUtils.isChinaLocale on the device locale decide.
     */
    public static boolean shouldShowChineseEvernote() {
        Login login = Login.getInstance();
        BootstrapProfile bootstrapProfile = login.getSelectedBootstrapProfile();
        Context context = getEvernoteApplicationContext();
        if (null != bootstrapProfile) {
            return "Evernote-China".equals(bootstrapProfile.getName());

        }
        return ChinaUtils.isChinaLocale(context.getResources().getConfiguration().locale);
    }

    /**
     * Runs at most once per seven days. If the last run was three days ago it returns at once; if
     * it was eight days ago it stores the current time before checking availability, so the time
     * is recorded even if the check below throws.
     */
    @WorkerThread
    public static void trackGooglePlayServicesAvailability(Context appCtx) {
        long lastTracking = Pref.PLAY_SERVICES_TRACKED.getValue();
        //If the last tracking was performed less than one week ago, then don't track again
        if (lastTracking > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)) {
            return;
        } else {
            Pref.PLAY_SERVICES_TRACKED.setValue(System.currentTimeMillis());
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(appCtx);
        if (result != ConnectionResult.SUCCESS) {
            googleApiAvailability.isUserResolvableError(result);
        }
    }

    /**
     * Returns false for every context; the parameter is never read.
     */
    public static boolean hasPlayServices(Context context) {
        return false;
    }

    /**
     * Returns false at once when ChinaUtils.isNeedGoolePlayService() is false. Otherwise it
     * returns true only when some activity can handle a store details intent for the Play services
     * package, limited to the store app's package.
     */
    public static boolean canUpdatePlayServices(Context context) {
        if (!ChinaUtils.isNeedGoolePlayService()) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
        intent.setPackage("com.android.vending");
        return Utils.isCallable(context, intent);
    }

    /**
     * This doesn't synchronize on counters for accuracy.
     */
    public static void updateCounts(AppAccount account, boolean checkNotebooks, boolean checkNotes, boolean checkBusinessNotes, boolean checkTags, boolean checkPlaces, boolean checkShortcuts) {
        // setEntityCounts is the last statement in this try. Any Exception thrown by a helper or
        // by account info therefore leaves every stored count unchanged and is only logged.
        try {
            if (account == null) {
                return;
            }

            // -1 marks a count with nothing to write. A count keeps -1 when its flag is off or
            // when the database count equals the value already in account info.
            int numberOfNotes = -1;
            int numberOfSkitches = -1;
            int numberOfQMemo = -1;
            int numberOfSNotes = -1;
            if (checkNotes) {
                NotesHelper notesHelper = new NotesHelper(account);
                numberOfNotes = (int) notesHelper.getCountBySql();
                // Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfNotes == account.info().getNumberOfNotes()) {
                    // Example: the database holds 120 notes and account info already says 120, so
                    // this becomes -1. If info said 118, the 120 would be kept and written below.
                    numberOfNotes = -1;
                }

                notesHelper.clean();
                notesHelper = null;

                // One helper serves three queries. The filter's content class is replaced before
                // each count: first SKITCH and SKITCH_PDF, then SAMSUNG_SNOTE, then QMEMO.
                NotesHelper notesHelperSkitches = new NotesHelper(account);
                NotesFilter notesFilter = new NotesFilter(account);

                notesFilter.setContentClass(ContentClass.SKITCH, ContentClass.SKITCH_PDF);
                numberOfSkitches = (int) notesHelperSkitches.getCountBySql(notesFilter);
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfSkitches == account.info().getNumberOf("NUMBER_OF_SKITCHES")) {
                    numberOfSkitches = -1;
                }

                notesFilter.setContentClass(ContentClass.SAMSUNG_SNOTE);
                numberOfSNotes = (int) notesHelperSkitches.getCountBySql(notesFilter);
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfSNotes == account.info().getNumberOf("NUMBER_OF_SNOTES")) {
                    numberOfSNotes = -1;
                }

                notesFilter.setContentClass(ContentClass.QMEMO);
                numberOfQMemo = (int) notesHelperSkitches.getCountBySql(notesFilter);
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfQMemo == account.info().getNumberOf("NUMBER_OF_QMEMO_NOTES")) {
                    numberOfQMemo = -1;
                }

                notesHelperSkitches.clean();

            }

            int numberOfBusinessNotes = -1;
            // Business notes are counted only when the account can access business; otherwise the
            // count stays -1 even when checkBusinessNotes is true.
            if (checkBusinessNotes && account.info().canAccessBusiness()) {
                NotesHelper helper = new LinkedNotesHelper(account);
                NotesFilter filter = new NotesFilter(account);
                filter.setFilter(7, null, true);
                numberOfBusinessNotes = (int) helper.getCountBySql(filter);
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfBusinessNotes == account.info().getNumberOf("NUMBER_OF_BUSINESS_NOTES")) {
                    numberOfBusinessNotes = -1;
                }
                helper.clean();
                helper = null;
            }

            int numberOfPlaces = -1;
            if (checkPlaces) {
                PlacesHelper placesHelper = new PlacesHelper(account);
                numberOfPlaces = (int) placesHelper.getCountBySql();
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfPlaces == account.info().getNumberOfPlaces()) {
                    numberOfPlaces = -1;
                }

                placesHelper.clean();
                placesHelper = null;
            }

            int numberOfTags = -1;
            int numberOfLinkedTags = -1;
            if (checkTags) {
                TagsHelper tagsHelper = new TagsHelper(account);
                numberOfTags = (int) tagsHelper.getCountBySql();
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfTags == account.info().getNumberOfTags()) {
                    numberOfTags = -1;
                }
                tagsHelper.clean();
                tagsHelper = null;

                LinkedTagsHelper linkedTagsHelper = new LinkedTagsHelper(account);
                numberOfLinkedTags = (int) linkedTagsHelper.getCountBySql();
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfLinkedTags == account.info().getNumberOfLinkedTags()) {
                    numberOfLinkedTags = -1;
                }
                linkedTagsHelper.clean();
                linkedTagsHelper = null;
            }

            int numberOfNotebooks = -1;
            int numberOfLinkedNotebooks = -1;
            if (checkNotebooks) {
                NotebookHelper nbHelper = new NotebookHelper(account);
                numberOfNotebooks = (int) nbHelper.getCountBySql();
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfNotebooks == account.info().getNumberOfNotebooks()) {
                    numberOfNotebooks = -1;
                }
                nbHelper.clean();
                nbHelper = null;

                LinkedNotebookHelper linkedNotebookHelper = new LinkedNotebookHelper(account);
                // The linked-notebook count passes the account's business-access flag to the
                // helper, so the result depends on that flag as well as on the database.
                numberOfLinkedNotebooks = (int) linkedNotebookHelper.getCountBySql(account.info().canAccessBusiness());
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfLinkedNotebooks == account.info().getNumberOfLinkedNotebooks()) {
                    numberOfLinkedNotebooks = -1;
                }
                linkedNotebookHelper.clean();
                linkedNotebookHelper = null;
            }


            int numberOfShortcuts = -1;

            if (checkShortcuts) {
                ShortcutsHelper shortcutsHelper = new ShortcutsHelper(account);
                numberOfShortcuts = (int) shortcutsHelper.getCountBySql();
                //Just in case our db count has become out-of-sync with server count, heal it by updating db
                if (numberOfShortcuts == account.info().getNumberOfShortcuts()) {
                    numberOfShortcuts = -1;
                }
                shortcutsHelper.clean();
                shortcutsHelper = null;
            }

            // A write happens only when at least one count differs. Example: if only tags changed
            // from 40 to 42, setEntityCounts gets 42 in the tags slot and -1 in every other slot.
            if (numberOfNotes != -1 || numberOfBusinessNotes != -1 || numberOfPlaces != -1 || numberOfTags != -1 || numberOfLinkedTags != -1 || numberOfNotebooks != -1 || numberOfLinkedNotebooks != -1 || numberOfSkitches != -1
                    || numberOfSNotes != -1 || numberOfShortcuts != -1 || numberOfQMemo != -1) {

                // The arguments are positional and do not follow the declaration order of the
                // locals above. Skitches, snotes and shortcuts come after linked notebooks and
                // QMemo is last, so any reordering must match setEntityCounts exactly.
                account.info().setEntityCounts(

                        //-1 overhead is not great but this is for "healing"
                        numberOfNotes,
                        numberOfBusinessNotes,
                        numberOfPlaces,
                        numberOfTags,
                        numberOfLinkedTags,
                        numberOfNotebooks,
                        numberOfLinkedNotebooks,
                        numberOfSkitches,
                        numberOfSNotes,
                        numberOfShortcuts,
                        numberOfQMemo);
            }
        } catch (Exception e) {
            LOGGER.error("updateCounts error=", e);
        }
    }

    /**
     * Starts a new unpooled thread on every call and returns at once. Nothing joins the thread,
     * and calls for the same account can run at the same time, as the note on updateCounts allows.
     */
    public static void updateCountsAsync(final AppAccount account, final boolean taskNotebook, final boolean taskNotes,
                                         final boolean taskBusinessNotes, final boolean taskTag, final boolean taskPlace, final boolean taskShortcut) {
        Thread updateCountsThread = new Thread() {
            @Override
            public void run() {
                updateCounts(account, taskNotebook, taskNotes, taskBusinessNotes, taskTag, taskPlace, taskShortcut);
            }
        };

        updateCountsThread.start();
    }

    /**
     * @param account
     * @param runAsync THIS CAN UPDATE THE COUNTS IN ASYNC MODE Use this method with care
     */
    public static void updateAllCounts(AppAccount account, boolean runAsync) {
        // A null account is ignored in both modes; otherwise every category flag is true, so all
        // counts are recomputed.
        if (account != null) {
            if (runAsync) {
                updateCountsAsync(account, true, true, true, true, true, true);
            } else {
                updateCounts(account, true, true, true, true, true, true);
            }
        }
    }

    /**
     * Returns at once; the work runs on a new thread. If the sync alarm was made inactive, the
     * thread removes the inactivity flag, marks sync active again and starts a sync. In every case
     * it then updates last_launch_time.
     */
    public static void updateLaunchTime(final Context context) {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences prefs = Preferences.getPreferences(context);
                if (SyncHelper.isSyncAlarmInactive(context)) {
                    LOGGER.debug("Sync alarm Re-enabled");
                    prefs.edit().remove("AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY").apply();
                    SyncHelper.getInstance().setSyncInactive(context, false);
                    // Inside the anonymous Thread, getClass().getName() gives that Thread
                    // subclass's name, not this class's name, in the reason string.
                    SyncService.startSync(getEvernoteApplicationContext(), null, "Sync alarm Re-enabled," + getClass().getName());
                }
                long launchTime = System.currentTimeMillis();
                prefs.edit().putLong("last_launch_time", launchTime).apply();
            }
        }.start();
    }

    /**
     * False while sLastDeepLinkedTime holds its -1 sentinel. Otherwise it is true until TimeUtils
     * reports that ACTION_FRESHNESS has passed since the deep link.
     */
    public static boolean wasDeepLinkedRecently() {
        return sLastDeepLinkedTime >= 0 && !TimeUtils.hasTimeElapsed(sLastDeepLinkedTime, ACTION_FRESHNESS);
    }

    public static void setDeepLinked(AppAccount account) {
        LOGGER.debug("App was deep-linked.");

        // The time is stored before showDialog, so a call to wasDeepLinkedRecently made during
        // showDialog on this thread already returns true.
        sLastDeepLinkedTime = System.currentTimeMillis();

        MessageManager.getInstance().showDialog(Evernote.getEvernoteApplicationContext(), account, DialogProducer.ShowDialogCallOrigin.FROM_DEEP_LINK);
    }

    public static boolean wasNotificationsTappedRecently() {
        return sLastNotificationsTappedTime >= 0 && !TimeUtils.hasTimeElapsed(sLastNotificationsTappedTime, ACTION_FRESHNESS);
    }

    public static void setNotificationsTapped(AppAccount account) {
        LOGGER.debug("Notifications tapped.");

        // Same ordering as setDeepLinked: the timestamp is set before the dialog request, which
        // uses the notifications origin.
        sLastNotificationsTappedTime = System.currentTimeMillis();

        MessageManager.getInstance().showDialog(Evernote.getEvernoteApplicationContext(), account, DialogProducer.ShowDialogCallOrigin.FROM_NOTIFICATIONS);
    }

    /**
     * Runs on a new thread per call. If compacting one account's thumbnails fails, the error is
     * logged and the loop goes on. An exception from cleanOldTempFiles, however, reaches the outer
     * catch and skips the remaining accounts.
     */
    public static void runInactiveTasks() {
        try {
            Thread inactiveTasksThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        for (AppAccount account : Global.accountManager().getAccounts()) {

                            try {
                                LOGGER.debug("runInactiveTasks:trying to compact thumbnails");
                                long timeTaken = System.nanoTime();
                                ThumbnailDataStore.compactDataStore(account);
                                timeTaken = System.nanoTime() - timeTaken;
                                // Dividing the nanoTime difference by 1,000,000 gives
                                // milliseconds; for example, 2,500,000,000 ns is logged as 2500.
                                LOGGER.debug("runInactiveTasks:done compacting thumbnails time = " + (timeTaken / 1000000));
                            } catch (Throwable t) {
                                LOGGER.error("runInactiveTasks", t);
                            }

                            ProviderUtils.cleanOldTempFiles(account);
                        }
                    } catch (Throwable t) {
                        LOGGER.error("runInactiveTasks :: failed to clean temp files", t);
                    }
                }
            });
            inactiveTasksThread.start();
        } catch (Throwable t) {
            LOGGER.error("runInactiveTasks", t);
        }
    }


    /**
     * Push auto-init is turned off before super.attachBaseContext. It stays off until initLibrary
     * turns it on, which onCreate does only when PrivacyUtil.checkIsAgree() is true.
     * MultiDex.install comes after super because it needs the attached base context.
     */
    @Override
    public void attachBaseContext(Context base) {
        AutoInitHelper.setAutoInitEnabled(base, false);
        XGPushConfig.setAutoInit(false);
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * LazyKt.lazy with no mode is synchronized, so the component is built exactly once, on the
     * first getComponent call, even if several threads ask at the same time.
     */
    public Lazy<AppComponent> mAppComponent = LazyKt.lazy(new Function0<AppComponent>() {
        @Override
        public AppComponent invoke() {
            return DaggerAppComponent.builder().application(Evernote.this).build();

        }
    });

    @Override
    public AppComponent getComponent() {
        return mAppComponent.getValue();
    }

    /**
     * False in forked processes, where initLibrary stops before doing any work.
     */
    public boolean shouldInitEvernoteProcess() {
        return !SystemUtils.getProcess().getForked();
    }

    @Override
    public void onCreate() {
        // The static context and instance are set first so that the static getters used by the
        // steps below, and by initLibrary, return non-null values.
        sApplicationContext = getApplicationContext();
        sApplication = this;

        // Injection fills the @Inject fields. It must stay before initLibrary, whose startup
        // thread and theme subscriber read those fields.
        getComponent().inject(this);
        // The custom URL handler factory is installed only for a logged-out user without consent.
        // URL.setURLStreamHandlerFactory can be set once per JVM, and a second call throws an
        // Error.
        if (!Global.accountManager().isLoggedIn() && !PrivacyUtil.checkIsAgree()) {
            URL.setURLStreamHandlerFactory(new YXURLStreamHandlerFactory());
        }
        ReleaseProperties.setBuildResId(com.obnevio.album.R.raw.build_prop);
        // Pref.init runs before DarkModeUtils.applyTheme and before every Pref read later in
        // onCreate and initLibrary.
        Pref.init();
        DarkModeUtils.INSTANCE.applyTheme();
        super.onCreate();

        // This handler is what calls onApplicationStarted, onApplicationResumed and
        // onApplicationStopped on this object.
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));

        if (Pref.Test.RX_STACK_TRACES.getValue()) {
            Traceur.enableLogging();
        }

        if (Pref.Test.LEAK_CANARY.getValue()) {
            installLeakCanary();
        }
        if (Pref.Test.CRASH_IMMEDIATELY.getValue()) {
            // Crash the app shortly after launch
            Pref.Test.CRASH_IMMEDIATELY.setValue(false); // this setting is 1-shot
            // The throw happens on the main thread 2000 ms after being posted, and only after the
            // flag above has been turned off.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("Crashing for testing");
                }
            }, 2000);
        }

        PermissionManager.create(this);
        RxHelper.create(this);

        // Only public and beta builds install this handler; other builds keep RxJava's default
        // handling.
        if (Global.features().isPublicBuild() || Global.features().isBetaBuild()) {
            RxJavaPlugins.setErrorHandler(new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // OnErrorNotImplementedException and UndeliverableException are reported as
                    // fatal; every other Throwable is reported as a non-fatal exception.
                    if (throwable instanceof OnErrorNotImplementedException || throwable instanceof UndeliverableException) {
                        SystemUtils.reportFatalException(throwable);
                    } else {
                        SystemUtils.reportException(throwable);
                    }
                }
            });
        }
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);

        // Without consent, onCreate ends here, and none of initLibrary's setup, push registration
        // or analytics runs.
        if (PrivacyUtil.checkIsAgree()) {
            initLibrary();
        }
    }

    @Override
    public void onTerminate() {
        LOGGER.debug("App::onTerminate()");
        super.onTerminate();
    }

    public void initLibrary() {
        // A forked process returns before doing any work, including turning push auto-init back
        // on.
        if (!shouldInitEvernoteProcess()) {
            LOGGER.debug("Forked process, stop application initialization");
            return;
        }

        // These push and AndroidCommon steps run before the isInitializedLibrary check, so they
        // repeat even when that flag stops the rest.
        AutoInitHelper.setAutoInitEnabled(this, true);
        AutoInitHelper.doAutoInit(this);
        XGPushConfig.setAutoInit(true);
        XGPushConfig.enableAutoStart(this, true);

        AndroidCommon.create(this);

        if (isInitializedLibrary) {
            LOGGER.debug("Ths library been initialized, stop application initialization");
            return;
        }

        // Job manager setup comes before the permission listener, backup, collect and preference
        // work, and before any thread below starts.
        setupJobManager();

        PermissionManager.instance().addStateListener(new PermissionTracker());

        AndroidAutoBackup.instance();
        CollectManager.create(this);
        Evernote.setNewUser(false);
        SharedPreferences prefs = Preferences.getPreferences(this);

        // Reset all temporary disable flags
        Pref.DISABLE_SYNC_TEMPORARILY.clear();

        //////////////////////////////////////////////////////////////////////////////////////
        //
        //		Update Pref Version Info
        //
        //////////////////////////////////////////////////////////////////////////////////////
        boolean appUpgraded = updateVersionCodePref();

        // Beta builds count as public here, which also turns off the debug analytics logging
        // below.
        sIsPublicBuild = ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isPublicBuild() || ReleaseProperties.getInstance(sApplicationContext).isBetaBuild();

        SystemUtils.installExceptionHandlers();

        // Non-public builds log analytics events to the console and enable GATracker debug
        // logging.
        if (!sIsPublicBuild) {
            Pref.Test.LOG_GA_TRACK_EVENTS_TO_CONSOLE.setValue(true);
            GATracker.enableDebugLogging(true);
        }

        // Receives appUpgraded from the updateVersionCodePref call above, so it must stay after
        // that call.
        SplitTesting.getInstance().onApplicationStart(appUpgraded);

        // Runs on its own thread so that AutoCaptureCapable.init and the pref write do not block
        // startup.
        Thread quickNoteCheckingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // See if the service was ever enabled, if "null" then set it to false
                if (!Pref.QUICK_NOTE_NOTIFICATION.getValue()) {
                    Pref.QUICK_NOTE_NOTIFICATION.setValue(false);
                }

                AutoCaptureCapable.init();
            }
        });
        quickNoteCheckingThread.start();

        setupDarkThemePrefChangeReactor();

        // Both flags are read after updateVersionCodePref has run, so they reflect the preferences
        // as that method left them.
        boolean bHadNonEmptyPreferences = Preferences.getPreferences(this).getAll().size() > 0;
        boolean bHadVersionInPreferences = (bHadNonEmptyPreferences && Preferences.getPreferences(this).contains("version_code"));

        if (Global.features().isCIBuild())
            LOGGER.debug("onCreate(): bHadNonEmptyPreferences = " + bHadNonEmptyPreferences + "; bHadVersionInPreferences = " + bHadVersionInPreferences);

        sNumSvgCrashes = Pref.SVG_CRASH_COUNT.getValue();
        boolean recentUpgrade = !bHadVersionInPreferences && (bHadNonEmptyPreferences || Global.accountManager().isLoggedIn());
        if (appUpgraded || recentUpgrade) {
            // prev_version_code is passed only for a real upgrade (as 0 if it is missing);
            // otherwise -1 is passed. The SVG count then becomes 2 if the threshold was reached
            // and 0 if not. For example, 4 crashes give 2, so one more crash reaches 3 again,
            // while 1 crash gives 0.
            AppUpgradeHelper.onAppUpgrade(appUpgraded ? prefs.getInt("prev_version_code", 0) : -1, BuildConfig.VERSION_CODE);
            //Update the SVG crashes. Check for the threshold
            Pref.SVG_CRASH_COUNT.setValue(hasExceededSvgCrashThreshold() ? 2 : 0);
            //Clear SVG prefs
            BitmapUtil.clearSvgPrefs(sApplicationContext);
        }

        //Logic to detect a crash during SVG house cleaning
        if (BitmapUtil.hasCrashedDuringSvg(sApplicationContext)) {
            //If the pref is set, report it and clear the values
            LOGGER.debug("It would seem that the app crashed while getting an SVG, reporting unique GA");
            // When BitmapUtil reports a crash during SVG work, it is sent as a unique event, its
            // markers are cleared, and the count is raised and stored. For example, 2 becomes 3,
            // which makes hasExceededSvgCrashThreshold true.
            GATracker.trackUniqueDataWarehouseEvent(Preferences.getDefaultPreferences(), "internal_android", "crash", "complex_SVG");
            BitmapUtil.clearSvgPrefs(sApplicationContext);
            Pref.SVG_CRASH_COUNT.setValue(++sNumSvgCrashes);
        }

        LOGGER.debug("SVG crash count:" + sNumSvgCrashes);

        // Spaces out its work with sleeps. Billing for non-paying users runs at once and
        // breadcrumbs after about 1 s. Billing for paying users and production requirements follow
        // after about 5 s, and reminders and the start broadcast after about 25 s. An interrupted
        // sleep is printed and the thread carries on.
        Thread setUserStateOnStart = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean paying = false;
                Iterator accountIterator = AccountIteratorHelper.getAccountIterator();
                while (accountIterator.hasNext()) {
                    // The helper's iterator is raw, so each element is cast to AppAccount.
                    AppAccount account = (AppAccount) accountIterator.next();

                    // ORs across all accounts: a single paying account makes paying true.
                    paying |= account.info().isPayingUser();

                    // Any account whose stored sync status reads as in progress when this thread
                    // runs is given a new SyncStatus.
                    if (SyncStatus.isSyncStatusInProgress(account.info().getSyncStatus().getStatus())) {
                        SyncStatus syncState = new SyncStatus(account, -1, 3);
                        account.info().setSyncStatus(syncState);
                    }
                }

                DebugLogHelper.debugWithFlag("onCreate - isPayingUserLoggedIn = ", paying, LOGGER);


                // initGoogleAppBilling runs exactly once in this thread, either here or after the
                // two sleeps, depending on the paying flag.
                if (!paying) {
                    initGoogleAppBilling();
                }

                mChannels.registerGeneralChannels(Evernote.getEvernoteApplicationContext());

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                CriticalBreadcrumbLogger.init(Evernote.getEvernoteApplicationContext());

                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (paying) {
                    initGoogleAppBilling();
                }

                initProductionRequirements();

                LOGGER.debug("Manufacturer: " + android.os.Build.MANUFACTURER);

                // Disable the LG Smart Bulletin widget on non-LG devices
                if (!"LGE".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                    try {
                        final PackageManager pm = Evernote.getEvernoteApplicationContext().getPackageManager();
                        ComponentName componentNamke = new ComponentName(
                               getPackageName(), LGSmartBulletinWidget.class.getName());

                        // DONT_KILL_APP keeps the process alive while the widget component is
                        // disabled. This runs on every startup where the manufacturer string is
                        // not LGE.
                        pm.setComponentEnabledSetting(componentNamke, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } catch (Exception e) {
                        LOGGER.error("Error trying to disable LG widget", e);
                    }
                }

                try {
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // Reminders, widget install tracking and the APP_STARTED broadcast happen only
                    // for a logged-in user. An exception here is logged, and BackgroundTaskService
                    // is still enqueued.
                    if (Global.accountManager().isLoggedIn()) {
                        Intent reminderIntent = new Intent();
                        reminderIntent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
                        ReminderService.enqueue(reminderIntent);
                        LOGGER.debug("App:started ReminderService");
                        //inform the launcher back that we've started
                        LOGGER.debug("com.obnevio.everconnection.action.APP_STARTED broadcast sent");

                        WidgetTracker.trackInstall(sApplicationContext);

                        ContextKt.sendEvernoteBroadcast(Evernote.this, new Intent("com.obnevio.everconnection.action.APP_STARTED"));
                    }
                } catch (Exception exception) {
                    LOGGER.error("exception:", exception);
                }

                BackgroundTaskService.enqueueIfNeeded();
            }
        });
        setUserStateOnStart.start();

        // The saved configuration is loaded into the map before a forced fetch is requested.
        ConfigurationManager.getInstance().generateMapFromSavedFile();
        ConfigurationManager.getInstance().forceToFetchAppConfig();

        EDAMUsage.getInstance().init(getApplicationContext());

        // The analytics init and launch events are sent only with privacy consent.
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackEvent("app", "app", "init");
            GATracker.trackEvent("app_launch", "launch", "");
        }
        // Marks this as a cold start for the first onApplicationStarted call.
        isApplicationColdStart = true;

        UpdateManager.startUpdateChannelInfo(this);
        // Falls back to No_Channel when the reader finds no channel.
        channel = WalleChannelReader.getChannel(getApplicationContext(), "No_Channel");
        LogBuilderHelper.appendAndLogInfo(new StringBuilder("yx_channel channel = "), channel, LOGGER);
        NoteUtils.INSTANCE.deleteNotes();
        initPenKit();

        String currentMainProcessName = Utils.getCurrentProcessName(this);

        // Push registration happens only in the main process and only while XgPushController does
        // not report an unregistered state. enablePullUpOtherApp runs in every process that
        // reaches this point.
        if (XgUtil.PROCESS_MAIN.equals(currentMainProcessName) && !XgPushController.isUnregisterPush()) {
            XgPushController.registerXGPush();
        }
        XgPushController.enablePullUpOtherApp();

        flutterEngineGroup = new FlutterEngineGroup(this);
    }

    /**
     * Availability is checked before the enabled state is set from the HUAWEI_PENKIT_ENABLE pref.
     */
    public final void initPenKit() {
        PenkitUtils.isPenKitAvailable(this);
        PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue());
    }

    /**
     * Called from the startup thread. For a logged-in user it heals counts synchronously and sets
     * token alarms for each account, then schedules sync alarms and generates files. A Throwable
     * from any step skips the rest, including the pending billing transaction check.
     */
    public void initProductionRequirements() {
        try {

            WidgetUtils.checkIfStubWidgetNeeded(getApplicationContext());

            if (Global.accountManager().isLoggedIn()) {
                for (AppAccount account : Global.accountManager().getAccounts()) {
                    updateAllCounts(account, false);
                    RevokedAuthTokenJob.setAlarm(account);
                }
                SyncHelper.scheduleSyncAlarmIfApplicable(Evernote.this);
                generateFiles();
            }
            BillingTransactions.checkForPendingTransactions();
        } catch (Throwable t) {
            LOGGER.error(t);
        }
    }

    /**
     * Stores the watcher that watchForLeak uses.
     */
    public final void installLeakCanary() {
        mRefWatcher = LeakCanary.install(this);
        LOGGER.debug("Installing LeakCanary...");
    }

    /**
     * Does nothing when the LEAK_CANARY test pref is off, when any argument or the application
     * context is null, or when no watcher was installed. The application context is cast to this
     * class.
     */
    public static void watchForLeak(Context context, Object obj) {
        if (!Pref.Test.LEAK_CANARY.getValue()) {
            return;
        }

        if (context != null && context.getApplicationContext() != null && obj != null) {
            Evernote evernote = (Evernote) context.getApplicationContext();
            RefWatcher refWatcher = evernote.mRefWatcher;
            if (refWatcher != null) {
                refWatcher.watch(obj);
            }
        }
    }

    /**
     * Resolves the print intent once under this object's lock and caches the result. An app that
     * can handle the intent but is installed later is therefore not seen until the process
     * restarts.
     */
    public synchronized boolean isMotoPrintSupported() {
        if (mMotoPrintStatus == NOT_CHECKED) {
            Intent aIntent = new Intent(MOTO_PRINT);
            aIntent.setType("application/skia-metafile");
            URI uri = null;
            try {
                uri = new URI("");
            } catch (Exception e) {
                uri = null;
            }
            // Extras do not affect resolveActivity, which matches on the action and type here, so
            // the URI value does not change the result.
            aIntent.putExtra(Intent.EXTRA_STREAM, uri);
            ComponentName c = aIntent.resolveActivity(getPackageManager());
            LOGGER.debug("isMotoPrintSupported() - " + c);
            if (c != null) {
                mMotoPrintStatus = SUPPORTED;
            } else {
                mMotoPrintStatus = NOT_SUPPORTED;
            }
        }
        return mMotoPrintStatus == SUPPORTED;
    }

    /**
     * Same caching pattern as isMotoPrintSupported, but with an action-only intent.
     */
    public synchronized boolean isMotorolaTaskifySupported() {
        if (mMotorolaTaskifyStatus == NOT_CHECKED) {
            Intent intent = new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY");
            ComponentName c = intent.resolveActivity(getPackageManager());
            if (c != null) {
                mMotorolaTaskifyStatus = SUPPORTED;
            } else {
                mMotorolaTaskifyStatus = NOT_SUPPORTED;
            }
        }
        return mMotorolaTaskifyStatus == SUPPORTED;
    }

    /**
     * startWith makes the subscriber fire immediately with the current value and then again on
     * each change. Each value is broadcast as a theme change and used to prefetch the workspace
     * dashboard in that theme.
     */
    public final void setupDarkThemePrefChangeReactor() {
        Pref.USE_DARK_THEME.observeWithDefault()
                .startWith(Pref.USE_DARK_THEME.getValue())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean pref) throws Exception {
                        ThemeChangeBroadcastReceiver.notifyDarkThemeChange(getEvernoteApplicationContext(), pref);

                        LOGGER.info("DarkTheme is being updated :: " + pref);

                        mWorkspaceDashboardLoader.prefetch(
                                WorkspaceDashboardWebView.Companion.obtain(Evernote.this),
                                pref
                        );
                    }
                });
    }

    /**
     * The logger and config flags are set before JobManager.create so the created manager uses
     * them. The GCM API is turned off and API 14 is forced to be allowed.
     */
    public final void setupJobManager() {
        JobConfig.addLogger(new EvernoteJobCreator.JobLibraryLogger());
        JobConfig.setForceAllowApi14(true);
        JobConfig.setApiEnabled(JobApi.GCM, false);
        JobManager.create(this).addJobCreator(new EvernoteJobCreator());
    }

    /**
     * Logs leaked SQLite and closeable objects. Detection of non-SDK API use is added only on
     * Android P and later, where it exists.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public final void enableStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.detectNonSdkApiUsage();
        }
        StrictMode.setVmPolicy(builder.penaltyLog().build());
    }

    /**
     * @return true if the app upgraded this run.
     */
    public final boolean updateVersionCodePref() {
        // BuildConfig.VERSION_CODE (808) is the current version code. First run writes
        // version_code and the install time and returns false. A different stored code returns
        // true and records prev_version_code: stored 807 gives prev_version_code 807 and
        // version_code 808. An equal code changes nothing. Edits are applied once, and only if
        // something changed.
        SharedPreferences prefs = Preferences.getPreferences(this);

        /*
         * Log that the application has been launched
         */
        LOGGER.debug("VERSION_CODE: " + BuildConfig.VERSION_CODE + " BUILD_TYPE: " + ReleaseProperties.getInstance(this).getProperty(ReleaseProperties.Property.BUILD_TYPE));

        boolean appUpgraded = false;

        SharedPreferences.Editor editor = prefs.edit();

        boolean updated = false;

        if (prefs.contains("version_code")) {

            int prevVersionCode = prefs.getInt("version_code", -1);

            if (BuildConfig.VERSION_CODE != prevVersionCode) {
                appUpgraded = true;
                updated = true;

                editor.putInt("version_code", BuildConfig.VERSION_CODE);

                // prev_version_code is written only when the stored code is not -1.
                if (prevVersionCode != -1)
                    editor.putInt("prev_version_code", prevVersionCode);

                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
                LOGGER.debug("UPGRADE_FROM: " + prevVersionCode);
            }
        } else {
            updated = true;
            editor.putInt("version_code", BuildConfig.VERSION_CODE);
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
        }

        // increase cycle if major changes or update.
        if (2 > prefs.getInt("feature_discovery_version", 0)) {
            editor.putInt("feature_discovery_version", 2).putBoolean("feature_discovery_viewed", false);
            updated = true;
        }

        // A single apply at the end writes all edits together, and only when a branch above
        // changed something.
        if (updated) {
            editor.apply();
        }

        return appUpgraded;
    }

    /**
     * Returns a random type 4 UUID as its 36-character text form with hyphens.
     */
    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Handles each entry separately: an existing file is deleted and the raw resource is copied
     * in. A failure for one entry is logged without stopping the next one.
     */
    public final void generateFiles() {
        for (ResourceWithFileName entry : GENERATED_RESOURCES) {
            try {
                File file = new File(Global.file().getTempPath() + "/" + entry.fileName);
                if (file.exists()) {
                    file.delete();
                }

                Resources res = this.getApplicationContext().getResources();
                InputStream inputStream = res.openRawResource(entry.id);
                FileUtils.copyFile(inputStream, file);
            } catch (Exception e) {
                LOGGER.error("Cannot generate files, error=", e);
            }
        }
    }

    /**
     * Billing is initialized only when ChinaUtils.isNeedGoolePlayService() is true; exceptions are
     * logged, not thrown.
     */
    public void initGoogleAppBilling() {
        try {
            if (ChinaUtils.isNeedGoolePlayService()) {
                BillingUtil.initializeGoogleIAPBilling(getApplicationContext());
            }
        } catch (Exception e) {
            LOGGER.error("initGoogleAppBilling - exception thrown: ", e);
        }
    }

    @NonNull
    @Override
    public EvernoteAppStatelessAdapter createEvernoteAppStatelessAdapter() {
        return new LibraryStatelessAdapter();
    }

    @NonNull
    @Override
    public CollectAppAdapter createCollectAppAdapter() {
        return new CollectStatelessAdapter();
    }

    @NonNull
    @Override
    public EvernoteAppService createEvernoteAppService(@NonNull Context context, @Nullable Intent intent) {
        // The connector is bound to whichever account getAccountOrActive picks for the intent,
        // which may be null.
        return new LibraryActivityAdapter(context, Global.accountManager().getAccountOrActive(intent));
    }

    /**
     * @return The system databases and all the user databases
     */
    @Override
    public String[] databaseList() {
        // Example: three system databases and two accounts give five entries, with the user
        // database paths at indices 3 and 4. Any exception returns just the system list.
        final String[] databaseList = super.databaseList();
        try {
            final List<AppAccount> accountList = Global.accountManager().getAccountsAsList(true);
            final String[] res = new String[databaseList.length + accountList.size()];
            System.arraycopy(databaseList, 0, res, 0, databaseList.length);

            int i = databaseList.length;
            for (AppAccount account : accountList) {
                res[i] = (new File(EvernoteDatabaseHelper.getDBfilePath(Evernote.this, account.info()))).toString();
                i++;
            }

            return res;
        } catch (Exception e) {
            LOGGER.error("Couldn't get the user db", e);
            return databaseList;
        }
    }

    @NonNull
    @Override
    public IAppCameraConnector createAppCameraConnector() {
        return new AppCameraConnector();
    }

    /**
     * Launch analytics are sent only with consent; the badge reset, config fetch and paywall
     * update run on every resume.
     */
    @Override
    public void onApplicationResumed() {
        if (PrivacyUtil.checkIsAgree()) {
            GATracker.trackEvent("app_launch", "resume", "", 1L);
        }
        WebSocketService.Companion.resetBadgeRedDot();
        ConfigurationManager.fetchAppConfigIfNeeded();
        SuperNotePaywallInfoManager.Companion.getInstance().triggerPaywallInfoUpdate();
    }

    @Override
    public void onApplicationPaused() {
    }

    @Override
    public void onApplicationStarted() {
        // The first start after initLibrary skips the channel update, which initLibrary has
        // already started, and may request personal info. Later starts update the channel only if
        // needed and never request personal info. The flag is cleared before the stopped state
        // changes.
        if (!isApplicationColdStart) {
            UpdateManager.updateChannelInfoOnlyIfNeeded(this);
        }

        if (isApplicationColdStart && CommonUserInfoManager.isNewProfilePageEnable()) {
            CommonUserInfoManager.getInstance().requestPersonalInfo();
        }

        isApplicationColdStart = false;

        mIsAppStopped = false;
        // The socket service is stopped first and its registrations are then refreshed for all
        // accounts; a failure in the refresh is logged as a warning.
        EvernoteWebSocketService.stopService();
        try {
            EvernoteWebSocketService.refreshRegistrations(getEvernoteApplicationContext(),
                    Global.accountManager().getAccounts());
        } catch (Exception ex) {
            LOGGER.warn("Error refreshing WebSocketService", ex);
        }

        // Fetches the app config on every start, after the cold-start handling above.
        ConfigurationManager.getInstance().fetchAppConfig();


    }

    @Override
    public void onApplicationStopped() {
        // Read through isAppStopped.
        mIsAppStopped = true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clear all the memory caches used by bitmaps
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // Only the exact TRIM_MEMORY_UI_HIDDEN level evicts. Every other level, including the
            // more severe ones, reaches only super.
            BitmapCache.getInstance().evictAll();
            ThumbnailCache.getInstance().evictAll();
            BitmapUtil.clearSvgCache();
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Everything below runs while holding sDBOpenorCreateLock.
        synchronized (sDBOpenorCreateLock) {
            SQLiteDatabase result = null;
            String evernoteSDcardPath;
            try {
                // If looking up the data path throws, the external storage root is used as the
                // prefix for the check below.
                evernoteSDcardPath = Global.file().getEvernoteDataPath();
            } catch (Exception e) {
                evernoteSDcardPath = Environment.getExternalStorageDirectory().getPath();
            }

            LOGGER.info("+++++++++openOrCreateDatabase()::start" + name + "\n::evernoteSDcardPath=" + evernoteSDcardPath);

            // Empty names and names outside that path go to the default Application
            // implementation; only paths under it are handled here.
            if (TextUtils.isEmpty(name) || !name.startsWith(evernoteSDcardPath)) {
                return super.openOrCreateDatabase(name, mode, factory);
            }

            // For a file on removable storage that is not mounted, the method returns null instead
            // of a database.
            if (StorageUtils.isFileOnRemovableStorage(getApplicationContext(), name)) {
                if (!SDCardManager.isMounted(this)) {
                    return null;
                }
            }

            // Example: the name /data/path/account.db gives the parent /data/path, which is
            // created with mkdirs before the open.
            String parentPath = name.substring(0, name.lastIndexOf(File.separatorChar));
            File file = new File(parentPath);

            file.mkdirs();

            // The IOException is created only to log the current stack trace and is never thrown.
            LOGGER.info("openOrCreateDatabase: DB creation stack trace", new IOException());
            // Opens the file with CREATE_IF_NECESSARY, so a missing database file is created at
            // this path.
            result = SQLiteDatabase.openDatabase(name, factory, SQLiteDatabase.CREATE_IF_NECESSARY);
            LOGGER.debug("Synchronous=" + EvernoteDatabaseHelper.getSynchronous(result) + "+++++++++++++++");
            LOGGER.debug("Journal=" + EvernoteDatabaseHelper.getJournalMode(result) + "+++++++++++++++");
            return result;
        }
    }
}

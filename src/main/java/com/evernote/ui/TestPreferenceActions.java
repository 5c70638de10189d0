/*
 * Turns clicks on the test preference screen into debugging actions. onPreferenceClick compares
 * the clicked key against a fixed chain of constants and runs at most one branch. A branch either
 * acts at once on the UI thread, starts one of the nested worker threads or Runnables, or
 * subscribes one of the nested Rx observers and consumers. Every nested class is an inner class
 * that reaches the same TestPreferenceActivity through the activity field, using its account, its
 * LOGGER, its mDestroyed flag and its mGoogleApiClient. Background work reports back through
 * toasts, log lines, runOnUiThread or observeOn(mainThread). The open-id branch calls
 * initGoogleApiClient itself before it reads the client.
 */
package com.evernote.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.belvelin.IgnorableCrashGenerator;
import com.evernote.AppComponent;
import com.evernote.BCTransformExtension;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.appindexing.AppIndexingService;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.collect.CollectImagesJobType;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.crash.CrashHandler;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.pagecam.AutoCaptureResult;
import com.evernote.android.pagecam.BCTransformInstructor;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamOutputFormat;
import com.evernote.android.pagecam.PageCamTransformation;
import com.evernote.android.pagecam.PageCamXmlResult;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.dao.CreateWorkspaceResult;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.space.WorkspaceType;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.engine.CommonEngine;
import com.evernote.engine.comm.CommEngineMessageActivity;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.ReengagementUtil;
import com.evernote.messages.SkittleFleHelper;
import com.evernote.messages.SubscriptionReminderDialogActivity;
import com.evernote.messages.WidgetDialogActivity;
import com.evernote.model.WorkspaceModel;
import com.evernote.model.WorkspaceModelFactory;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.qa.EvernoteBannersQActivity;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.ChinaUtils;
import com.evernote.util.CookieUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.PromoUtil;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetTracker;
import com.evernote.util.ossupport.MethodHelper;
import com.evernote.util.ossupport.StorageHelper;
import com.evernote.widget.EvernoteWidgetProvider;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;
import okhttp3.Request;
import org.jetbrains.annotations.NotNull;
import io.reactivex.MaybeObserver;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.lang.reflect.Field;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Click handler for the test preference screen. It holds the outer activity and picks an action by
 * comparing the clicked preference's key against a fixed list. Each key is checked in order and at
 * most one branch runs.
 */
public class TestPreferenceActions implements Preference.OnPreferenceClickListener {
    /**
     * Set once in the constructor and never replaced. Every inner class uses this one reference to
     * reach the screen: its account, its LOGGER, its mDestroyed flag, its mGoogleApiClient field,
     * and helpers such as revokeToken, injectCommEngineMessage and killProcessAfterOneSecond.
     */
    public final TestPreferenceActivity activity;

    /**
     * Only stores the activity. The Google API client is not built here; it is built the first
     * time initGoogleApiClient runs, and the open-id branch calls that itself before it checks the
     * client.
     */
    public TestPreferenceActions(TestPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the Google API client at most once, and only when Google Play services report
     * support. Otherwise mGoogleApiClient stays null, and the open-id branch reports that instead
     * of calling into it.
     */
    public void initGoogleApiClient() {
        // Both conditions are checked on every call. The client is stored on the activity, not on
        // this object, so a client built here is the same instance the open-id branch later passes
        // to getSignInIntent. The support check uses the Play services resolver of the component
        // found for this activity.
        if (this.activity.mGoogleApiClient == null && Components.INSTANCE.find(this.activity, AppComponent.class).googlePlayServicesResolver().getAvailability().getSupported()) {
            GoogleSignInOptions gso = GoogleIdUtil.getGoogleSignInOptions();
            // build() only creates the client and does not connect it, so neither nested listener
            // fires until something connects it. The sign-in API gets its options from
            // GoogleIdUtil, and both listeners are fresh instances of the inner classes at the end
            // of this class, which only log.
            this.activity.mGoogleApiClient = new GoogleApiClient.Builder(this.activity).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addOnConnectionFailedListener(new GoogleApiConnectionFailedListener()).addConnectionCallbacks(new GoogleApiConnectionCallbacks()).build();
        }
    }

    /**
     * Runs on the UI thread for each click on a preference that has this listener. The branches
     * form one long if-else chain. The nested else blocks only group keys and do not change the
     * order, so if two constants ever matched the same key, the earlier branch would win.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Every branch is chosen from the key. The preference object itself is read only by the GA
        // console-logging branch, which casts it.
        String prefKey = preference.getKey();
        // Keys are compared as constant.equals(prefKey), so a preference with a null key matches
        // no branch and falls through to return false.
        if ("export_database".equals(prefKey)) {
            // The toast appears before the copy starts. Whether the copy worked shows only in the
            // log, where ExportDatabaseThread writes either the target path or the error.
            Toast.makeText(this.activity, "Trying to export database", Toast.LENGTH_LONG).show();
            new ExportDatabaseThread().start();
        } else if ("UPDATE_WORKSPACE_TEST".equals(prefKey)) {
            // Takes the first workspace in the order set by the comparator and passes it through
            // the map step. If there are no workspaces, firstElement completes empty and the
            // success consumer never runs.
            this.activity.getAccount().workspaceDao().getWorkspaces().sorted(new RandomWorkspaceComparator()).firstElement().map(new RenameWorkspaceFunction()).subscribe(new UpdateWorkspaceObserver());
        } else if ("CREATE_WORKSPACE_TEST".equals(prefKey)) {
            // randomId is 0..99. Even ids give DISCOVERABLE and odd ids give INVITE_ONLY; for
            // example 42 gives "newWS_42" / "description_42" as DISCOVERABLE. Names can repeat
            // across clicks.
            int randomId = (int) (Math.random() * 100.0d);
            String newWorkspaceName = "newWS_" + randomId;
            String newWorkspaceDescription = "description_" + randomId;
            WorkspaceType workspaceType = randomId % 2 == 0 ? WorkspaceType.DISCOVERABLE : WorkspaceType.INVITE_ONLY;
            // Creation runs on the io scheduler. Both consumers are subscribed after observeOn, so
            // the error consumer and the success consumer run on the main thread.
            this.activity.getAccount().workspaceDao().createWorkspace(newWorkspaceName, newWorkspaceDescription, workspaceType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CreatedWorkspaceConsumer(newWorkspaceName, newWorkspaceDescription, workspaceType), new CreateWorkspaceErrorConsumer());
        } else if ("SHOW_TOOLTIPS".equals(prefKey)) {
            // Both workspace flags are set, so the tooltip and the new-workspaces indicator show
            // again. The toast only confirms that the two values were written.
            Global.prefs().getShowWorkspaceTooltip().setValue(true);
            Global.prefs().getHasNewWorkspaces().setValue(true);
            ToastUtils.showToast("Set tooltips to show");
        } else if (Pref.Test.EXPIRE_BUSINESS_AUTH.getKey().equals(prefKey)) {
            // Writes only the test flag; no stored token is touched here. The toast describes the
            // effect that the flag has where it is read.
            Pref.Test.EXPIRE_BUSINESS_AUTH.setValue(Boolean.TRUE);
            ToastUtils.showToast("Business auth token is faked to be expired");
        } else if ("clear_non_dirty_enml".equals(prefKey)) {
            ToastUtils.showToast("Deleting...");
            // The Deleting toast is shown here on the UI thread. The Done toast comes later from
            // the worker thread, and a failure produces only a log line, so a missing Done means
            // the clear threw.
            new ClearNonDirtyEnmlThread().start();
        } else if ("show_account_size".equals(prefKey)) {
            // SizeDumpThread is given this handler object, not the activity, and the click returns
            // without waiting for it.
            new SizeDumpThread(this).start();
        } else if ("override_arbitrary_pref".equals(prefKey)) {
            // Uses the activity's managed-dialog mechanism: showDialog(2) makes the activity
            // create or reuse the dialog it registers under id 2.
            this.activity.showDialog(2);
        } else if ("show_choice_screen".equals(prefKey)) {
            // Forces the choice-screen HTML to load for the activity's current account. The next
            // key loads the local test HTML instead and passes no account.
            GnomeEngine.getInstance().forceLoadChoiceScreenHtml(this.activity.getAccount());
        } else if ("show_choice_screen_test_html".equals(prefKey)) {
            GnomeEngine.getInstance().loadLocalTestHtml();
        } else if ("show_manage_devices".equals(prefKey)) {
            this.activity.startActivity(GnomeWebViewActivity.generateIntentForManagingDevices(this.activity, this.activity.getAccount()));
        } else if ("launch_purchase_simplified".equals(prefKey)) {
            // Both purchase keys call the same factory with a null third argument. They differ
            // only in the last string, ctxt_stub here and stub below, which the factory receives
            // unchanged.
            this.activity.startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(this.activity.getAccount(), this.activity, null, "ctxt_stub"));
        } else if ("launch_purchase_carousel".equals(prefKey)) {
            this.activity.startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(this.activity.getAccount(), this.activity, null, "stub"));
        } else if ("tier_success_basic".equals(prefKey)) {
            // The three tier-success keys build the same confirmation intent with two empty
            // strings. Only the ServiceLevel passed differs: BASIC, PLUS or PREMIUM.
            this.activity.startActivity(TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(this.activity, this.activity.getAccount(), ServiceLevel.BASIC, "", ""));
        } else if ("tier_success_plus".equals(prefKey)) {
            this.activity.startActivity(TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(this.activity, this.activity.getAccount(), ServiceLevel.PLUS, "", ""));
        } else if ("tier_success_premium".equals(prefKey)) {
            this.activity.startActivity(TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(this.activity, this.activity.getAccount(), ServiceLevel.PREMIUM, "", ""));
        } else if (Pref.Test.SIMULATE_CHINA_DATA_LAUNCH.getKey().equals(prefKey)) {
            // Writes false for the user-agreed network-use value through ChinaUtils, so code that
            // checks it afterwards sees the user as not having agreed. Nothing else is reset.
            ChinaUtils.setUserAgreedToNetworkUseValue(this.activity, false);
            ToastUtils.showToast("Preference changed so clearing user agreed to data usage value");
        } else if ("launch_promo_education_plus".equals(prefKey) || "launch_promo_education_premium".equals(prefKey)) {
            Intent intent = new Intent(this.activity, PromoEducationActivity.class);
            // NEW_TASK is set even though an activity context starts the intent.
            // TEST_SERVICE_LEVEL_EXTRA carries the int from ServiceLevel.getValue(), not the enum,
            // so the receiver has to read an int.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int serviceLevel;
            // Only the two promo keys reach here: the premium key sends PREMIUM's value, anything
            // else sends PLUS's.
            if ("launch_promo_education_premium".equals(prefKey)) {
                serviceLevel = ServiceLevel.PREMIUM.getValue();
            } else {
                serviceLevel = ServiceLevel.PLUS.getValue();
            }
            intent.putExtra("TEST_SERVICE_LEVEL_EXTRA", serviceLevel);
            this.activity.startActivity(intent);
        } else if ("schedule_day_7_engagement_notification".equals(prefKey)) {
            try {
                // A failure here is only logged. The notify_* branches below show an "exception!"
                // toast instead.
                MessageManager.getInstance().showNotificationForced(this.activity.getAccount(), Messages.Notification.DAY_7_REENGAGEMENT);
            } catch (Exception e) {
                TestPreferenceActivity.LOGGER.error("SCHEDULE_DAY_7_REENGAGEMENT_NOTIFICATION - exception thrown: ", e);
            }
        } else if ("useTestBannerHTML".equals(prefKey)) {
            // The four injection keys call the same activity helper with a placement, a source and
            // an id. The first three pass local test file names with matching placements. The
            // fourth reuses BANNER and passes a remote address as the source.
            this.activity.injectCommEngineMessage(CommEnginePlacement.BANNER, "test_comm_banner.html", "test_banner");
        } else if ("useTestCardHTML".equals(prefKey)) {
            this.activity.injectCommEngineMessage(CommEnginePlacement.CARD, "test_comm_card.html", "test_card");
        } else if ("useTestFullScreenHTML".equals(prefKey)) {
            this.activity.injectCommEngineMessage(CommEnginePlacement.FULLSCREEN, "test_comm_fullscreen.html", "test_fullscreen");
        } else if ("useTestMessageWithRemoteUri".equals(prefKey)) {
            this.activity.injectCommEngineMessage(CommEnginePlacement.BANNER, "https://comm-engine-static.example/sample-banner.html", "v2_banner_remote_uri");
        } else if ("remove_all_cookies".equals(prefKey)) {
            // Clears every cookie through CookieUtil, passing this screen's class name and true.
            // No toast follows, so nothing on screen confirms the result.
            CookieUtil.removeAllCookies("TestPreferenceActivity", true);
        } else if ("subscription_reminder_dialog_activity_plus".equals(prefKey)) {
            // The two subscription-reminder keys differ only in the promotion id stored before the
            // same activity is launched.
            Preferences.writeString("latest_selected_promotion_id", "selected_plus_mo");
            this.activity.startActivity(new Intent(this.activity, SubscriptionReminderDialogActivity.class));
        } else if ("subscription_reminder_dialog_activity_premium".equals(prefKey)) {
            Preferences.writeString("latest_selected_promotion_id", "selected_premium_mo");
            this.activity.startActivity(new Intent(this.activity, SubscriptionReminderDialogActivity.class));
        } else if ("revoke_token_button".equals(prefKey)) {
            // Same call for both keys. The plain button passes null and the forced one passes the
            // expired-password string.
            this.activity.revokeToken(null);
        } else if ("revoke_token_button_forced".equals(prefKey)) {
            this.activity.revokeToken(this.activity.getString(R.string.invalid_auth_password_expired_non_en));
        } else if ("force_app_index".equals(prefKey)) {
            // Each of the three app-index keys toasts success as soon as its call returns. None of
            // them is wrapped in try, so an exception from the indexer or from startService leaves
            // the click handler and no toast appears.
            AppIndexUtil.getAppIndexer().forceOfflineSearchIndex();
            ToastUtils.showToast("Success! App Index forced!");
        } else if ("clear_app_index".equals(prefKey)) {
            AppIndexUtil.getAppIndexer().removeAllPrivateIndex();
            ToastUtils.showToast("Success! App Index cleared!");
        } else if ("start_app_index_service".equals(prefKey)) {
            this.activity.startService(new Intent(this.activity, AppIndexingService.class));
            ToastUtils.showToast("Success! App Index Service started!");
        } else if ("clear_search_index".equals(prefKey)) {
            // Clears the offline search index for the activity's account. No toast is shown here.
            OfflineSearchUtil.clearSearchIndex(this.activity.getAccount());
        } else if ("launch_comm_engine_web_view".equals(prefKey)) {
            // Does not use the injection helper that the useTest keys call. CommonEngine loads the
            // full-screen test HTML, and the result goes straight into the message activity's
            // intent.
            this.activity.startActivity(CommEngineMessageActivity.generateIntent(this.activity, CommEnginePlacement.FULLSCREEN, CommonEngine.loadTestHtml("test_comm_fullscreen.html")));
        } else if ("wipe_oem_engine_state".equals(prefKey)) {
            OEMEngine.getInstance().wipeOEMEngineState();
            ToastUtils.showToast("OEM Engine state wiped!");
        } else if ("GTM_ALWAYS_RETURN_NULL".equals(prefKey)) {
            // Both GTM keys put the SplitTesting singleton into a test mode and show no toast.
            // Nothing in this class switches the mode back, so it stays until something else
            // resets it or the process ends.
            SplitTesting.getInstance().alwaysReturnNull();
        } else if ("GTM_ALWAYS_RETURN_TRASH".equals(prefKey)) {
            SplitTesting.getInstance().alwaysReturnRandomValue();
        } else if ("DUMP_LOCAL_CONTAINER".equals(prefKey)) {
            SplitTesting.getInstance().dumpLocalContainer();
            // The container goes only to the log; the toast just tells the tester to look there.
            ToastUtils.showToast("Success! Check the logs.", Toast.LENGTH_SHORT);
        } else if (Pref.Test.SIMULATE_NETWORK_FAILURE_AFTER_NOTE_CREATE.getKey().equals(prefKey)) {
            // The return value is not used.
            PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
            // The on/off state lives in a static field, not in the stored preference, so each
            // click flips it. It does not survive a process restart.
            if (!TestPreferenceActivity.sSimulateNetworkFailureAfterNoteCreateUpdate) {
                TestPreferenceActivity.sSimulateNetworkFailureAfterNoteCreateUpdate = true;
                ToastUtils.showToast("Next note update/create would fail", Toast.LENGTH_SHORT);
            } else {
                TestPreferenceActivity.sSimulateNetworkFailureAfterNoteCreateUpdate = false;
                ToastUtils.showToast("Preference cleared for update/create fail", Toast.LENGTH_SHORT);
            }
            // The stored preference is written back to false at once after every click, so only
            // the static field carries the setting.
            Pref.Test.SIMULATE_NETWORK_FAILURE_AFTER_NOTE_CREATE.setValueImmediate(Boolean.FALSE);
        } else if ("RESTART_BACKGROUND_UPDATE".equals(prefKey)) {
            // Existing alarms are cancelled before one task is queued. The two restart keys differ
            // only in task type, LOCAL here and ALL below.
            BackgroundTaskService.cancelAllAlarms();
            // Both restart keys pass the same false and true flags to enqueue after cancelling
            // alarms; only the task type differs.
            BackgroundTaskService.enqueue(BackgroundTaskService.TaskType.LOCAL, false, true);
            ToastUtils.showToast("Success!", Toast.LENGTH_SHORT);
        } else if ("RESTART_BACKGROUND_UPDATE_SERVER".equals(prefKey)) {
            BackgroundTaskService.cancelAllAlarms();
            BackgroundTaskService.enqueue(BackgroundTaskService.TaskType.ALL, false, true);
            ToastUtils.showToast("Success!", Toast.LENGTH_SHORT);
        } else if ("TEST_GTM_REFRESH".equals(prefKey)) {
            // Shows the raw split-test value for the regression dummy id in a long toast, with
            // true passed as getValue's second argument.
            ToastUtils.showToast(SplitTesting.getInstance().getValue(TestId.DUMMY_FOR_REGRESSION, true), Toast.LENGTH_LONG);
        } else if (Pref.Test.SYNC_INACTIVITY_THRESHOLD.getKey().equals(prefKey)) {
            // Returning true reports the click as handled, so it is not passed on. Every other
            // branch ends at return false.
            return true;
        } else {
            // The six notify_* keys follow one pattern: ask MessageManager to show the matching
            // expired or expiring notification for the activity's account, and turn any exception
            // into an "exception!" toast so the click does not crash. Unlike the day-7 branch,
            // they use showNotification rather than showNotificationForced.
            if ("notify_pro_ended".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.activity.getAccount(), Messages.Notification.PRO_EXPIRED);
                } catch (Exception e) {
                    ToastUtils.showToast("exception!", Toast.LENGTH_SHORT);
                }
            } else if ("notify_pro_expiring".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.activity.getAccount(), Messages.Notification.PRO_EXPIRING);
                } catch (Exception e) {
                    ToastUtils.showToast("exception!", Toast.LENGTH_SHORT);
                }
            } else if ("notify_premium_ended".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.activity.getAccount(), Messages.Notification.PREMIUM_EXPIRED);
                } catch (Exception e) {
                    ToastUtils.showToast("exception!", Toast.LENGTH_SHORT);
                }
            } else if ("notify_premium_expiring".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.activity.getAccount(), Messages.Notification.PREMIUM_EXPIRING);
                } catch (Exception e) {
                    ToastUtils.showToast("exception!", Toast.LENGTH_SHORT);
                }
            } else if ("notify_plus_ended".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.activity.getAccount(), Messages.Notification.PLUS_EXPIRED);
                } catch (Exception e) {
                    ToastUtils.showToast("exception!", Toast.LENGTH_SHORT);
                }
            } else if ("notify_plus_expiring".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.activity.getAccount(), Messages.Notification.PLUS_EXPIRING);
                } catch (Exception e) {
                    ToastUtils.showToast("exception!", Toast.LENGTH_SHORT);
                }
            } else if ("notify_quota_reaching".equals(prefKey)) {
                // Posts a quota notification with the fixed numbers 75 and 80 and the BASIC level;
                // notifyQuota decides how the two numbers are used. Neither this key nor the
                // purchase-failed key catches exceptions.
                NotificationUtil.notifyQuota(this.activity, this.activity.getAccount(), 75, 80, ServiceLevel.BASIC);
            } else if ("notify_purchase_failed".equals(prefKey)) {
                // The cause passed is a new Exception with no message.
                NotificationUtil.notifyPurchaseFail(this.activity, this.activity.getAccount(), new Exception());
            } else if (Pref.Test.HTTP_SLOW.getKey().equals(prefKey)) {
                // Handled like the sync threshold key: returning true marks the click as handled.
                return true;
            } else {
                if ("create_snote".equals(prefKey)) {
                    // The intent is implicit and matched by action only, so whichever activity
                    // declares that action receives it. The content class constant is sent twice,
                    // as CONTENT_CLASS and as NOTEAPPDATA_KEY. The title has the current
                    // millisecond count appended, so each run gets a different title.
                    Intent createSNoteIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                    createSNoteIntent.putExtra("QUICK_SEND", true);
                    createSNoteIntent.putExtra("CONTENT_CLASS", ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS);
                    createSNoteIntent.putExtra("NOTEAPPDATA_VALUE", "samsung s-note file path and other data");
                    createSNoteIntent.putExtra("NOTEAPPDATA_KEY", ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS);
                    createSNoteIntent.putExtra("android.intent.extra.TITLE", "s-note" + System.currentTimeMillis());
                    // Create, edit and delete all use request code 2, so the result callback
                    // cannot tell them apart by code alone.
                    this.activity.startActivityForResult(createSNoteIntent, 2);
                } else if (Pref.Test.CRASH_IMMEDIATELY.getKey().equals(prefKey)) {
                    // The crash flag is set before the process is killed. The toast reflects that
                    // the app then restarts.
                    Pref.Test.CRASH_IMMEDIATELY.setValue(Boolean.TRUE);
                    ToastUtils.showToast("Restarting process ... ");
                    this.activity.killProcessAfterOneSecond();
                } else if (Pref.Test.RX_STACK_TRACES.getKey().equals(prefKey)) {
                    // RX_STACK_TRACES and LEAK_CANARY only take effect in a new process, hence the
                    // kill.
                    ToastUtils.showToast("Killing app in a second, please restart it");
                    this.activity.killProcessAfterOneSecond();
                } else if (Pref.Test.LEAK_CANARY.getKey().equals(prefKey)) {
                    ToastUtils.showToast("Killing app in a second, please restart it");
                    this.activity.killProcessAfterOneSecond();
                } else if ("test_leak_canary".equals(prefKey)) {
                    // Passes this listener itself to the leak watcher. Nothing is watched unless
                    // LEAK_CANARY is already on, which itself needs a restart.
                    if (Pref.Test.LEAK_CANARY.getValue()) {
                        Evernote.watchForLeak(this.activity, this);
                        ToastUtils.showToast("Testing leak canary ... please wait...");
                    } else {
                        ToastUtils.showToast("ERROR! Enable LeakCanary first!");
                    }
                } else if ("create_snote_linked".equals(prefKey)) {
                    // No action for this key
                } else {
                    if ("find_snotes".equals(prefKey)) {
                        // The cursor stays null when the default account is not logged in, and the
                        // branch then does nothing. This query uses Global.defaultAccount(), not
                        // the activity's account.
                        Cursor c = null;
                        // The content class constant is appended as an encoded path segment of the
                        // all-accounts content-class URI, so the query returns only notes of that
                        // class.
                        Uri uri = EvernoteContract.Notes.CONTENT_URI_ALL_ACCOUNT_CONTENTCLASS_NOTES.buildUpon().appendEncodedPath(ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS).build();
                        if (Global.defaultAccount().isLoggedIn()) {
                            // Only three columns are requested and no selection is applied; this
                            // branch uses nothing but the number of rows returned.
                            c = Global.defaultAccount().getQueryHelper().query(uri, new String[]{"guid", "usn", "linked_notebook_guid"}, null, null, null);
                        }
                        if (c != null) {
                            try {
                                // With zero rows moveToFirst is false and no toast is shown. The
                                // finally block closes the cursor either way.
                                if (c.moveToFirst()) {
                                    TestPreferenceActivity.LOGGER.debug("FIND_S_NOTES::c count=" + c.getCount());
                                    ToastUtils.showToast(String.valueOf(c.getCount()) + " snotes", Toast.LENGTH_LONG);
                                }
                            } finally {
                                c.close();
                            }
                        }
                    } else if ("edit_snote".equals(prefKey)) {
                        // The same fixed guid is sent as both note_guid and linked_notebook_guid,
                        // and delete_snote below sends the same note guid. As with create, the
                        // intent is implicit and uses request code 2.
                        Intent updateSNoteIntent = new Intent("com.obnevio.everconnection.action.UPDATE_NOTE");
                        updateSNoteIntent.putExtra("QUICK_SEND", true);
                        updateSNoteIntent.putExtra("NOTEAPPDATA_VALUE", "changed value:samsung s-note file path and other data");
                        updateSNoteIntent.putExtra("NOTEAPPDATA_KEY", ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS);
                        updateSNoteIntent.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
                        updateSNoteIntent.putExtra("linked_notebook_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
                        updateSNoteIntent.putExtra("android.intent.extra.TITLE", "s-note" + System.currentTimeMillis());
                        this.activity.startActivityForResult(updateSNoteIntent, 2);
                    } else if ("delete_snote".equals(prefKey)) {
                        // The delete intent carries only QUICK_SEND and note_guid, with no content
                        // class and no title.
                        Intent deleteSNoteIntent = new Intent("com.obnevio.everconnection.action.DELETE_NOTE");
                        deleteSNoteIntent.putExtra("QUICK_SEND", true);
                        deleteSNoteIntent.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
                        this.activity.startActivityForResult(deleteSNoteIntent, 2);
                    } else if ("evernote_settings".equals(prefKey)) {
                        // Settings is opened by explicit class. Account settings below uses only
                        // an action string, so it goes to whichever activity declares that action.
                        Intent settingsIntent = new Intent(this.activity, EvernotePreferenceActivity.class);
                        this.activity.startActivity(settingsIntent);
                    } else if ("evernote_acc_settings".equals(prefKey)) {
                        Intent accountSettingsIntent = new Intent("com.obnevio.everconnection.action.ACCOUNT_SETTINGS");
                        this.activity.startActivity(accountSettingsIntent);
                    } else if ("login_userid".equals(prefKey)) {
                        // Asks the global account manager, not the activity's account, and only
                        // reports the state; nothing is changed.
                        if (Global.accountManager().isLoggedIn()) {
                            ToastUtils.showToast("User is logged in", Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.showToast("User is NOT logged", Toast.LENGTH_LONG);
                        }
                    } else if ("aes_algo".equals(prefKey)) {
                        try {
                            // The try only covers starting the thread. Exceptions thrown inside
                            // run() are not caught here.
                            new Thread(new DecryptTestTask(this)).start();
                        } catch (Exception e) {
                            TestPreferenceActivity.LOGGER.error("result::error=", e);
                        }
                    } else if ("trigger_full_database_resync".equals(prefKey)) {
                        // Overwrites the account's recorded database file path, then kills the
                        // process, so the next launch starts with that value.
                        this.activity.getAccount().info().setLastDBFilePath("blahblahtest");
                        this.activity.killProcessAfterOneSecond();
                    } else if ("crash_on_ui_thread".equals(prefKey)) {
                        // Crashes on the UI thread itself. crash_soft below runs the same
                        // generator on a new thread instead.
                        IgnorableCrashGenerator.crash();
                    } else if ("crash_nonfatal".equals(prefKey)) {
                        // The exception is reported without being thrown, so the app keeps running
                        // and only the report is produced.
                        SystemUtils.reportException(new RuntimeException("Testing Non fatal exception from QA Screen"));
                    } else if ("crash_hard".equals(prefKey)) {
                        // CrashHardThread throws from its own run(), so the crash happens on that
                        // worker thread, not on the UI thread.
                        new CrashHardThread().start();
                    } else if ("crash_soft".equals(prefKey)) {
                        new CrashSoftThread().start();
                        // The toast is shown right after start(), before the worker has run, so it
                        // does not confirm that the crash happened.
                        ToastUtils.showToast("Logged exception", Toast.LENGTH_LONG);
                    } else if ("dissociate_open_id".equals(prefKey)) {
                        // Must run before the null check below, because the client is created
                        // lazily. Result code 100 identifies the sign-in result.
                        initGoogleApiClient();
                        // The order of checks decides the message. A logged-out user sees the
                        // not-logged-in toast even when no client exists. Since
                        // initGoogleApiClient has just run, the client message appears only for a
                        // logged-in user on a device where Play services were reported
                        // unsupported.
                        if (!Global.accountManager().isLoggedIn()) {
                            ToastUtils.showToast("User is not logged in");
                        } else if (this.activity.mGoogleApiClient == null) {
                            ToastUtils.showToast("No google API client, dissociation can't be done");
                        } else {
                            try {
                                this.activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.activity.mGoogleApiClient), 100);
                            } catch (Exception e) {
                                ToastUtils.showToast("Failed to start activity for result");
                            }
                        }
                    } else if ("crash_native".equals(prefKey)) {
                        // The availability check runs first and its result is not used. The crash
                        // comes from BCTransformExtension.testNativeCrash, a different entry point
                        // from the CrashHandler one that the crashing instructor uses.
                        MethodHelper.isNativeCameraLibraryAvailable();
                        BCTransformExtension.testNativeCrash();
                    } else if ("test_http_connection".equals(prefKey)) {
                        // The callable runs on the io scheduler and its result is delivered on the
                        // main thread.
                        Single.fromCallable(new CleartextProbeCallable()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CleartextResultObserver());
                    } else if ("dump_pending_job_requests".equals(prefKey)) {
                        // The dump runs on a new thread and writes only to the log; no toast tells
                        // the tester to look there.
                        new DumpJobRequestsThread().start();
                    } else if ("launch_first_launch_tutorial".equals(prefKey)) {
                        // Starts the tutorial for the activity's account, with null as the second
                        // argument.
                        SkittleFleHelper.startFirstLaunchTutorial(this.activity.getAccount(), null);
                        // The screen closes after the tutorial is started.
                        this.activity.finish();
                    } else if ("SHOW_CAMERA_NOTIFICATION".equals(prefKey)) {
                        try {
                            // Two notifications result. The day-7 re-engagement notification is
                            // built by hand with ReengagementUtil and posted straight to the
                            // NotificationManager without going through MessageManager.
                            // MessageManager is then asked to force the welcome-camera
                            // notification.
                            Messages.Notification camNotification = Messages.Notification.DAY_7_REENGAGEMENT;
                            Notification buildNotification = new ReengagementUtil().buildNotification(this.activity, this.activity.getAccount(), camNotification);
                            // 16 is Notification.FLAG_AUTO_CANCEL, so the notification is removed
                            // when tapped.
                            buildNotification.flags |= 16;
                            // The literal "notification" is the value of
                            // Context.NOTIFICATION_SERVICE, so this returns the platform
                            // NotificationManager.
                            NotificationManager notificationManager = (NotificationManager) this.activity.getSystemService("notification");
                            // The id comes from both the account and the notification's own id.
                            notificationManager.notify(NotificationUtil.getNotificationIdWithAccount(this.activity.getAccount(), camNotification.getNotificationId()), buildNotification);
                            // Uses showNotificationForced, the same call as the day-7 schedule
                            // branch, but with the welcome-camera notification.
                            MessageManager.getInstance().showNotificationForced(this.activity.getAccount(), Messages.Notification.WELCOME_CAMERA);
                        } catch (Exception e) {
                            // Any failure is rethrown unchecked, which crashes on the UI thread.
                            throw new RuntimeException(e);
                        }
                    } else if ("unset_default_business_notebook".equals(prefKey)) {
                        // The server call inside blocks on the network, so the task runs on a
                        // plain new thread and reports back only through runOnUiThread.
                        new Thread(new UnsetDefaultBusinessNotebookTask()).start();
                    } else if ("unset_refer_a_friend_upsell".equals(prefKey)) {
                        // Sets the trial counter to 0.
                        this.activity.getAccount().info().setReferAFriendUpsellTrials(0);
                        ToastUtils.showToast(R.string.done, Toast.LENGTH_SHORT);
                    } else if ("reset_time_last_saw_upsell".equals(prefKey)) {
                        // Writes -1 as the last-seen timestamp.
                        Preferences.writeLong("TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY", -1L);
                        ToastUtils.showToast(R.string.done, Toast.LENGTH_SHORT);
                    } else if ("reset_user_dismissed_upsell".equals(prefKey)) {
                        // Writes false, so the below-note context upsell counts as not dismissed.
                        Preferences.writeBoolean("DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY", false);
                        ToastUtils.showToast(R.string.done, Toast.LENGTH_SHORT);
                    } else if (Pref.Test.LOG_GA_TRACK_EVENTS_TO_CONSOLE.getKey().equals(prefKey)) {
                        // The cast fails unless the preference under this key is a
                        // CheckBoxPreference. The toggle is applied before the click listener
                        // runs, so isChecked() is already the new state.
                        GATracker.enableDebugLogging(((CheckBoxPreference) preference).isChecked());
                    } else if ("RenewExpiredActivity".equals(prefKey)) {
                        Intent intent5 = new Intent();
                        // The expired and expiring screens both receive PRO's service level value.
                        intent5.setClass(this.activity, RenewExpiredActivity.class).putExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PRO.getValue());
                        this.activity.startActivity(intent5);
                    } else if ("RenewExpiringActivity".equals(prefKey)) {
                        Intent intent6 = new Intent();
                        intent6.setClass(this.activity, RenewExpiringActivity.class).putExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PRO.getValue());
                        this.activity.startActivity(intent6);
                    } else if ("reset_search_upsell_dialog_status".equals(prefKey)) {
                        // Both upsell-dialog keys leave their dialog in state BLOCKED with a count
                        // of 0.
                        MessageManager.getInstance().setMessageState(Messages.Dialog.SEARCH_UPSELL, Messages.State.BLOCKED);
                        MessageManager.getInstance().setCount(Messages.Dialog.SEARCH_UPSELL, 0);
                    } else if ("reset_quota_upsell_dialog_status".equals(prefKey)) {
                        MessageManager.getInstance().setMessageState(Messages.Dialog.QUOTA_UPSELL, Messages.State.BLOCKED);
                        MessageManager.getInstance().setCount(Messages.Dialog.QUOTA_UPSELL, 0);
                    } else if ("evernote_banners_qa".equals(prefKey)) {
                        this.activity.startActivity(new Intent(this.activity, EvernoteBannersQActivity.class));
                    } else if ("create_note_intent".equals(prefKey)) {
                        // The three create-note intents share the action and target class. They
                        // differ in title and text and in the QUICK_SEND and FORCE_NO_UI extras.
                        Intent createNoteIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        // Setting the class makes the intent explicit, so NewNoteAloneActivity
                        // receives it directly. The action string travels with it but plays no
                        // part in choosing the target.
                        createNoteIntent.setClass(this.activity, NewNoteAloneActivity.class);
                        createNoteIntent.putExtra("android.intent.extra.TITLE", "Test intent title");
                        createNoteIntent.putExtra("android.intent.extra.TEXT", "Test intent, note content");
                        this.activity.startActivity(createNoteIntent);
                    } else if ("create_note_intent_quick_send".equals(prefKey)) {
                        Intent quickSendIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        quickSendIntent.setClass(this.activity, NewNoteAloneActivity.class);
                        quickSendIntent.putExtra("android.intent.extra.TITLE", "Test intent quick send title");
                        quickSendIntent.putExtra("android.intent.extra.TEXT", "Test intent quick send, note content");
                        quickSendIntent.putExtra("QUICK_SEND", true);
                        // The double-brace form creates an anonymous ArrayList subclass holding
                        // one tag. putExtra accepts it through its Serializable overload, not
                        // through putStringArrayListExtra. The no-UI and HTML keys below send the
                        // same one-tag list.
                        quickSendIntent.putExtra("TAG_NAME_LIST", new ArrayList<String>() {
                            {
                                add("Test Tag");
                            }
                        });
                        this.activity.startActivity(quickSendIntent);
                    } else if ("create_note_intent_no_ui".equals(prefKey)) {
                        Intent noUiNoteIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        noUiNoteIntent.setClass(this.activity, NewNoteAloneActivity.class);
                        noUiNoteIntent.putExtra("android.intent.extra.TITLE", "Test intent no UI title");
                        noUiNoteIntent.putExtra("android.intent.extra.TEXT", "Test intent no UI, note content");
                        // FORCE_NO_UI is sent in place of QUICK_SEND. The title, text and tag list
                        // follow the same pattern as the quick-send key.
                        noUiNoteIntent.putExtra("FORCE_NO_UI", true);
                        noUiNoteIntent.putExtra("TAG_NAME_LIST", new ArrayList<String>() {
                            {
                                add("Test Tag");
                            }
                        });
                        this.activity.startActivity(noUiNoteIntent);
                    } else if ("create_note_intent_html_quick_send".equals(prefKey)) {
                        // Two of the links and images use relative paths. BASE_URL is sent with
                        // the intent alongside them, and the type is set to text/html.
                        String htmlContent = "<h2>Cool title</h2>\n<ul>\n<li>Entry</li>\n<li>Entry</li>\n<li>Entry</li>\n</ul>\n<p>text <span style=\"color:red\">test</span> text</p>" + "<br/><p>The image below is embedded into a link, so feel free to click on it.</p> <a href=\"https://notes.example\" title=\"Notes\">\n\t" + "<img alt=\"Notes\" src=\"https://blogassets.notes.example/wp-content/uploads/2014/11/Screen-Shot-2014-11-05-at-4.11.09-PM-232x232.png\" />" + "<a href=\"/blog/2015/04/22/8-tips-to-master-a-more-paperless-life/\" title=\"Blog\">\n\t" + "<img alt=\"Blog\" src=\"/wp-content/uploads/2015/02/Screen-Shot-2015-02-15-at-1.18.40-PM-232x232.png\" />";
                        Intent htmlQuickSendIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        htmlQuickSendIntent.setClass(this.activity, NewNoteAloneActivity.class);
                        htmlQuickSendIntent.putExtra("android.intent.extra.TITLE", "Test intent HTML quick send title");
                        htmlQuickSendIntent.putExtra("android.intent.extra.TEXT", htmlContent);
                        htmlQuickSendIntent.putExtra("QUICK_SEND", true);
                        htmlQuickSendIntent.putExtra("BASE_URL", "https://blogassets.notes.example");
                        // setType marks the intent as text/html, so the receiver can tell that the
                        // TEXT extra is markup rather than plain text.
                        htmlQuickSendIntent.setType("text/html");
                        htmlQuickSendIntent.putExtra("TAG_NAME_LIST", new ArrayList<String>() {
                            {
                                add("Test Tag");
                            }
                        });
                        this.activity.startActivity(htmlQuickSendIntent);
                    } else if ("reload_promo".equals(prefKey)) {
                        // The promo reset runs on a worker thread and shows no toast;
                        // ReloadPromoThread sets the order of its steps.
                        new ReloadPromoThread().start();
                    } else if ("launch_widget_fle".equals(prefKey)) {
                        this.activity.startActivity(new Intent(this.activity, WidgetFleActivity.class));
                    } else if ("launch_widget_dialog".equals(prefKey)) {
                        // The shown flag is cleared before launching, so the dialog activity
                        // starts with it false.
                        Pref.WIDGET_DIALOG_SHOWN.setValue(false);
                        this.activity.startActivity(new Intent(this.activity, WidgetDialogActivity.class));
                    } else if ("pin_widget".equals(prefKey)) {
                        // requestPinAppWidget exists only from API 26. The launcher can still
                        // refuse, which isRequestPinAppWidgetSupported() reports.
                        if (SystemUtils.isOreoOrGreater()) {
                            AppWidgetManager appWidgetManager = SystemService.appWidgetManager(this.activity);
                            // The component names this app's widget provider, which is the widget
                            // the launcher is asked to pin.
                            ComponentName componentName = new ComponentName(this.activity, EvernoteWidgetProvider.class);
                            if (!appWidgetManager.isRequestPinAppWidgetSupported()) {
                                ToastUtils.showToast("Request Pin Widget Disabled");
                            } else {
                                Intent widgetTrackerIntent = new Intent(this.activity, WidgetTracker.class);
                                // The action is set on an intent addressed explicitly to
                                // WidgetTracker, so the broadcast goes to that receiver whatever
                                // else listens for the action.
                                widgetTrackerIntent.setAction("com.obnevio.everconnection.action.ACTION_WIDGET_PINNED");
                                // A pinned widget triggers a broadcast to WidgetTracker with the
                                // pinned action. Request code is 0 and the flags come from
                                // CompatUtils.compatMutableFlag.
                                appWidgetManager.requestPinAppWidget(componentName, null, PendingIntent.getBroadcast(this.activity, 0, widgetTrackerIntent, CompatUtils.compatMutableFlag(0, true)));
                            }
                        } else {
                            ToastUtils.showToast("Request Pin Widget only available for Oreo+");
                        }
                    } else if ("COLLECT_OPEN_GALLERY".equals(prefKey)) {
                        // Opens the collect gallery through its IntentBuilder, with drawer_icon as
                        // the second argument.
                        this.activity.startActivity(new CollectGalleryActivity.IntentBuilder(this.activity, "drawer_icon").build());
                    } else if ("COLLECT_LAUNCH_JOB_NOW".equals(prefKey)) {
                        // Schedules an immediate collect job with an empty list.
                        CollectManager.instance().scheduleCollectJob(CollectImagesJobType.IMMEDIATELY, Collections.emptyList());
                    } else if ("COLLECT_IMPORT_PHOTOS".equals(prefKey)) {
                        // Codes 101 and 102 let the result handler tell plain import from
                        // import-and-background.
                        this.activity.startActivityForResult(Intent.createChooser(this.activity.getImportPhotosIntent(), "Select Picture"), 101);
                    } else if ("COLLECT_IMPORT_PHOTOS_AND_BACKGROUND".equals(prefKey)) {
                        this.activity.startActivityForResult(Intent.createChooser(this.activity.getImportPhotosIntent(), "Select Picture"), 102);
                    } else if ("COLLECT_CLEAR_STORAGE".equals(prefKey)) {
                        // Clears collect storage through the CollectManager singleton and shows no
                        // toast.
                        CollectManager.instance().clear();
                    } else if ("USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR".equals(prefKey)) {
                        ToastUtils.showToast("Using natively crashing page cam instructor");
                        TestPreferenceActivity.LOGGER.debug("Using natively crashing page cam instructor");
                        // The replacement stays in PageCam for the rest of the process, and
                        // nothing here restores the previous instructor. After this click, any
                        // image processed through PageCam crashes.
                        PageCam.INSTANCE.replaceInstructor(new NativelyCrashingPageCamInstructor());
                    } else if ("FORCE_FIRST_REMINDER_EXPERIMENT".equals(prefKey)) {
                        // One above the current note count. For example, 10 notes stores 11, which
                        // matches the toast text.
                        int numNotesForMessage = this.activity.getAccount().info().getNumberOfNotes() + 1;
                        Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.setValue(Integer.valueOf(numNotesForMessage));
                        ToastUtils.showToast("Set to show First Reminder at # of notes:" + numNotesForMessage + " (1 above current)");
                    } else if ("RESET_COLLECT_FLE_POPOVER".equals(prefKey)) {
                        // Clearing the preference leaves the shown flag false, as the toast says.
                        Pref.COLLECT_POPOVER_SHOWN.clear();
                        ToastUtils.showToast("Collect popover SHOWN flag set to false");
                    } else if ("FORCE_BUSINESS_BACKFILL".equals(prefKey)) {
                        // Any exception from scheduling is swallowed, and then no toast appears.
                        try {
                            this.activity.scheduleABackfill();
                            ToastUtils.showToast("Backfill scheduled");
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Returned for every branch except the two that return true above.
        return false;
    }

    /**
     * Copies the account's database file to external storage under a name like
     * EvernoteDatabase_<millis>.sqlite. It runs on its own thread so the copy stays off the caller's
     * thread.
     */
    public class ExportDatabaseThread extends Thread {
        /**
         * The database path is resolved from the activity's account info when the thread runs, so
         * the copied file belongs to whichever account the activity holds at that moment.
         */
        @Override
        public void run() {
            try {
                File dbFile = new File(EvernoteDatabaseHelper.getDBfilePath(activity, activity.getAccount().info()));
                // If the file is absent, nothing is copied or logged. Any exception, including one
                // from the path lookup, is only logged.
                if (dbFile.exists()) {
                    // The file name carries the current millisecond count, so repeated exports do
                    // not overwrite each other unless two start in the same millisecond. The name
                    // has the form EvernoteDatabase_ plus that count plus .sqlite.
                    File copiedFile = new File(StorageHelper.getInstance().getExternalStoragePath(activity), "EvernoteDatabase_" + System.currentTimeMillis() + ".sqlite");
                    FileUtils.copyFile(dbFile, copiedFile);
                    TestPreferenceActivity.LOGGER.debug("db file copied to: " + copiedFile);
                }
            } catch (Exception e) {
                TestPreferenceActivity.LOGGER.error("Couldn't move DB", e);
            }
        }
    }

    /**
     * On success it toasts the workspace name and starts a manual sync.
     */
    public class UpdateWorkspaceObserver
            implements MaybeObserver<WorkspaceDataObject> {
        /**
         * Maybe completes without a value when firstElement finds no workspace. Nothing is shown
         * in that case, so an empty workspace list gives no feedback at all.
         */
        @Override
        public void onComplete() {
        }

        /**
         * Failures from the sort, the map step or the DAO query all arrive here. Each is logged
         * and a toast is shown.
         */
        @Override
        public void onError(Throwable throwable) {
            TestPreferenceActivity.LOGGER.error("error!!!", throwable);
            ToastUtils.showToast("ERROROROROR!!");
        }

        /**
         * The Disposable is not kept, so this subscription cannot be cancelled from here.
         */
        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onSuccess(WorkspaceDataObject workspaceDataObject) {
            // The name comes from the object the map step returned, which is the row re-read after
            // the local write, so it already includes the appended digit.
            ToastUtils.showToast("updated workspace " + workspaceDataObject.getWorkspace().getName());
            SyncService.startSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "sync after test call");
        }

    }

    /**
     * The map step of the UPDATE_WORKSPACE_TEST chain. It blocks the subscribing thread on two DAO
     * calls, the local write and then the re-read, before it returns.
     */
    public class RenameWorkspaceFunction
            implements Function<WorkspaceDataObject, WorkspaceDataObject> {
        @Override
        public WorkspaceDataObject apply(WorkspaceDataObject workspaceDataObject)
                throws Exception {
            // Converts the stored workspace into a model that can be edited. The guid used for the
            // re-read comes from the same stored workspace, so the re-read fetches the row just
            // written.
            WorkspaceModel workspaceModel = WorkspaceModelFactory.INSTANCE.toModel(workspaceDataObject.getWorkspace());
            // Appends one random digit from 0 to 9, e.g. "Team" becomes "Team7". The description then
            // uses the new name plus another digit, e.g. "Team73".
            workspaceModel.setName(workspaceModel.getName() + (int) (10.0D * Math.random()));
            workspaceModel.setDescriptionText(workspaceModel.getName() + (int) (10.0D * Math.random()));
            workspaceModel.getWorkspaceType();
            WorkspaceType type = WorkspaceType.DISCOVERABLE;
            // Every update sets the type to INVITE_ONLY whatever it was before; a DISCOVERABLE
            // workspace, for example, becomes INVITE_ONLY.
            workspaceModel.setWorkspaceType(WorkspaceType.INVITE_ONLY);
            // Blocks until the local write finishes, then re-reads by guid so the returned object
            // reflects the stored row.
            activity.getAccount().workspaceDao().putLocal(workspaceModel).blockingAwait();
            return activity.getAccount().workspaceDao().getWorkspace(workspaceDataObject.getWorkspace().getGuid()).blockingGet();
        }
    }

    // Orders workspaces randomly
    public class RandomWorkspaceComparator
            implements Comparator<WorkspaceDataObject> {
        /**
         * sorted() calls this for pairs of workspaces. Because the answer is random, the workspace
         * that reaches firstElement can change from one click to the next.
         */
        @Override
        public int compare(WorkspaceDataObject first, WorkspaceDataObject second) {
            // Ignores both arguments and returns a value from -5 to 4, e.g. random 0.93 gives 4 and
            // 0.45 gives 0.
            return (int) (10.0D * (Math.random() - 0.5D));
        }
    }

    /**
     * Toasts the values passed in at construction rather than any read from createWorkspaceResult,
     * then starts a manual sync.
     */
    public class CreatedWorkspaceConsumer
            implements Consumer<CreateWorkspaceResult> {
        /**
         * The three fields are captured at click time, so the toast shows what was requested
         * rather than anything the server returned.
         */
        public final String randomName;
        public final String randomDesc;
        public final WorkspaceType randomWSType;

        /**
         * Stores the three values. The CREATE_WORKSPACE_TEST branch passes the same values it gave
         * to createWorkspace.
         */
        public CreatedWorkspaceConsumer(String randomName, String randomDesc, WorkspaceType randomWSType) {
            this.randomName = randomName;
            this.randomDesc = randomDesc;
            this.randomWSType = randomWSType;
        }

        @Override
        public void accept(CreateWorkspaceResult createWorkspaceResult)
                throws Exception {
            // randomWSType must be non-null here, or name() throws.
            ToastUtils.showToast("created space: " + randomName + " desc: " + randomDesc + " type = " + randomWSType.name());
            SyncService.startSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "sync after test call");
        }
    }

    /**
     * The error half of the create subscription. Because it is passed to subscribe, a failure
     * arrives here instead of at RxJava's global error handler.
     */
    public class CreateWorkspaceErrorConsumer
            implements Consumer<Throwable> {
        @Override
        public void accept(Throwable throwable)
                throws Exception {
            // Only logs; nothing is shown to the user and nothing is retried.
            TestPreferenceActivity.LOGGER.error("ERROROROROROR", throwable);
        }
    }

    /**
     * The worker for clear_non_dirty_enml. It uses the global account manager's account rather
     * than the activity's, and passes an empty ContentValues.
     */
    public class ClearNonDirtyEnmlThread extends Thread {
        @Override
        public void run() {
            try {
                // Clears content only for active notes with dirty=0, so rows marked dirty keep theirs.
                // Any Throwable is only logged, with no toast.
                ProviderUtils.clearCachedNotes(EvernoteContract.Notes.CONTENT_URI_ACTIVE, "dirty=0", false, ProviderUtils.ClearType.CLEAR_TYPE_CONTENT, new ContentValues(), Global.accountManager().getAccount(), null, "testpref");
                // Reached only if clearCachedNotes returns normally; this toast is requested from
                // the worker thread.
                ToastUtils.showToast("Done!");
            } catch (Throwable e) {
                TestPreferenceActivity.LOGGER.error("error", e);
            }
        }

    }

    /**
     * The worker for crash_hard. Nothing catches its exception, so it reaches the thread's
     * uncaught-exception handler.
     */
    public class CrashHardThread extends Thread {
        @Override
        public void run() {
            // Throws on this worker thread so the uncaught-exception and crash-reporting path gets
            // exercised.
            throw new RuntimeException("Crashing and Reporting From QA Screen");
        }
    }

    //crash the current thread
    public class CrashSoftThread extends Thread {
        @Override
        public void run() {
            // The crash itself comes from IgnorableCrashGenerator; this thread only supplies a fresh
            // thread to crash on.
            IgnorableCrashGenerator.crash();
        }
    }

    /**
     * Reports the plain-HTTP probe. On N and later, an error is the expected outcome and a success
     * means cleartext got through.
     */
    public class CleartextResultObserver
            extends DisposableSingleObserver<Integer> {
        @Override
        public void onError(Throwable throwable) {
            // Only an UnknownServiceException whose message starts with "CLEARTEXT" counts as blocked.
            // A null message goes to the unexpected branch.
            if ((throwable instanceof UnknownServiceException) && (throwable.getMessage() != null) && (throwable.getMessage().startsWith("CLEARTEXT"))) {
                // The prefix check is case-sensitive. A message that starts with cleartext in
                // lower case, for example, goes to the unexpected branch.
                ToastUtils.showToast("Cleartext is successfully blocked");
            } else {
                ToastUtils.showToast("Something unexpected happen, take a look at the log");
                TestPreferenceActivity.LOGGER.error("Unexpected exception while testing insecure HTTP traffic", throwable);
            }
        }

        @Override
        public void onSuccess(Integer code) {
            // Any response counts as a success, whether its code is 200 or 404. Only the platform
            // version decides which toast appears.
            if (SystemUtils.isNougatOrGreater()) {
                ToastUtils.showToast("ATTENTION: cleartext traffic is not blocked");
                return;
            }
            ToastUtils.showToast("Cleartext can't be blocked pre N");
        }
    }

    /**
     * The producer for test_http_connection: one plain-HTTP request through the app's shared
     * client. A refused request makes execute() throw, and the observer's onError receives that.
     */
    public class CleartextProbeCallable implements Callable<Integer> {
        @Override
        public Integer call()
                throws Exception {
            // Blocks the calling thread until the response arrives and keeps only the HTTP status
            // code.
            return Integer.valueOf(Global.httpClient().newCall(new Request.Builder().url("http://cleartext-check.example/").build()).execute().code());
        }
    }

    // DUMP JOB REQUESTS
    public class DumpJobRequestsThread extends Thread {
        /**
         * Logs every pending job request, then the current time so the two can be compared.
         */
        @Override
        public void run() {
            // The set is taken once as a snapshot. The logged order is the set's iteration order,
            // which need not match scheduling order.
            Set<JobRequest> requests = JobManager.instance().getAllJobRequests();

            // The array is sized from the set before the loop, so the set must not change size while
            // it is iterated.
            String[] requestsStrings = new String[requests.size()];

            // mScheduledAt is read by reflection. If the field lookup or read fails, scheduledAt stays
            // -2 in the output, e.g. "request{id=3, tag=x, scheduledAt=-2, startMs=0, endMs=1000}".
            Field scheduledAtField;
            try {
                // getDeclaredField looks only at JobRequest itself, not its superclasses.
                // setAccessible allows the later read whatever the field's access modifier is.
                scheduledAtField = JobRequest.class.getDeclaredField("mScheduledAt");
                scheduledAtField.setAccessible(true);
            } catch (Exception ex) {
                scheduledAtField = null;
            }

            int i = 0;
            for (JobRequest req : requests) {
                long scheduledAt = -2;
                if (scheduledAtField != null) {
                    try {
                        // A null field value makes the unboxing throw. This catch swallows that,
                        // so -2 remains.
                        scheduledAt = (Long) scheduledAtField.get(req);
                    } catch (Exception ignore) {
                    }
                }
                // 100 is only the builder's starting capacity; longer entries make it grow.
                requestsStrings[i++] = new StringBuilder(100)
                        .append("request{")
                        .append("id=").append(req.getJobId()).append(", ")
                        .append("tag=").append(req.getTag()).append(", ")
                        .append("scheduledAt=").append(scheduledAt).append(", ")
                        .append("startMs=").append(req.getStartMs()).append(", ")
                        .append("endMs=").append(req.getEndMs())
                        .append('}')
                        .toString();
            }

            // Arrays.toString prints the entries as [a, b]; an empty set logs [].
            TestPreferenceActivity.LOGGER.debug("Pending job requests: " + Arrays.toString(requestsStrings));
            TestPreferenceActivity.LOGGER.debug("Current time: " + System.currentTimeMillis());
        }
    }

    // CLEAR DEFAULT BUSINESS NOTEBOOK
    public class UnsetDefaultBusinessNotebookTask
            implements Runnable {
        /**
         * Sends an empty list for the business notebook preference, then clears both local
         * default-notebook values.
         */
        @Override
        public void run() {
            HashMap<String, List<String>> pref = new HashMap<>();
            // The map holds one preference name with an empty list, and updatePreferences receives
            // that as the whole update.
            pref.put("evernote.business.notebook", new ArrayList<>());
            try {
                // The session is built from the application context and the activity's account
                // info, so it belongs to the same account that the local values below are written
                // to.
                EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), activity.getAccount().info());

                NoteStore.Client client = null;
                try {
                    client = session.getSyncConnection().getClient();
                    // Local values change only after the server call returns, so a failed call leaves
                    // the USN and notebooks untouched.
                    int usn = client.updatePreferences(session.getAuthenticationToken(), pref);
                    // The USN returned by the server is stored first, and then both
                    // default-notebook values are set to null.
                    activity.getAccount().info().setPreferencesUsn(usn);
                    activity.getAccount().info().setDefaultBusinessNotebook(null);
                    activity.getAccount().info().setLocalDefaultBusinessNotebook(null);
                    // Uses runOnUiThread because this code runs on the worker thread that the
                    // click started.
                    activity.runOnUiThread(new DoneToastTask());
                } finally {

                    // Closes the client whether or not the update succeeded; it stays null if getting
                    // it failed.
                    if (client != null) {
                        EDAMUtil.closeClient(client);
                    }
                }
            } catch (Exception e) {

                // Any failure, including the session lookup, ends in the failure toast on the UI
                // thread.
                activity.runOnUiThread(new FailedToastTask());
            }
        }

        /**
         * Posted through runOnUiThread, so it runs on the UI thread after the worker has made all
         * its writes.
         */
        public class DoneToastTask implements Runnable {

            @Override
            public void run() {
                // Skips the toast if the activity was destroyed before the background work finished.
                if (!activity.mDestroyed) {
                    ToastUtils.showToast(R.string.done, Toast.LENGTH_SHORT);
                }
            }
        }

        public class FailedToastTask implements Runnable {

            @Override
            public void run() {
                // Same guard as the success toast: no failure toast once the activity is destroyed.
                if (!activity.mDestroyed) {
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    public class ReloadPromoThread extends Thread {
        /**
         * Wipes stored promo preferences and the promo dialog's message state, then rechecks promos
         * with true passed.
         */
        @Override
        public void run() {
            // apply() writes to disk in the background, but the in-memory values are cleared at
            // once, so the promo check below already sees them empty.
            PromoUtil.getPreferences(activity).edit().clear().apply();
            MessageManager.getInstance().resetMessageState(Messages.Dialog.PROMO_PAGE);
            // The recheck runs on this worker thread, with true passed as its last argument.
            new PromoUtil().checkApplicablePromos(activity, activity.getAccount().info(), true);
        }
    }

    // Delegates to BCTransformInstructor but triggers a native crash when an image is processed
    public class NativelyCrashingPageCamInstructor
            implements PageCamInstructor {
        /**
         * Every method forwards unchanged to the wrapped instructor except the two process methods,
         * which crash first.
         */
        public PageCamInstructor mBcTransformInstructor;

        public NativelyCrashingPageCamInstructor() {
            // A new instructor is made per wrapper; destroy() and release() are forwarded to it.
            mBcTransformInstructor = new BCTransformInstructor();

        }

        @Override
        @NotNull
        public AutoCaptureResult autoCapture(byte[] data, int width, int height, PageCamTransformation transformation, boolean flag) {
            return mBcTransformInstructor.autoCapture(data, width, height, transformation, flag);
        }

        @Override
        public void destroy() {
            mBcTransformInstructor.destroy();
        }

        @Override
        @NotNull
        public byte[] getImage(PageCamOutputFormat format) {
            return mBcTransformInstructor.getImage(format);
        }

        @Override
        @NotNull
        public byte[] getImage(PageCamOutputFormat format, int[] values) {
            return mBcTransformInstructor.getImage(format, values);
        }

        @Override
        @NotNull
        public PageCamXmlResult getPageCamResult() {
            return mBcTransformInstructor.getPageCamResult();
        }

        @Override
        public void lock(PageCamMode mode, boolean flag) {
            mBcTransformInstructor.lock(mode, flag);
        }

        @Override
        public void processImageCompressed(byte[] data, PageCamTransformation transformation) {
            // The last 5 stack frames are logged before the crash so the caller is recorded. The
            // forwarding call below runs only if testNativeCrash returns.
            TestPreferenceActivity.LOGGER.error("processImageCompressed(): testNativeCrash " + SystemUtils.getCurrentStackTraceAsString(5, true));
            CrashHandler.instance().testNativeCrash();
            mBcTransformInstructor.processImageCompressed(data, transformation);
        }

        @Override
        public void processImageRaw(byte[] data, int width, int height, PageCamTransformation transformation) {
            // Same sequence as processImageCompressed: log the stack, trigger the native crash, then
            // forward.
            TestPreferenceActivity.LOGGER.error("processImageRaw(): testNativeCrash " + SystemUtils.getCurrentStackTraceAsString(5, true));
            // Uses CrashHandler's test crash, whereas the crash_native branch calls the one on
            // BCTransformExtension.
            CrashHandler.instance().testNativeCrash();
            mBcTransformInstructor.processImageRaw(data, width, height, transformation);
        }

        @Override
        public void release() {
            mBcTransformInstructor.release();
        }

        @Override
        public void resetAutoCaptureHistory() {
            mBcTransformInstructor.resetAutoCaptureHistory();
        }

        @Override
        public void setLogEnabled(boolean enabled) {
            mBcTransformInstructor.setLogEnabled(enabled);
        }
    }

    /**
     * Both callbacks only log. Nothing here retries or reconnects.
     */
    public class GoogleApiConnectionCallbacks
            implements GoogleApiClient.ConnectionCallbacks {
        /**
         * Only logs. The messages name initGoogleSignInButton so the entries can be traced to the
         * sign-in button set-up.
         */
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            TestPreferenceActivity.LOGGER.debug("initGoogleSignInButton.onConnected()");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Only the fact of the suspension is logged; the cause code is not.
            TestPreferenceActivity.LOGGER.error("initGoogleSignInButton.onConnectionSuspended()");
        }
    }

    public class GoogleApiConnectionFailedListener
            implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // Logs the numeric code alongside the message, since getErrorMessage can return null.
            TestPreferenceActivity.LOGGER.error("initGoogleSignInButton.onConnectionFailed(): " + connectionResult.getErrorMessage() + " " + connectionResult.getErrorCode());
        }
    }
}

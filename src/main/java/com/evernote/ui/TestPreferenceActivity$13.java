package com.evernote.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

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
import com.evernote.android.pagecam.PageCam;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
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
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.offlineSearch.OfflineSearchUtil;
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
import com.evernote.util.Global;
import com.evernote.util.GoogleIdUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetTracker;
import com.evernote.util.ossupport.MethodHelper;
import com.evernote.widget.EvernoteWidgetProvider;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

/**
 * Click handler for the test preference screen. It holds the outer activity and picks an action by
 * comparing the clicked preference's key against a fixed list. Each key is checked in order and at
 * most one branch runs.
 */
public class TestPreferenceActivity$13 implements Preference.OnPreferenceClickListener {
    public final TestPreferenceActivity this$0;

    public TestPreferenceActivity$13(TestPreferenceActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Builds the Google API client at most once, and only when Google Play services report
     * support. Otherwise mGoogleApiClient stays null, and the open-id branch reports that instead
     * of calling into it.
     */
    public void initGoogleApiClient() {
        if (this.this$0.mGoogleApiClient == null && Components.INSTANCE.find(this.this$0, AppComponent.class).googlePlayServicesResolver().getAvailability().getSupported()) {
            GoogleSignInOptions gso = GoogleIdUtil.getGoogleSignInOptions();
            this.this$0.mGoogleApiClient = new GoogleApiClient.Builder(this.this$0).addApi(Auth.GOOGLE_SIGN_IN_API, gso).addOnConnectionFailedListener(new TestPreferenceActivity$13$22(this)).addConnectionCallbacks(new TestPreferenceActivity$13$21(this)).build();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        // Keys are compared as constant.equals(prefKey), so a preference with a null key matches
        // no branch and falls through to return false.
        if ("export_database".equals(prefKey)) {
            Toast.makeText(this.this$0, "Trying to export database", 1).show();
            new TestPreferenceActivity$13$1(this).start();
        } else if ("UPDATE_WORKSPACE_TEST".equals(prefKey)) {
            // Takes the first workspace in the order set by the comparator and passes it through
            // the map step. If there are no workspaces, firstElement completes empty and the
            // success consumer never runs.
            this.this$0.getAccount().workspaceDao().getWorkspaces().sorted(new TestPreferenceActivity$13$4(this)).firstElement().map(new TestPreferenceActivity$13$3(this)).subscribe(new TestPreferenceActivity$13$2(this));
        } else if ("CREATE_WORKSPACE_TEST".equals(prefKey)) {
            // randomId is 0..99. Even ids give DISCOVERABLE and odd ids give INVITE_ONLY; for
            // example 42 gives "newWS_42" / "description_42" as DISCOVERABLE. Names can repeat
            // across clicks.
            int randomId = (int) (Math.random() * 100.0d);
            String newWorkspaceName = "newWS_" + randomId;
            String newWorkspaceDescription = "description_" + randomId;
            WorkspaceType workspaceType = randomId % 2 == 0 ? WorkspaceType.DISCOVERABLE : WorkspaceType.INVITE_ONLY;
            // Creation runs on the io scheduler. doOnError sits after observeOn, so both the error
            // hook and the success consumer run on the main thread.
            this.this$0.getAccount().workspaceDao().createWorkspace(newWorkspaceName, newWorkspaceDescription, workspaceType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(new TestPreferenceActivity$13$6(this)).subscribe(new TestPreferenceActivity$13$5(this, newWorkspaceName, newWorkspaceDescription, workspaceType));
        } else if ("SHOW_TOOLTIPS".equals(prefKey)) {
            Global.prefs().getShowWorkspaceTooltip().setValue(true);
            Global.prefs().getHasNewWorkspaces().setValue(true);
            ToastUtils.showToast("Set tooltips to show");
        } else if (Pref.Test.EXPIRE_BUSINESS_AUTH.getKey().equals(prefKey)) {
            Pref.Test.EXPIRE_BUSINESS_AUTH.setValue(Boolean.TRUE);
            ToastUtils.showToast("Business auth token is faked to be expired");
        } else if ("clear_non_dirty_enml".equals(prefKey)) {
            ToastUtils.showToast("Deleting...");
            new TestPreferenceActivity$13$7(this).start();
        } else if ("show_account_size".equals(prefKey)) {
            new TestPreferenceActivity$13$8(this).start();
        } else if ("override_arbitrary_pref".equals(prefKey)) {
            this.this$0.showDialog(2);
        } else if ("show_choice_screen".equals(prefKey)) {
            GnomeEngine.getInstance().forceLoadChoiceScreenHtml(this.this$0.getAccount());
        } else if ("show_choice_screen_test_html".equals(prefKey)) {
            GnomeEngine.getInstance().loadLocalTestHtml();
        } else if ("show_manage_devices".equals(prefKey)) {
            this.this$0.startActivity(GnomeWebViewActivity.generateIntentForManagingDevices(this.this$0, this.this$0.getAccount()));
        } else if ("launch_purchase_simplified".equals(prefKey)) {
            this.this$0.startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(this.this$0.getAccount(), this.this$0, null, "ctxt_stub"));
        } else if ("launch_purchase_carousel".equals(prefKey)) {
            this.this$0.startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(this.this$0.getAccount(), this.this$0, null, "stub"));
        } else if ("tier_success_basic".equals(prefKey)) {
            this.this$0.startActivity(TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(this.this$0, this.this$0.getAccount(), ServiceLevel.BASIC, "", ""));
        } else if ("tier_success_plus".equals(prefKey)) {
            this.this$0.startActivity(TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(this.this$0, this.this$0.getAccount(), ServiceLevel.PLUS, "", ""));
        } else if ("tier_success_premium".equals(prefKey)) {
            this.this$0.startActivity(TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(this.this$0, this.this$0.getAccount(), ServiceLevel.PREMIUM, "", ""));
        } else if (Pref.Test.SIMULATE_CHINA_DATA_LAUNCH.getKey().equals(prefKey)) {
            ChinaUtils.setUserAgreedToNetworkUseValue(this.this$0, false);
            ToastUtils.showToast("Preference changed so clearing user agreed to data usage value");
        } else if ("launch_promo_education_plus".equals(prefKey) || "launch_promo_education_premium".equals(prefKey)) {
            Intent intent = new Intent(this.this$0, PromoEducationActivity.class);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(268435456);
            int serviceLevel;
            // Only the two promo keys reach here: the premium key sends PREMIUM's value, anything
            // else sends PLUS's.
            if ("launch_promo_education_premium".equals(prefKey)) {
                serviceLevel = ServiceLevel.PREMIUM.getValue();
            } else {
                serviceLevel = ServiceLevel.PLUS.getValue();
            }
            intent.putExtra("TEST_SERVICE_LEVEL_EXTRA", serviceLevel);
            this.this$0.startActivity(intent);
        } else if ("schedule_day_7_engagement_notification".equals(prefKey)) {
            try {
                // A failure here is only logged. The notify_* branches below show an "exception!"
                // toast instead.
                MessageManager.getInstance().showNotificationForced(this.this$0.getAccount(), Messages.Notification.DAY_7_REENGAGEMENT);
            } catch (Exception e) {
                TestPreferenceActivity.LOGGER.error("SCHEDULE_DAY_7_REENGAGEMENT_NOTIFICATION - exception thrown: ", e);
            }
        } else if ("useTestBannerHTML".equals(prefKey)) {
            this.this$0.injectCommEngineMessage(CommEnginePlacement.BANNER, "test_comm_banner.html", "test_banner");
        } else if ("useTestCardHTML".equals(prefKey)) {
            this.this$0.injectCommEngineMessage(CommEnginePlacement.CARD, "test_comm_card.html", "test_card");
        } else if ("useTestFullScreenHTML".equals(prefKey)) {
            this.this$0.injectCommEngineMessage(CommEnginePlacement.FULLSCREEN, "test_comm_fullscreen.html", "test_fullscreen");
        } else if ("useTestMessageWithRemoteUri".equals(prefKey)) {
            this.this$0.injectCommEngineMessage(CommEnginePlacement.BANNER, "https://comm-engine-static.example/sample-banner.html", "v2_banner_remote_uri");
        } else if ("remove_all_cookies".equals(prefKey)) {
            CookieUtil.removeAllCookies("TestPreferenceActivity", true);
        } else if ("subscription_reminder_dialog_activity_plus".equals(prefKey)) {
            // The two subscription-reminder keys differ only in the promotion id stored before the
            // same activity is launched.
            Preferences.writeString("latest_selected_promotion_id", "selected_plus_mo");
            this.this$0.startActivity(new Intent(this.this$0, SubscriptionReminderDialogActivity.class));
        } else if ("subscription_reminder_dialog_activity_premium".equals(prefKey)) {
            Preferences.writeString("latest_selected_promotion_id", "selected_premium_mo");
            this.this$0.startActivity(new Intent(this.this$0, SubscriptionReminderDialogActivity.class));
        } else if ("revoke_token_button".equals(prefKey)) {
            // Same call for both keys. The plain button passes null and the forced one passes the
            // expired-password string.
            this.this$0.revokeToken(null);
        } else if ("revoke_token_button_forced".equals(prefKey)) {
            this.this$0.revokeToken(this.this$0.getString(R.string.invalid_auth_password_expired_non_en));
        } else if ("force_app_index".equals(prefKey)) {
            AppIndexUtil.getAppIndexer().forceOfflineSearchIndex();
            ToastUtils.showToast("Success! App Index forced!");
        } else if ("clear_app_index".equals(prefKey)) {
            AppIndexUtil.getAppIndexer().removeAllPrivateIndex();
            ToastUtils.showToast("Success! App Index cleared!");
        } else if ("start_app_index_service".equals(prefKey)) {
            this.this$0.startService(new Intent(this.this$0, AppIndexingService.class));
            ToastUtils.showToast("Success! App Index Service started!");
        } else if ("clear_search_index".equals(prefKey)) {
            OfflineSearchUtil.clearSearchIndex(this.this$0.getAccount());
        } else if ("launch_comm_engine_web_view".equals(prefKey)) {
            this.this$0.startActivity(CommEngineMessageActivity.generateIntent(this.this$0, CommEnginePlacement.FULLSCREEN, CommonEngine.loadTestHtml("test_comm_fullscreen.html")));
        } else if ("wipe_oem_engine_state".equals(prefKey)) {
            OEMEngine.getInstance().wipeOEMEngineState();
            ToastUtils.showToast("OEM Engine state wiped!");
        } else if ("GTM_ALWAYS_RETURN_NULL".equals(prefKey)) {
            SplitTesting.getInstance().alwaysReturnNull();
        } else if ("GTM_ALWAYS_RETURN_TRASH".equals(prefKey)) {
            SplitTesting.getInstance().alwaysReturnRandomValue();
        } else if ("DUMP_LOCAL_CONTAINER".equals(prefKey)) {
            SplitTesting.getInstance().dumpLocalContainer();
            ToastUtils.showToast("Success! Check the logs.", 0);
        } else if (Pref.Test.SIMULATE_NETWORK_FAILURE_AFTER_NOTE_CREATE.getKey().equals(prefKey)) {
            // The return value is not used.
            PreferenceManager.getDefaultSharedPreferences(this.this$0.getApplicationContext());
            // The on/off state lives in a static field, not in the stored preference, so each
            // click flips it. It does not survive a process restart.
            if (!TestPreferenceActivity.sSimulateNetworkFailureAfterNoteCreateUpdate) {
                TestPreferenceActivity.sSimulateNetworkFailureAfterNoteCreateUpdate = true;
                ToastUtils.showToast("Next note update/create would fail", 0);
            } else {
                TestPreferenceActivity.sSimulateNetworkFailureAfterNoteCreateUpdate = false;
                ToastUtils.showToast("Preference cleared for update/create fail", 0);
            }
            // The stored preference is written back to false at once after every click, so only
            // the static field carries the setting.
            Pref.Test.SIMULATE_NETWORK_FAILURE_AFTER_NOTE_CREATE.setValueImmediate(Boolean.FALSE);
        } else if ("RESTART_BACKGROUND_UPDATE".equals(prefKey)) {
            // Existing alarms are cancelled before one task is queued. The two restart keys differ
            // only in task type, LOCAL here and ALL below.
            BackgroundTaskService.cancelAllAlarms();
            BackgroundTaskService.enqueue(BackgroundTaskService.TaskType.LOCAL, false, true);
            ToastUtils.showToast("Success!", 0);
        } else if ("RESTART_BACKGROUND_UPDATE_SERVER".equals(prefKey)) {
            BackgroundTaskService.cancelAllAlarms();
            BackgroundTaskService.enqueue(BackgroundTaskService.TaskType.ALL, false, true);
            ToastUtils.showToast("Success!", 0);
        } else if ("TEST_GTM_REFRESH".equals(prefKey)) {
            ToastUtils.showToast(SplitTesting.getInstance().getValue(TestId.DUMMY_FOR_REGRESSION, true), 1);
        } else if (Pref.Test.SYNC_INACTIVITY_THRESHOLD.getKey().equals(prefKey)) {
            // Returning true reports the click as handled, so it is not passed on. Every other
            // branch ends at return false.
            return true;
        } else {
            if ("notify_pro_ended".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.this$0.getAccount(), Messages.Notification.PRO_EXPIRED);
                } catch (Exception e2) {
                    ToastUtils.showToast("exception!", 0);
                }
            } else if ("notify_pro_expiring".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.this$0.getAccount(), Messages.Notification.PRO_EXPIRING);
                } catch (Exception e3) {
                    ToastUtils.showToast("exception!", 0);
                }
            } else if ("notify_premium_ended".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.this$0.getAccount(), Messages.Notification.PREMIUM_EXPIRED);
                } catch (Exception e4) {
                    ToastUtils.showToast("exception!", 0);
                }
            } else if ("notify_premium_expiring".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.this$0.getAccount(), Messages.Notification.PREMIUM_EXPIRING);
                } catch (Exception e5) {
                    ToastUtils.showToast("exception!", 0);
                }
            } else if ("notify_plus_ended".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.this$0.getAccount(), Messages.Notification.PLUS_EXPIRED);
                } catch (Exception e6) {
                    ToastUtils.showToast("exception!", 0);
                }
            } else if ("notify_plus_expiring".equals(prefKey)) {
                try {
                    MessageManager.getInstance().showNotification(this.this$0.getAccount(), Messages.Notification.PLUS_EXPIRING);
                } catch (Exception e7) {
                    ToastUtils.showToast("exception!", 0);
                }
            } else if ("notify_quota_reaching".equals(prefKey)) {
                NotificationUtil.notifyQuota(this.this$0, this.this$0.getAccount(), 75, 80, ServiceLevel.BASIC);
            } else if ("notify_purchase_failed".equals(prefKey)) {
                NotificationUtil.notifyPurchaseFail(this.this$0, this.this$0.getAccount(), new Exception());
            } else if (Pref.Test.HTTP_SLOW.getKey().equals(prefKey)) {
                return true;
            } else {
                if ("create_snote".equals(prefKey)) {
                    Intent intent2 = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                    intent2.putExtra("QUICK_SEND", true);
                    intent2.putExtra("CONTENT_CLASS", ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS);
                    intent2.putExtra("NOTEAPPDATA_VALUE", "samsung s-note file path and other data");
                    intent2.putExtra("NOTEAPPDATA_KEY", ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS);
                    intent2.putExtra("android.intent.extra.TITLE", "s-note" + System.currentTimeMillis());
                    // Create, edit and delete all use request code 2, so the result callback
                    // cannot tell them apart by code alone.
                    this.this$0.startActivityForResult(intent2, 2);
                } else if (Pref.Test.CRASH_IMMEDIATELY.getKey().equals(prefKey)) {
                    // The crash flag is set before the process is killed. The toast reflects that
                    // the app then restarts.
                    Pref.Test.CRASH_IMMEDIATELY.setValue(Boolean.TRUE);
                    ToastUtils.showToast("Restarting process ... ");
                    this.this$0.killProcessAfterOneSecond();
                } else if (Pref.Test.RX_STACK_TRACES.getKey().equals(prefKey)) {
                    // RX_STACK_TRACES and LEAK_CANARY only take effect in a new process, hence the
                    // kill.
                    ToastUtils.showToast("Killing app in a second, please restart it");
                    this.this$0.killProcessAfterOneSecond();
                } else if (Pref.Test.LEAK_CANARY.getKey().equals(prefKey)) {
                    ToastUtils.showToast("Killing app in a second, please restart it");
                    this.this$0.killProcessAfterOneSecond();
                } else if ("test_leak_canary".equals(prefKey)) {
                    // Passes this listener itself to the leak watcher. Nothing is watched unless
                    // LEAK_CANARY is already on, which itself needs a restart.
                    if (Pref.Test.LEAK_CANARY.getValue()) {
                        Evernote.watchForLeak(this.this$0, this);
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
                        Uri uri = EvernoteContract.Notes.CONTENT_URI_ALL_ACCOUNT_CONTENTCLASS_NOTES.buildUpon().appendEncodedPath(ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS).build();
                        if (Global.defaultAccount().isLoggedIn()) {
                            c = Global.defaultAccount().getQueryHelper().query(uri, new String[]{"guid", "usn", "linked_notebook_guid"}, null, null, null);
                        }
                        if (c != null) {
                            try {
                                // With zero rows moveToFirst is false and no toast is shown. The
                                // finally block closes the cursor either way.
                                if (c.moveToFirst()) {
                                    TestPreferenceActivity.LOGGER.debug("FIND_S_NOTES::c count=" + c.getCount());
                                    ToastUtils.showToast(String.valueOf(c.getCount()) + " snotes", 1);
                                }
                            } finally {
                                c.close();
                            }
                        }
                    } else if ("edit_snote".equals(prefKey)) {
                        Intent intent3 = new Intent("com.obnevio.everconnection.action.UPDATE_NOTE");
                        intent3.putExtra("QUICK_SEND", true);
                        intent3.putExtra("NOTEAPPDATA_VALUE", "changed value:samsung s-note file path and other data");
                        intent3.putExtra("NOTEAPPDATA_KEY", ContentClassUtil.SAMSUNG_SNOTE_CONTENT_CLASS);
                        intent3.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
                        intent3.putExtra("linked_notebook_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
                        intent3.putExtra("android.intent.extra.TITLE", "s-note" + System.currentTimeMillis());
                        this.this$0.startActivityForResult(intent3, 2);
                    } else if ("delete_snote".equals(prefKey)) {
                        Intent intent4 = new Intent("com.obnevio.everconnection.action.DELETE_NOTE");
                        intent4.putExtra("QUICK_SEND", true);
                        intent4.putExtra("note_guid", "42b19013-cd29-4afa-9ee2-fcc93db00340");
                        this.this$0.startActivityForResult(intent4, 2);
                    } else if ("evernote_settings".equals(prefKey)) {
                        Intent settingsIntent = new Intent(this.this$0, EvernotePreferenceActivity.class);
                        this.this$0.startActivity(settingsIntent);
                    } else if ("evernote_acc_settings".equals(prefKey)) {
                        Intent accountSettingsIntent = new Intent("com.obnevio.everconnection.action.ACCOUNT_SETTINGS");
                        this.this$0.startActivity(accountSettingsIntent);
                    } else if ("login_userid".equals(prefKey)) {
                        if (Global.accountManager().isLoggedIn()) {
                            ToastUtils.showToast("User is logged in", 1);
                        } else {
                            ToastUtils.showToast("User is NOT logged", 1);
                        }
                    } else if ("aes_algo".equals(prefKey)) {
                        try {
                            // The try only covers starting the thread. Exceptions thrown inside
                            // run() are not caught here.
                            new Thread(new TestPreferenceActivity$13$9(this)).start();
                        } catch (Exception e8) {
                            TestPreferenceActivity.LOGGER.error("result::error=", e8);
                        }
                    } else if ("trigger_full_database_resync".equals(prefKey)) {
                        // Overwrites the account's recorded database file path, then kills the
                        // process, so the next launch starts with that value.
                        this.this$0.getAccount().info().setLastDBFilePath("blahblahtest");
                        this.this$0.killProcessAfterOneSecond();
                    } else if ("crash_on_ui_thread".equals(prefKey)) {
                        IgnorableCrashGenerator.crash();
                    } else if ("crash_nonfatal".equals(prefKey)) {
                        SystemUtils.reportException(new RuntimeException("Testing Non fatal exception from QA Screen"));
                    } else if ("crash_hard".equals(prefKey)) {
                        new TestPreferenceActivity$13$10(this).start();
                    } else if ("crash_soft".equals(prefKey)) {
                        new TestPreferenceActivity$13$11(this).start();
                        ToastUtils.showToast("Logged exception", 1);
                    } else if ("dissociate_open_id".equals(prefKey)) {
                        // Must run before the null check below, because the client is created
                        // lazily. Result code 100 identifies the sign-in result.
                        initGoogleApiClient();
                        if (!Global.accountManager().isLoggedIn()) {
                            ToastUtils.showToast("User is not logged in");
                        } else if (this.this$0.mGoogleApiClient == null) {
                            ToastUtils.showToast("No google API client, dissociation can't be done");
                        } else {
                            try {
                                this.this$0.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.this$0.mGoogleApiClient), 100);
                            } catch (Exception e9) {
                                ToastUtils.showToast("Failed to start activity for result");
                            }
                        }
                    } else if ("crash_native".equals(prefKey)) {
                        MethodHelper.isNativeCameraLibraryAvailable();
                        BCTransformExtension.testNativeCrash();
                    } else if ("test_http_connection".equals(prefKey)) {
                        // The callable runs on the io scheduler and its result is delivered on the
                        // main thread.
                        Single.fromCallable(new TestPreferenceActivity$13$13(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TestPreferenceActivity$13$12(this));
                    } else if ("dump_pending_job_requests".equals(prefKey)) {
                        new TestPreferenceActivity$13$14(this).start();
                    } else if ("launch_first_launch_tutorial".equals(prefKey)) {
                        SkittleFleHelper.startFirstLaunchTutorial(this.this$0.getAccount(), null);
                        // The screen closes after the tutorial is started.
                        this.this$0.finish();
                    } else if ("SHOW_CAMERA_NOTIFICATION".equals(prefKey)) {
                        try {
                            Messages.Notification camNotification = Messages.Notification.DAY_7_REENGAGEMENT;
                            Notification buildNotification = new ReengagementUtil().buildNotification(this.this$0, this.this$0.getAccount(), camNotification);
                            // 16 is Notification.FLAG_AUTO_CANCEL, so the notification is removed
                            // when tapped.
                            buildNotification.flags |= 16;
                            NotificationManager notificationManager = (NotificationManager) this.this$0.getSystemService("notification");
                            // The id comes from both the account and the notification's own id.
                            notificationManager.notify(NotificationUtil.getNotificationIdWithAccount(this.this$0.getAccount(), camNotification.getNotificationId()), buildNotification);
                            MessageManager.getInstance().showNotificationForced(this.this$0.getAccount(), Messages.Notification.WELCOME_CAMERA);
                        } catch (Exception e10) {
                            // Any failure is rethrown unchecked, which crashes on the UI thread.
                            throw new RuntimeException(e10);
                        }
                    } else if ("unset_default_business_notebook".equals(prefKey)) {
                        new Thread(new TestPreferenceActivity$13$15(this)).start();
                    } else if ("unset_refer_a_friend_upsell".equals(prefKey)) {
                        // Sets the trial counter to 0.
                        this.this$0.getAccount().info().setReferAFriendUpsellTrials(0);
                        ToastUtils.showToast(R.string.done, 0);
                    } else if ("reset_time_last_saw_upsell".equals(prefKey)) {
                        // Writes -1 as the last-seen timestamp.
                        Preferences.writeLong("TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY", -1L);
                        ToastUtils.showToast(R.string.done, 0);
                    } else if ("reset_user_dismissed_upsell".equals(prefKey)) {
                        Preferences.writeBoolean("DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY", false);
                        ToastUtils.showToast(R.string.done, 0);
                    } else if (Pref.Test.LOG_GA_TRACK_EVENTS_TO_CONSOLE.getKey().equals(prefKey)) {
                        // The cast fails unless the preference under this key is a
                        // CheckBoxPreference. The toggle is applied before the click listener
                        // runs, so isChecked() is already the new state.
                        GATracker.enableDebugLogging(((CheckBoxPreference) preference).isChecked());
                    } else if ("RenewExpiredActivity".equals(prefKey)) {
                        Intent intent5 = new Intent();
                        // The expired and expiring screens both receive PRO's service level value.
                        intent5.setClass(this.this$0, RenewExpiredActivity.class).putExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PRO.getValue());
                        this.this$0.startActivity(intent5);
                    } else if ("RenewExpiringActivity".equals(prefKey)) {
                        Intent intent6 = new Intent();
                        intent6.setClass(this.this$0, RenewExpiringActivity.class).putExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PRO.getValue());
                        this.this$0.startActivity(intent6);
                    } else if ("reset_search_upsell_dialog_status".equals(prefKey)) {
                        // Both upsell-dialog keys leave their dialog in state BLOCKED with a count
                        // of 0.
                        MessageManager.getInstance().setMessageState(Messages.Dialog.SEARCH_UPSELL, Messages.State.BLOCKED);
                        MessageManager.getInstance().setCount(Messages.Dialog.SEARCH_UPSELL, 0);
                    } else if ("reset_quota_upsell_dialog_status".equals(prefKey)) {
                        MessageManager.getInstance().setMessageState(Messages.Dialog.QUOTA_UPSELL, Messages.State.BLOCKED);
                        MessageManager.getInstance().setCount(Messages.Dialog.QUOTA_UPSELL, 0);
                    } else if ("evernote_banners_qa".equals(prefKey)) {
                        this.this$0.startActivity(new Intent(this.this$0, EvernoteBannersQActivity.class));
                    } else if ("create_note_intent".equals(prefKey)) {
                        // The three create-note intents share the action and target class. They
                        // differ in title and text and in the QUICK_SEND and FORCE_NO_UI extras.
                        Intent createNoteIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        createNoteIntent.setClass(this.this$0, NewNoteAloneActivity.class);
                        createNoteIntent.putExtra("android.intent.extra.TITLE", "Test intent title");
                        createNoteIntent.putExtra("android.intent.extra.TEXT", "Test intent, note content");
                        this.this$0.startActivity(createNoteIntent);
                    } else if ("create_note_intent_quick_send".equals(prefKey)) {
                        Intent quickSendIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        quickSendIntent.setClass(this.this$0, NewNoteAloneActivity.class);
                        quickSendIntent.putExtra("android.intent.extra.TITLE", "Test intent quick send title");
                        quickSendIntent.putExtra("android.intent.extra.TEXT", "Test intent quick send, note content");
                        quickSendIntent.putExtra("QUICK_SEND", true);
                        quickSendIntent.putExtra("TAG_NAME_LIST", new TestPreferenceActivity$13$16(this));
                        this.this$0.startActivity(quickSendIntent);
                    } else if ("create_note_intent_no_ui".equals(prefKey)) {
                        Intent noUiNoteIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        noUiNoteIntent.setClass(this.this$0, NewNoteAloneActivity.class);
                        noUiNoteIntent.putExtra("android.intent.extra.TITLE", "Test intent no UI title");
                        noUiNoteIntent.putExtra("android.intent.extra.TEXT", "Test intent no UI, note content");
                        noUiNoteIntent.putExtra("FORCE_NO_UI", true);
                        noUiNoteIntent.putExtra("TAG_NAME_LIST", new TestPreferenceActivity$13$17(this));
                        this.this$0.startActivity(noUiNoteIntent);
                    } else if ("create_note_intent_html_quick_send".equals(prefKey)) {
                        // Two of the links and images use relative paths. BASE_URL is sent with
                        // the intent alongside them, and the type is set to text/html.
                        String htmlContent = "<h2>Cool title</h2>\n<ul>\n<li>Entry</li>\n<li>Entry</li>\n<li>Entry</li>\n</ul>\n<p>text <span style=\"color:red\">test</span> text</p>" + "<br/><p>The image below is embedded into a link, so feel free to click on it.</p> <a href=\"https://notes.example\" title=\"Notes\">\n\t" + "<img alt=\"Notes\" src=\"https://blogassets.notes.example/wp-content/uploads/2014/11/Screen-Shot-2014-11-05-at-4.11.09-PM-232x232.png\" />" + "<a href=\"/blog/2015/04/22/8-tips-to-master-a-more-paperless-life/\" title=\"Blog\">\n\t" + "<img alt=\"Blog\" src=\"/wp-content/uploads/2015/02/Screen-Shot-2015-02-15-at-1.18.40-PM-232x232.png\" />";
                        Intent htmlQuickSendIntent = new Intent("com.obnevio.everconnection.action.CREATE_NEW_NOTE");
                        htmlQuickSendIntent.setClass(this.this$0, NewNoteAloneActivity.class);
                        htmlQuickSendIntent.putExtra("android.intent.extra.TITLE", "Test intent HTML quick send title");
                        htmlQuickSendIntent.putExtra("android.intent.extra.TEXT", htmlContent);
                        htmlQuickSendIntent.putExtra("QUICK_SEND", true);
                        htmlQuickSendIntent.putExtra("BASE_URL", "https://blogassets.notes.example");
                        htmlQuickSendIntent.setType("text/html");
                        htmlQuickSendIntent.putExtra("TAG_NAME_LIST", new TestPreferenceActivity$13$18(this));
                        this.this$0.startActivity(htmlQuickSendIntent);
                    } else if ("reload_promo".equals(prefKey)) {
                        new TestPreferenceActivity$13$19(this).start();
                    } else if ("launch_widget_fle".equals(prefKey)) {
                        this.this$0.startActivity(new Intent(this.this$0, WidgetFleActivity.class));
                    } else if ("launch_widget_dialog".equals(prefKey)) {
                        // The shown flag is cleared before launching, so the dialog activity
                        // starts with it false.
                        Pref.WIDGET_DIALOG_SHOWN.setValue(false);
                        this.this$0.startActivity(new Intent(this.this$0, WidgetDialogActivity.class));
                    } else if ("pin_widget".equals(prefKey)) {
                        // requestPinAppWidget exists only from API 26. The launcher can still
                        // refuse, which isRequestPinAppWidgetSupported() reports.
                        if (SystemUtils.isOreoOrGreater()) {
                            AppWidgetManager appWidgetManager = SystemService.appWidgetManager(this.this$0);
                            ComponentName componentName = new ComponentName(this.this$0, EvernoteWidgetProvider.class);
                            if (!appWidgetManager.isRequestPinAppWidgetSupported()) {
                                ToastUtils.showToast("Request Pin Widget Disabled");
                            } else {
                                Intent widgetTrackerIntent = new Intent(this.this$0, WidgetTracker.class);
                                widgetTrackerIntent.setAction("com.obnevio.everconnection.action.ACTION_WIDGET_PINNED");
                                // A pinned widget triggers a broadcast to WidgetTracker with the
                                // pinned action. Request code is 0 and the flags come from
                                // CompatUtils.compatMutableFlag.
                                appWidgetManager.requestPinAppWidget(componentName, null, PendingIntent.getBroadcast(this.this$0, 0, widgetTrackerIntent, CompatUtils.compatMutableFlag(0, true)));
                            }
                        } else {
                            ToastUtils.showToast("Request Pin Widget only available for Oreo+");
                        }
                    } else if ("COLLECT_OPEN_GALLERY".equals(prefKey)) {
                        this.this$0.startActivity(new CollectGalleryActivity.IntentBuilder(this.this$0, "drawer_icon").build());
                    } else if ("COLLECT_LAUNCH_JOB_NOW".equals(prefKey)) {
                        // Schedules an immediate collect job with an empty list.
                        CollectManager.instance().scheduleCollectJob(CollectImagesJobType.IMMEDIATELY, Collections.emptyList());
                    } else if ("COLLECT_IMPORT_PHOTOS".equals(prefKey)) {
                        // Codes 101 and 102 let the result handler tell plain import from
                        // import-and-background.
                        this.this$0.startActivityForResult(Intent.createChooser(this.this$0.getImportPhotosIntent(), "Select Picture"), 101);
                    } else if ("COLLECT_IMPORT_PHOTOS_AND_BACKGROUND".equals(prefKey)) {
                        this.this$0.startActivityForResult(Intent.createChooser(this.this$0.getImportPhotosIntent(), "Select Picture"), 102);
                    } else if ("COLLECT_CLEAR_STORAGE".equals(prefKey)) {
                        CollectManager.instance().clear();
                    } else if ("USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR".equals(prefKey)) {
                        ToastUtils.showToast("Using natively crashing page cam instructor");
                        TestPreferenceActivity.LOGGER.debug("Using natively crashing page cam instructor");
                        PageCam.INSTANCE.replaceInstructor(new TestPreferenceActivity$13$20(this));
                    } else if ("FORCE_FIRST_REMINDER_EXPERIMENT".equals(prefKey)) {
                        // One above the current note count. For example, 10 notes stores 11, which
                        // matches the toast text.
                        int numNotesForMessage = this.this$0.getAccount().info().getNumberOfNotes() + 1;
                        Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.setValue(Integer.valueOf(numNotesForMessage));
                        ToastUtils.showToast("Set to show First Reminder at # of notes:" + numNotesForMessage + " (1 above current)");
                    } else if ("RESET_COLLECT_FLE_POPOVER".equals(prefKey)) {
                        // Clearing the preference leaves the shown flag false, as the toast says.
                        Pref.COLLECT_POPOVER_SHOWN.clear();
                        ToastUtils.showToast("Collect popover SHOWN flag set to false");
                    } else if ("FORCE_BUSINESS_BACKFILL".equals(prefKey)) {
                        // Any exception from scheduling is swallowed, and then no toast appears.
                        try {
                            this.this$0.scheduleABackfill();
                            ToastUtils.showToast("Backfill scheduled");
                        } catch (Exception e11) {
                        }
                    }
                }
            }
        }
        // Returned for every branch except the two that return true above.
        return false;
    }
}

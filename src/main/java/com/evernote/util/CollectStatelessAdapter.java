/*
 * Implements CollectAppAdapter, giving the document-collect feature the host app's preference,
 * feature flags, split-test groups, analytics, temp paths and launch intents. It keeps no fields;
 * each call reads Global, Pref, Login or the test helpers when it runs. getAccount resolves the
 * default account every time, so account-dependent results follow whichever default is current.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.collect.app.BackwardsScanningExperimentGroup;
import com.evernote.android.collect.app.CollectAppAdapter;
import com.evernote.android.collect.app.CollectImageTypeCopyGroup;
import com.evernote.android.collect.app.CollectSplitTestGroup;
import com.evernote.android.collect.app.IntentWrapper;
import com.evernote.android.collect.app.UserNotEligibleReason;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.AppAccount;
import com.evernote.client.gtm.FirebaseRemoteConfigHelper;
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.constants.ServiceURLs;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotificationsPreferenceFragment;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Login;
import com.evernote.ui.phone.NavigationManager;

import io.reactivex.Single;

import java.io.FileNotFoundException;

public class CollectStatelessAdapter implements CollectAppAdapter {

    @Override
    public boolean isCollectEnabled() {
        // The enabled flag is the COLLECT_DOCUMENTS preference that setCollectEnabled writes, so
        // the two stay paired.
        return Pref.COLLECT_DOCUMENTS.getValue();
    }

    @Override
    public boolean isUserEligible() {
        return Global.features().isCollectAvailable();
    }

    @NonNull
    @Override
    public CollectSplitTestGroup getSplitTestGroup() {
        // Each group getter asks its split-test helper for the current assignment at call time;
        // nothing is cached here.
        return CollectTest.getCollectTestGroup().getCollectGroup();
    }

    @NonNull
    @Override
    public BackwardsScanningExperimentGroup getBackwardsScanningGroup() {
        return CollectBackwardsScanningExperiment.Companion.getTestGroup().getGroup();
    }

    @NonNull
    @Override
    public CollectImageTypeCopyGroup getCollectImageTypeGroup() {
        return CollectImageTypeCopyTest.getCollectTestGroup().getCollectImageTypeCopyGroup();
    }

    @Nullable
    @Override
    public UserNotEligibleReason getUserNotEligibleReason() {
        // Nullable; the reason comes from the same features source as isUserEligible, so it
        // matches the eligibility answer.
        return Global.features().getCollectUserNotEligibleReason();
    }

    @NonNull
    @Override
    public Single<Boolean> syncFirebase() {
        return FirebaseRemoteConfigHelper.getInstance().refresh(true);
    }

    @NonNull
    @Override
    public String getTempPath() throws FileNotFoundException {
        // The temp share path is scoped to the default account's user id; the declared
        // FileNotFoundException is left for the caller to handle.
        return Global.file().getTempSharePath(getAccount().getUserId(), true);
    }

    @Override
    public String notificationChannelId() {
        return "collectId";
    }

    @NonNull
    @Override
    public IntentWrapper createCollectSettingsIntent(@NonNull Context context) {
        // Opens the preference activity directly on the notifications fragment, with the default
        // account attached.
        Intent intent = IntentHelper.forActivity(EvernotePreferenceActivity.class)
                .withExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationsPreferenceFragment.class.getName())
                .withAccount(getAccount())
                .get();

        return new IntentWrapper(intent, IntentWrapper.Type.ACTIVITY);
    }

    @NonNull
    @Override
    public IntentWrapper createOpenNoteListIntent(@NonNull Context context) {
        Intent intent = NavigationManager.getLaunchAllNotesIntent(context);
        // The account is attached so the note list opens for the default account.
        Global.accountManager().putAccount(intent, getAccount());

        return new IntentWrapper(intent, IntentWrapper.Type.ACTIVITY);
    }

    @NonNull
    @Override
    public IntentWrapper createPrivacyPolicyIntent(@NonNull Context context) {
        AppAccount account = getAccount();
        String marketingUrl;
        // Make sure to use the marketing URL for the selected profile (or the account if
        // the account is valid)
        if(account.isValid()) {
            marketingUrl = account.info().getMarketingUrl();
        }
        else {
            // With no valid account, the selected bootstrap profile's marketing URL is preferred;
            // only when no profile is selected does it fall back to the account's own info.
            marketingUrl = Login.getInstance().getSelectedBootstrapProfile() != null ? Login.getInstance().getSelectedBootstrapProfile().getSettings().getMarketingUrl() : account.info().getMarketingUrl();
        }

        // The privacy address is built from whichever marketing base was picked above, then shown
        // in the in-app web activity with the account attached.
        Uri privacyPolicyUri = Uri.parse(ServiceURLs.getPrivacyPolicyUrl(marketingUrl));

        Intent intent = WebActivity.createWebActivityIntent(context, privacyPolicyUri);
        Global.accountManager().putAccount(intent, account);
        return new IntentWrapper(intent, IntentWrapper.Type.ACTIVITY);
    }

    @Override
    public void setCollectEnabled(boolean newValue) {
        Pref.COLLECT_DOCUMENTS.setValue(newValue);
    }

    @Override
    public void trackEvent(@NonNull CollectAnalyticsEvent event) {
        // The event's own flag chooses the channel: data-warehouse events go to the dedicated
        // tracker call, others to the regular one, both with category, action and label.
        if (event.getDataWareHouseEvent()) {
            Global.tracker().trackDataWarehouseEvent(event.getCategory(), event.getAction(), event.getLabel());
        } else {
            Global.tracker().track(event.getCategory(), event.getAction(), event.getLabel());
        }
    }

    @Override
    public void createNewNote(@NonNull Context context, @NonNull Uri contentUri, @NonNull String title, @Nullable Intent from) {
        // The note is not created here: the arguments go into a persistable bundle for
        // ENOperationJob, which holds only strings and booleans, hence the content URI is
        // converted with toString.
        PersistableBundleCompat args = new PersistableBundleCompat();
        args.putString("EXTRA_ACTION", "com.obnevio.everconnection.action.CREATE_NEW_NOTE.bg.V2");
        args.putBoolean("FROM_THIRD_PARTY_APP", false);
        args.putString(Intent.EXTRA_TITLE, title);
        args.putString(Intent.EXTRA_STREAM, contentUri.toString());

        // The account is resolved from the from intent by getAccountOrActive, instead of through
        // getAccount as in the other methods.
        Global.accountManager().putAccount(args, Global.accountManager().getAccountOrActive(from));
        ENOperationService.ENOperationJob.startPersistable(args);

    }

    @Override
    public void reportException(Throwable t) {
        SystemUtils.reportException(t);
    }

    /**
     * Resolved on every call, never cached, so a change of default account takes effect
     * immediately.
     */
    public final AppAccount getAccount() {
        return Global.defaultAccount();
    }
}

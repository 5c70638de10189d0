/*
 * Bridges a library's requests back into the app: it builds intents for card scanning and a
 * free-trial interstitial, launches note creation, LinkedIn connection, camera settings and an
 * upgrade screen, and forwards exception reports and analytics to app-wide services. Each launch
 * that needs an account resolves it through getAccountForForkedProcess first, so the account
 * manager is reloaded when running in a forked process. Most launches then start their activity
 * only after a login check passes.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.cardscan.MagicCardscanActivity;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManager;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.CameraPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.LinkedInAuthActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.Utils;

import org.jetbrains.annotations.NotNull;

public class LibraryStatelessAdapter implements EvernoteAppStatelessAdapter {

    public static final Logger LOGGER = Logger.getLogger(LibraryStatelessAdapter.class);

    @Override
    public Intent copyAccount(@Nullable Intent intent, @Nullable Intent receiver) {
        // The receiver is returned exactly as passed in, even when null, after the user id from
        // intent has been copied onto it.
        AppAccountManagerUtil.copyUserId(intent, receiver);
        return receiver;
    }

    /**
     * Get the application account for the given intent (or the active one), reloading the
     * account manager first when running in a forked process.
     */
    @NonNull
    public final AppAccount getAccountForForkedProcess(@Nullable Intent intent) {
        boolean forked = SystemUtils.getProcess().getForked();
        AppAccountManager manager = Global.accountManager();
        // The reload happens only in a forked process; in the main process the manager's current
        // in-memory state is used as is.
        if (forked) {
            manager.reload();
        }
        return manager.getAccountOrActive(intent);
    }

    @NonNull
    @Override
    public Intent getBusinessCardIntent(@NonNull Context context) {
        // Plain explicit intent with no account or extras attached.
        return new Intent(context, MagicCardscanActivity.class);
    }

    @Override
    @NonNull
    public Intent getFreeTrialInterstitialIntent(@NonNull Context context) {
        return InterstitialActivity.intent(context, FreeTrialInterstitialActivity.class,
                "ctxt_businesscard_overlay_modal", null, null);
    }

    @Override
    public void launchConnectWithLinkedIn(@NonNull Activity activity, int requestCode) {
        // In a forked process the accounts might need to be reloaded manually
        AppAccount account = getAccountForForkedProcess(activity.getIntent());

        // The account is resolved before the login check so that a forked process has already
        // reloaded its accounts. The screen starts only when the check passes, and requestCode is
        // passed through for the caller's onActivityResult.
        if (Utils.isLoggedInOrLaunchLogin(activity, 0, false, null, true)) {
            activity.startActivityForResult(LinkedInAuthActivity.createIntent(account), requestCode);
        }
    }

    @Override
    public void launchNewNoteActivity(@NonNull Activity activity, @Nullable Bundle bundle) {
        // In a forked process the accounts might need to be reloaded manually
        AppAccount account = getAccountForForkedProcess(activity.getIntent());

        Intent intent = new Intent(activity, NewNoteAloneActivity.class);
        // Caller extras are copied first, so a notebook GUID supplied in the bundle wins over the
        // default filled in below.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The default notebook is filled in only when no GUID came in. Business-only accounts get
        // it under the linked-notebook key and all others under the plain notebook key.
        if (TextUtils.isEmpty(NoteIntent.of(intent).getNotebookGuid())) {
            String notebookGuid = account.info().getDefaultNotebook();
            if (account.info().isUserBusinessOnlyAccount()) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
            } else {
                intent.putExtra("NOTEBOOK_GUID", notebookGuid);
            }
        }

        // Unlike the LinkedIn path, which passes null, this check receives the built intent.
        boolean goodLogin = Utils.isLoggedInOrLaunchLogin(activity, -1, false, intent, false);
        LOGGER.d("Starting new note activity, user logged in " + goodLogin);

        if (goodLogin) {
            // The account resolved above is attached just before starting, so the new activity
            // uses the same account that chose the default notebook.
            Global.accountManager().putAccount(intent, account);
            activity.startActivity(intent);
        }
    }

    @Override
    public void launchSettingsCamera(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(activity, EvernotePreferenceActivity.class);
        // These are the standard PreferenceActivity extras: they open straight to the camera
        // fragment and hide the header list.
        intent.putExtra(":android:show_fragment", CameraPreferenceFragment.class.getName());
        intent.putExtra(":android:no_headers", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void launchUpSell(@NonNull Activity activity, @NonNull String context) {
        // In a forked process the accounts might need to be reloaded manually
        AppAccount account = getAccountForForkedProcess(activity.getIntent());

        Intent intent = TierCarouselActivity.generateIntent(account,
                activity, true, ServiceLevel.PREMIUM, context);
        // The generated intent's component is replaced with an opaque variant picked by
        // isChinaProfile. The highlighted feature below is added through the class matching that
        // same choice, so the target activity and its extras agree.
        intent.setComponent(new ComponentName(activity, account.info().isChinaProfile()
                ? NewTierCarouselActivity.TierCarouselOpaqueActivity.class
                : TierCarouselActivity.TierCarouselOpaqueActivity.class));

        if (account.info().isChinaProfile()) {
            NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "SCAN_BIZ_CARDS");
        } else {
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SCAN_BIZ_CARDS");
        }

        // The account is attached before the login check, so the intent handed to the check
        // already carries it.
        Global.accountManager().putAccount(intent, account);

        if (Utils.isLoggedInOrLaunchLogin(activity, 0, false, intent)) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void reportException(@NonNull Throwable exception, boolean fatal) {
        // In a forked process the accounts might need to be reloaded manually
        getAccountForForkedProcess(null);

        // The call above runs only for its reload side effect, and its account is discarded. Fatal
        // and non-fatal exceptions then go to separate reporting calls.
        if (fatal) {
            SystemUtils.reportFatalException(exception);
        } else {
            SystemUtils.reportException(exception);
        }
    }

    @Override
    public void reportNativeException(@NonNull String description) {
        // In a forked process the accounts might need to be reloaded manually
        getAccountForForkedProcess(null);

        // As in reportException, the preceding call is kept only for its reload side effect.
        SystemUtils.reportNativeException(description);
    }

    @Override
    public void trackDataWarehouseEvent(@NonNull String category, @NotNull String action, @NonNull String label) {
        // Analytics calls go straight to the global tracker, with no account resolution or reload.
        Global.tracker().trackDataWarehouseEvent(category, action, label);
    }

    @Override
    public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label, long value) {
        Global.tracker().track(category, action, label, value);
    }

    @Override
    public void trackPageView(@NonNull String screen) {
        Global.tracker().trackPageView(screen);
    }
}

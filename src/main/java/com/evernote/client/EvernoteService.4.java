package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.UserStore;
import com.evernote.engine.EngineBroker;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.MessageManager;
import com.evernote.offlineSearch.KeywordThreadManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Login;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.CookieUtil;
import com.evernote.util.DateFormatterUtil;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.AccountsHelper;
import com.evernote.util.ossupport.SyncHelper;
import com.obnevio.everconnection.R;
import com.obnevio.notebook.constant.NotebookConstant;
import com.obnevio.xgpush.common.XgPushController;
import ext.android.content.ContextKt;
import ext.com.evernote.android.arch.dagger.component.ComponentsKt;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EvernoteService extends EvernoteJobIntentService {
    public static final Logger LOGGER = Logger.getLogger("EvernoteService");

    public static final boolean DEBUG = Global.features().isInternalBuild();

    public static Map<Integer, EvernoteSession> sSessions = new HashMap<>();

    public Plurr mPlurr;

    /**
     * Synchronized with loginPrep, so a logout and a login preparation on this service never
     * interleave.
     */
    public final synchronized void logOut(final AppAccount account, boolean isVoluntary, boolean userDismiss) {
        LOGGER.debug("Logging out()");
        if (DEBUG) {
            LOGGER.debug("logOut - started at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }

        // Read up front, before the account is removed further down, because the final broadcast
        // check depends on it.
        final boolean isUserBusinessOnlyAccount = account.info().isUserBusinessOnlyAccount();

        // Business accounts always take the dismiss path, so their data is removed and their uid
        // is never kept in PERSISTED_LOGGED_OUT_USERS.
        if (account.info().isUserBusiness()) {
            LOGGER.debug("User is a business account. We must wipe account data on logout.");
            userDismiss = true;
        }

        MessageManager.getInstance().markAllNotificationsDismissed();
        KeywordThreadManager.INSTANCE.stopSearchIndexThread();
        SyncHelper.cancelSyncAlarm(getApplicationContext(), account);

        // Sync stays disabled for the rest of logout and is switched back on only if another
        // account is still logged in.
        SyncService.disableSyncTemporarily(true);

        final int nUid = account.getUserId();
        // With no stored session this is null, and the call below throws; the catch just logs it
        // and logout carries on without revoking.
        final EvernoteSession session = sSessions.get(nUid);
        try {
            final UserStore.Client client = session.getUserStoreClient();
            final String authToken = session.getAuthenticationToken();

            // Unregister push and revoke the long session off the calling thread
            Thread revokeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EvernoteGCM.getInstance().unregister(account);

                        if (client != null && authToken != null) {
                            client.revokeLongSession(authToken);
                        }

                    } catch (Exception ignored) {
                        LOGGER.debug("revokeLongSession and GCM registration Exception::", ignored);
                    }
                }
            });
            revokeThread.start();
        } catch (Exception ignore) {
            LOGGER.debug("revokeLongSession getAuthenticationToken in Logout::", ignore);
        }

        // The session is dropped before waiting for sync, so sSessions no longer holds this uid
        // during the wait.
        sSessions.remove(nUid);

        final boolean syncing = SyncService.isAccountSyncing(account);
        if (syncing) {
            LOGGER.debug("logOut()::about to wait");
        }
        // The wait happens whether or not this account was syncing; the flag only controls the log
        // lines.
        SyncService.waitUntilSyncFinished();
        if (syncing) {
            LOGGER.debug("logOut()::finished waiting");
        }

        Global.foregroundSync().clear(account.info());

        AppIndexUtil.getAppIndexer().removeAllIndicesForAccount(account);

        CardscanManagerHelper.create(this, account).cleanup();
        Evernote.setNewUser(false);

        account.downloadManager().stop();

        EvernoteWebSocketService.disconnect(this, account);

        AppAccountComponent component = ComponentsKt.findAccountComponent(Components.INSTANCE, this, account);
        if (component != null) {
            component.tempAuthTokenProvider().clear();
        }

        if (userDismiss) {
            Global.accountManager().removeAccount(nUid, true);
        } else {
            Global.accountManager().removeAccount(nUid, false);
        }

        AccountsHelper.getInstance().removeAccount(nUid);

        GATracker.refreshUser();

        Login login = Login.getInstance();
        login.setHasLoggedOut(true);
        login.setUserLoggedOutWillingly(nUid, isVoluntary);
        Pref.REG_PREF_GOOGLE_TOKEN.clear();
        resetPreferences(this, account);

        CookieUtil.removeAllCookies("EvernoteService/logOut");
        EngineBroker.userLoggedOut();

        // A uid of -1 is never added to the list.
        if (nUid != -1) {
            if (!userDismiss) {
                Pref.PERSISTED_LOGGED_OUT_USERS.add(nUid);
            }
        }

        // If the active account is logging out, the next account becomes active.
        if (Global.accountManager().getAccount().equals(account)) {
            Global.accountManager().setActiveUser(Global.accountManager().getNextAccount(account));
        }

        if (Global.accountManager().isLoggedIn()) {
            SyncService.disableSyncTemporarily(false);
        }

        if (DEBUG) {
            LOGGER.debug("logOut - ended at " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS());
        }

        // The V2 broadcast goes out only for voluntary logouts.
        if (isVoluntary) {
            ContextKt.sendOrderedEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.LOGOUT_DONE.V2"));
            GATracker.trackEvent("account", "login_action", "log_out");
        }

        // The plain LOGOUT_DONE broadcast goes out only when another account is still logged in
        // and this was not a business-only account.
        if (Global.accountManager().isLoggedIn() && !isUserBusinessOnlyAccount) {
            ContextKt.sendOrderedEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.LOGOUT_DONE"));
        }

        XgPushController.handleLogoutAccount(nUid);

        NotebookConstant.INSTANCE.reset();

        sendBroadcast(new Intent("com.obnevio.action.RESET_USER_AGREE_PRIVACY"));
    }

    public final synchronized void loginPrep() {
        LOGGER.debug("loginPrep");
        KeywordThreadManager.INSTANCE.stopSearchIndexThread();
        disableAndStopSync();
        ContextKt.sendOrderedEvernoteBroadcast(this, new Intent("com.obnevio.everconnection.action.LOG_IN_PREP_DONE"));
    }

    public final void moveNote(AppAccount account, String noteGuid, final String dstNoteBook, String notebookSetFocus, String notebookLabel) {

        // Notes are written and the stash is made under the updated guid.
        String updatedGuid = getUpdatedGuid(account, noteGuid, 0);

        ContentValues values = new ContentValues();
        values.put("notebook_guid", dstNoteBook);
        values.put("dirty", true);

        NoteMergeManager.stashCleanMetadata(account, updatedGuid, false);

        // save the old notebook then update the dao then udpate the counts
        // on the old and the new notebook
        String fromNotebook = account.notes().getNotebookGuidForNote(noteGuid, false);

        account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, values, "guid=?", new String[]{updatedGuid});

        account.notebooks().updateNoteCountFromNoteStateChange(fromNotebook, false, true, false);
        account.notebooks().updateNoteCountFromNoteStateChange(dstNoteBook, false, false, true);
        // The size moves between the two notebooks. For example, a 2048-byte note subtracts 2048
        // from the old notebook and adds 2048 to the new one.
        long noteSize = account.notes().getNoteSize(noteGuid);
        account.notebooks().updateSize(fromNotebook, -noteSize);
        account.notebooks().updateSize(dstNoteBook, noteSize);

        ContextKt.sendEvernoteBroadcast(this, new EvernoteContract.BroadcastActions.SaveNoteDoneBuilder()
                .guid(noteGuid)
                .user(account)
                .noteType(2)
                .build());
        // The placeholders are filled with plain string replacement: %1$s becomes notebookSetFocus
        // and %2$s becomes notebookLabel.
        ToastUtils.showToast(getString(R.string.note_moved).replace("%1$s", notebookSetFocus).replace("%2$s",
                notebookLabel), Toast.LENGTH_LONG);
    }

    /**
     * A null resultUri means the export failed. A single resource passes its uri to the
     * notification and names nbLabel in the toast. Several resources name the export directory,
     * with a trailing slash.
     */
    public final void notifyOnScanCompleted(Uri resultUri, String nbLabel, int resourceCount, File exportDir) {
        if (resultUri == null) {
            NotificationUtil.notifyAttachmentsExported(getApplicationContext(), false, resourceCount, null);
        } else if (resourceCount == 1) {
            NotificationUtil.notifyAttachmentsExported(getApplicationContext(), true, resourceCount, resultUri);
            ToastUtils.showToast(mPlurr.format(R.string.plural_exported_toast, "N", Integer.toString(resourceCount), "DIR", nbLabel), Toast.LENGTH_LONG);
        } else {
            NotificationUtil.notifyAttachmentsExported(getApplicationContext(), true, resourceCount, null);
            ToastUtils.showToast(mPlurr.format(R.string.plural_exported_toast, "N", Integer.toString(resourceCount), "DIR", exportDir.getPath() + "/"), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate; notifyOnScanCompleted needs mPlurr to be set.
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate();
    }
}

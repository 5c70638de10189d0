/*
 * Gives one account access to its notebook rows in the local database (personal notebooks, linked
 * or remote notebooks, and business notebooks) and builds the dialogs, intents and counters the UI
 * needs for them. Callers get an instance from create. A valid AppAccount gets a NotebookUtilImpl;
 * any other account gets the shared NO_OP object, whose methods log a warning and return empty,
 * zero, false or null values. NotebookUtilImpl runs single-row queries itself through
 * ENQueryBuilder, the account helpers or the raw SQLiteDatabase, and hands list queries to a
 * NotebookQueryHelper. Count and size writes hold a NotebookManager edit lock on the guid.
 * Share-recipient counts are kept in an LRU cache that invalidateNotebookCache clears.
 */
package com.evernote.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.Fetcher;
import com.evernote.android.data.Optional;
import com.evernote.android.data.sel.Sel;
import com.evernote.android.data.sel.Selection;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.android.rx.EvernoteSchedulers;
import com.evernote.android.rx.Transformers;
import com.evernote.android.rx.util.FunctionInt;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileClient;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.database.type.RemoteNotebookFactory;
import com.evernote.edam.notestore.InvitationShareRelationship;
import com.evernote.edam.notestore.MemberShareRelationship;
import com.evernote.edam.notestore.ShareRelationships;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.UserIdentity;
import com.evernote.edam.type.UserIdentityType;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.messages.CardUI;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageCardDialog;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.model.NotebookModel;
import com.evernote.model.NotebookModelFactory;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.NotebookHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.notebook.NotebookQueryHelper.ItemInfo;
import com.evernote.ui.notebook.NotebookQueryHelper.QueryResult;
import com.evernote.ui.notebook.NotebookShareUtil;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActionTracker;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.StringUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.evernote.validation.GuidNotFoundException;
import com.obnevio.everconnection.R;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;

import ext.android.content.ContextKt;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class primarily contains utilities for the notebook table
 */
public abstract class NotebookUtil {
    public enum NotebookType {
        PERSONAL, LINKED, BUSINESS
    }

    /**
     * Shared by NO_OP and NotebookUtilImpl. NO_OP's handleOfflineNotebookUpsell writes to the
     * logger the caller passes in instead of this one.
     */
    public static final Logger LOGGER = Logger.getLogger("NotebookUtil");
    public static final boolean DEBUG = false;

    /**
     * Matches one control (Cc), line-separator (Zl) or paragraph-separator (Zp) character.
     * morphToValidNotebookName trims the name first and then replaces each match with a space.
     * Plain spaces (Zs) are not matched, so spaces inside a name survive. createNotebook's own
     * pattern is stricter and also rejects any Z character at either end.
     */
    public static final Pattern INVALID_NOTEBOOK_CHARS = Pattern.compile("[\\p{Cc}\\p{Zl}\\p{Zp}]");
    /**
     * Returned by create for an invalid account. Each override except allRemotes logs a warning;
     * handleOfflineNotebookUpsell logs through the caller's logger. Each returns a neutral value:
     * an empty stream, 0, false, null, an empty collection or a completed Completable. Code that
     * may receive this object must handle null from getNotebook, getNotebookInfo, the intent
     * builders and the QueryResult methods.
     */
    public static final NotebookUtil NO_OP = new NotebookUtil() {
        @Override
        public Observable<RemoteNotebook> allBusinessNotebooks() {
            LOGGER.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public Observable<RemoteNotebook> allRemotes(String notebookGuid) {
            return Observable.empty();
        }

        @Override
        public Dialog buildOfflineNbUpsellDialog(Activity activity, String upsellSource, OfflineNotebookFreeTrialExperiment freeTrialExperimentVariant, OfflineNotebookHeadlineExperiment copyExperimentVariant) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean canModifyNotebookSharePermissions(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean checkDeleteConfirmation(EvernoteFragmentActivity activity, EvernoteEditText editText, String notebookGuid, EvernoteFragment fragment) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public String cleanUpNotebookDescription(String description) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public void cleanupQueryResult(QueryResult queryResult, String method) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public Dialog createDeleteDialog(String notebookGuid, String notebookName, EvernoteFragment fragment, EvernoteFragmentActivity activity) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        // Returns a NewNotebookResult whose error, guid and broadcastIntent are all null, and
        // inserts nothing.
        @NonNull
        @Override
        public NewNotebookResult createNotebook(String title, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return new NewNotebookResult();
        }

        // Delegates to createNotebook, so the warning is logged twice and the same empty
        // NewNotebookResult comes back.
        @NonNull
        @Override
        public NewNotebookResult createNotebookAllowingNameChange(String proposedNotebookTitle, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return createNotebook(proposedNotebookTitle, isLinked);
        }

        @Override
        public int deleteLocally(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public boolean doesNoteExist(String noteGuid, String nbGuid, boolean isLinkedNb) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean doesNotebookNameExist(String notebookName, boolean checkLinked, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Single<Integer> emitNumberOfNotebookShareRecipients(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return Single.just(0);
        }

        @Override
        public Observable<AppAccount> getAccountFromNotebookGuid(final String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public Map<String, Integer> getAllNotebookShareCount() {
            LOGGER.warn("Called on no-op notebook util");
            return Collections.emptyMap();
        }

        @Override
        public QueryResult getAllNotebooks(int queryType, boolean isLinked) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Maybe<String> getAssignedWorkspaceGuid(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public int getBusinessId(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public ItemInfo getBusinessNotebookItem(Cursor cursor, ItemInfo itemInfo, boolean shouldBeLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public QueryResult getBusinessNotebooks(int queryType, boolean queryCount) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public int getBusinessNotebooksCount() throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public List<RemoteNotebook> getBusinessNotebooksToCatchUp() {
            LOGGER.warn("Called on no-op notebook util");
            return Collections.emptyList();
        }

        @Override
        public List<String> getBusinessStackNames() throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Observable<String> getCooperationSpaceNotebookGuid() {
            LOGGER.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public Observable<String> getCooperationSpaceNotebookName() {
            LOGGER.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public QueryResult getFilterBusinessNotebooks(String filter, int queryType) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public QueryResult getFilterNotebooks(String filter, int queryType, boolean queryCount) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public QueryResult getFilterPersonalOnlyNotebooks(String filter, int queryType) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public String getGuidFromName(String notebookName, boolean isLinkedNotebook) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Maybe<LinkedNotebookLinkInfo> getLocalLinkedNotebookLinkInfo(SQLiteDatabase db, String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public int getNoteCount(@Nullable String notebookGuid, boolean isLinkedNotebook, boolean countOnlyActiveNotes) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public NotebookModel getNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public int getNotebookCountByType(String name, String[] types) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public LinkedNotebookInfo getNotebookInfo(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public NotebookMetaInfo getNotebookMetaInfo(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public String getNotebookName(@NonNull String notebookGuid, boolean isLinkedNotebook) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        // Returns the read-only restriction set instead of null, which keeps the @NonNull
        // contract. NotebookUtilImpl falls back to the same value.
        @NonNull
        @Override
        public NotebookRestrictions getNotebookRestriction(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
        }

        @NonNull
        @Override
        public List<Contact> getNotebookShareContacts(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Collections.emptyList();
        }

        @Override
        public NotebookSharedStatus getNotebookSharedStatus(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @NonNull
        @Override
        public List<Integer> getNotebookSharedUsers(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Collections.emptyList();
        }

        @Override
        public long getNotebookSize(String notebookGuid, boolean isLinkedNotebook) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public int getNumberOfNotebookShareRecipients(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public int getNumberOfSharedNotebooks(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public int getOfflineCount(boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public int getOfflineNotebookCount() {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Observable<String> getOfflineNotebookGuids(boolean linked, boolean isBusinessAccount) {
            LOGGER.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public float getOfflineProgress(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return 0f;
        }

        @Override
        public String getOriginalNotebookGuid(String linkedGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public int getOwnedSharedNotebookCount() {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public int getPersonalNotebookCount() {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public ItemInfo getPersonalNotebookItem(Cursor cursor, ItemInfo itemInfo, boolean shouldBeLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public QueryResult getPersonalNotebooks(int queryType, boolean isBusinessAccount, boolean alsoShowEmpty, boolean alsoShowShared) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public int getPersonalNotebooksCount(boolean isBusinessAccount) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Map<Integer, Viewer> getRecentNoteEditors(Context context, String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return Collections.emptyMap();
        }

        @Override
        public int getReminderSubscriptionCount(boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public String getRemoteNotebookGuid(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Maybe<RemoteNotebook> getRemoteNotebookWithOriginalGuid(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public Maybe<Integer> getRemoteSource(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Maybe.empty();
        }

        @Override
        public SelectedLinkedNotebookInfo getSelectiveLinkedNotebookInfo(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public long getSize(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Observable<String> getStackName(String notebookGuid, boolean isLinkedNotebook) {
            LOGGER.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        // Returns an empty QueryResult rather than null because the declaration is @NonNull.
        @NonNull
        @Override
        public QueryResult getStackNotebooks(int queryType, String notebookName, String query) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return new QueryResult();
        }

        @Override
        public Optional<Integer> getSyncMode(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Optional.empty();
        }

        @Override
        public int getTotalOutOfSpacesLinkedNotebookCount() {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public NotebookRestrictions getUnalteredNotebookRestriction(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
        }

        // Returns -1, the same value NotebookUtilImpl gives when no remote row matches.
        @Override
        public int getUpdateCount(@NonNull String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return -1;
        }

        @Override
        public int getUsn(String notebookGuid, boolean isLinkedNotebook) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Intent getViewBusinessNotebookIntent(String notebookGuid, String notebookName, int privileges, boolean isWorldReadable) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Intent getViewInactiveNoteListIntent(boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Intent getViewLinkedNotebookIntent(String notebookGuid, String notebookName, int linkedPermissions) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Intent getViewNotebookIntent(String name, boolean isBusiness) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Intent getViewPersonalNotebookIntent(String notebookGuid, String notebookName) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public Intent getViewStackIntent(String stackName, boolean isBusinessAccount) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        // Writes the warning to the logger the caller passes in and shows no dialog.
        @Override
        public void handleOfflineNotebookUpsell(Activity activity, EvernoteFragment callingFragment, int requestCode, Logger logger, @Nullable String notebookAccessInfo) {
            logger.warn("Called on no-op notebook util");
        }

        @Override
        public void invalidateNotebookCache(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public boolean isBusiness(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isBusinessNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isNotYetSynced(String guid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isNotebookDirty(String notebookGuid, boolean isLinkedNotebook) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @NonNull
        @Override
        public boolean isNotebookInfoAvailable(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isNotebookOffline(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isNotebookPublished(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isNotebookWritable(String notebookGuid) throws GuidNotFoundException {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isRevoked(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isShareNameDirty(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean isStackDirty(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Single.just(false);
        }

        @Override
        public boolean isWorkspaceBackingNotebook(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean linkedNotebookExists(String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean linkedNotebookNameExists(String notebookName, boolean includeBusiness) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public LinkedNotebook loadLinkedNotebook(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public LinkedNotebook loadLinkedNotebookFromNote(String noteGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public void markDeleted(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public boolean markDirty(String guid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public String morphToValidNotebookName(String proposedNotebookTitle, NewNotebookResult.Error newNotebookError, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean notebookExists(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean notebookNameExists(String notebookName) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public Observable<Float> observeOfflineProgress(String notebookGuid, boolean linked) {
            LOGGER.warn("Called on no-op notebook util");
            return Observable.empty();
        }

        @Override
        public void populateNotebookShareRecipientIds(String notebookGuid, boolean linked, @NonNull HashSet<Integer> shareRecipientIds, @NonNull HashSet<Long> shareIdentityIds, @NonNull HashSet<String> sharedEmails) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public void refreshNoteCount(String notebookGuid, boolean linkedNotebook) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public Completable replaceWorkspaceAssociationNotebookGuid(String notebookGuid, String newNotebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Completable.complete();
        }

        // Emits 0 without storing anything in account info. NotebookUtilImpl also saves the guid
        // as the default business notebook.
        @Override
        public Single setDefaultBusinessNotebook(String nbGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return Single.just(0);
        }

        @Override
        public void setNoteCount(String notebookGuid, boolean isLinkedNotebook, boolean up, int n) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public void setNotebookOffline(String notebookGuid, boolean isLinkedNotebook, boolean isOffline) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public void setNotebookOrder(String notebookGuid, boolean isLinkedNotebook, long order) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public Completable setWorkspaceAssociationDirty(String notebookGuid, boolean dirty) {
            LOGGER.warn("Called on no-op notebook util");
            return Completable.complete();
        }

        @Override
        public boolean stackNameExists(String stackName, boolean businessNb) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean swapGuids(String oldNotebookGuid, String newNotebookGuid) throws IOException {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public void updateNoteCountFromNoteStateChange(String nbGuid, boolean isBiz, boolean oldIsActive, boolean newIsActive) {
            LOGGER.warn("Called on no-op notebook util");
        }

        @Override
        public int updateSize(String notebookGuid, long sizeadded) {
            LOGGER.warn("Called on no-op notebook util");
            return 0;
        }

        @Override
        public Completable updateWorkspaceAssociation(String notebookGuid, String workspaceGuid, boolean markDirty) {
            LOGGER.warn("Called on no-op notebook util");
            return Completable.complete();
        }

        @Override
        public boolean doesNotebookNameExist(String notebookName, boolean checkLinked, boolean isLinked, boolean allowOneMatch) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public QueryResult getBusinessNotebooks(int queryType, boolean queryCount, boolean alsoShowEmpty, boolean alsoShowShared) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public QueryResult getFilterBusinessNotebooks(String filterName, int queryType, boolean queryCount) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public QueryResult getFilterNotebooks(String filterName, int queryType, boolean queryCount, boolean alsoQueryShared) throws Exception {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public NotebookModel getNotebook(String notebookGuid, boolean isLinked) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public LinkedNotebookInfo getNotebookInfo(String notebookGuid, boolean isLinkedNotebookNbInfo) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }

        @Override
        public boolean linkedNotebookNameExists(String notebookName, boolean includeBusiness, boolean allowOneMatch) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        public boolean notebookNameExists(String notebookName, boolean allowOneMatch) {
            LOGGER.warn("Called on no-op notebook util");
            return false;
        }

        @Override
        @Nullable
        public LinkedNotebookLinkInfo getLocalLinkedNotebookLinkInfo(String notebookGuid) {
            LOGGER.warn("Called on no-op notebook util");
            return null;
        }
    };

    /**
     * A valid account gets a new NotebookUtilImpl with its own empty share-count cache; any other
     * account gets the shared NO_OP instance. Each call builds a fresh NotebookUtilImpl, so two
     * instances for the same account never share cached share counts.
     */
    public static NotebookUtil create(@NonNull AppAccount account) {
        return account.isValid() ? new NotebookUtilImpl(account) : NO_OP;
    }

    /**
     * Several methods below come in overload pairs. In NotebookUtilImpl the shorter form fills the
     * extra flag with false: doesNotebookNameExist, getBusinessNotebooks, getFilterNotebooks,
     * getNotebookInfo, linkedNotebookNameExists and notebookNameExists all work this way.
     * getNotebook(guid) is different: it tries the personal table first and then the remote table.
     */
    public abstract Observable<RemoteNotebook> allBusinessNotebooks();
    public abstract Observable<RemoteNotebook> allRemotes(String notebookGuid);
    public abstract Dialog buildOfflineNbUpsellDialog(Activity activity, String upsellSource, OfflineNotebookFreeTrialExperiment freeTrialExperimentVariant, OfflineNotebookHeadlineExperiment copyExperimentVariant);
    public abstract boolean canModifyNotebookSharePermissions(String notebookGuid);
    public abstract boolean checkDeleteConfirmation(EvernoteFragmentActivity activity, EvernoteEditText editText, String notebookGuid, EvernoteFragment fragment);
    public abstract String cleanUpNotebookDescription(String desc);
    public abstract void cleanupQueryResult(QueryResult queryResult, String method);
    public abstract Dialog createDeleteDialog(String notebookGuid, String notebookName, EvernoteFragment fragment, EvernoteFragmentActivity activity);
    @NonNull
    public abstract NewNotebookResult createNotebook(String title, boolean isLinked);
    @NonNull
    public abstract NewNotebookResult createNotebookAllowingNameChange(String proposedNotebookTitle, boolean isLinked);
    public abstract int deleteLocally(String notebookGuid, boolean linked);
    public abstract boolean doesNoteExist(String noteGuid, String nbGuid, boolean isLinkedNb);
    public abstract boolean doesNotebookNameExist(String notebookName, boolean checkLinked, boolean isLinked);
    public abstract boolean doesNotebookNameExist(String notebookName, boolean checkLinked, boolean isLinked, boolean allowOneMatch);
    public abstract Single<Integer> emitNumberOfNotebookShareRecipients(String notebookGuid, boolean linked);
    public abstract Observable<AppAccount> getAccountFromNotebookGuid(final String notebookGuid);
    public abstract Map<String, Integer> getAllNotebookShareCount();
    public abstract QueryResult getAllNotebooks(int queryType, boolean queryCount) throws Exception;
    public abstract Maybe<String> getAssignedWorkspaceGuid(String notebookGuid);
    public abstract int getBusinessId(String notebookGuid);
    public abstract ItemInfo getBusinessNotebookItem(Cursor cursor, ItemInfo itemInfo, boolean shouldBeLinked);
    public abstract QueryResult getBusinessNotebooks(int queryType, boolean queryCount) throws Exception;
    public abstract QueryResult getBusinessNotebooks(int queryType, boolean queryCount, boolean alsoShowEmpty, boolean alsoShowShared) throws Exception;
    public abstract int getBusinessNotebooksCount() throws Exception;
    public abstract List<RemoteNotebook> getBusinessNotebooksToCatchUp();
    public abstract List<String> getBusinessStackNames() throws Exception;
    public abstract Observable<String> getCooperationSpaceNotebookGuid();
    public abstract Observable<String> getCooperationSpaceNotebookName();
    public abstract QueryResult getFilterBusinessNotebooks(String filterName, int queryType) throws Exception;
    public abstract QueryResult getFilterBusinessNotebooks(String filterName, int queryType, boolean queryCount) throws Exception;
    public abstract QueryResult getFilterNotebooks(String filterName, int queryType, boolean queryCount) throws Exception;
    public abstract QueryResult getFilterNotebooks(String filterName, int queryType, boolean queryCount, boolean alsoQueryShared) throws Exception;
    public abstract QueryResult getFilterPersonalOnlyNotebooks(String filterName, int queryType) throws Exception;
    public abstract String getGuidFromName(String notebookName, boolean isLinkedNotebook);
    @Nullable
    public abstract LinkedNotebookLinkInfo getLocalLinkedNotebookLinkInfo(String notebookGuid);
    public abstract Maybe<LinkedNotebookLinkInfo> getLocalLinkedNotebookLinkInfo(SQLiteDatabase shardDb, final String notebookGuid);
    public abstract int getNoteCount(@Nullable String notebookGuid, boolean isLinkedNotebook, boolean countOnlyActiveNotes);
    public abstract NotebookModel getNotebook(String notebookGuid);
    public abstract NotebookModel getNotebook(String notebookGuid, boolean isLinked);
    public abstract int getNotebookCountByType(String name, String[] types) throws Exception;
    public abstract LinkedNotebookInfo getNotebookInfo(String notebookGuid);
    public abstract LinkedNotebookInfo getNotebookInfo(String notebookGuid, boolean isLinkedNotebookNbInfo);
    public abstract NotebookMetaInfo getNotebookMetaInfo(String notebookGuid);
    @Nullable
    public abstract String getNotebookName(@NonNull String notebookGuid, boolean isLinkedNotebook);
    @NonNull
    public abstract NotebookRestrictions getNotebookRestriction(String notebookGuid);
    @NonNull
    public abstract List<Contact> getNotebookShareContacts(String notebookGuid);
    public abstract NotebookSharedStatus getNotebookSharedStatus(String notebookGuid);
    @NonNull
    public abstract List<Integer> getNotebookSharedUsers(String notebookGuid);
    public abstract long getNotebookSize(String notebookGuid, boolean queryShared);
    public abstract int getNumberOfNotebookShareRecipients(String notebookGuid, boolean linked);
    public abstract int getNumberOfSharedNotebooks(String notebookGuid);
    public abstract int getOfflineCount(boolean countBusiness);
    public abstract int getOfflineNotebookCount();
    public abstract Observable<String> getOfflineNotebookGuids(boolean isBusiness, boolean isBusinessAccount);
    public abstract float getOfflineProgress(String notebookGuid, boolean linked);
    public abstract String getOriginalNotebookGuid(String linkedGuid);
    public abstract int getOwnedSharedNotebookCount();
    public abstract int getPersonalNotebookCount();
    public abstract ItemInfo getPersonalNotebookItem(Cursor cursor, ItemInfo itemInfo, boolean shouldBeLinked);
    public abstract QueryResult getPersonalNotebooks(int queryType, boolean queryCount, boolean alsoShowEmpty, boolean alsoShowShared) throws Exception;
    public abstract int getPersonalNotebooksCount(boolean alsoShowShared) throws Exception;
    public abstract Map<Integer, Viewer> getRecentNoteEditors(Context context, String notebookGuid, boolean linked);
    public abstract int getReminderSubscriptionCount(boolean isLinked);
    public abstract Maybe<RemoteNotebook> getRemoteNotebook(String notebookGuid);
    public abstract String getRemoteNotebookGuid(String guid);
    public abstract Maybe<RemoteNotebook> getRemoteNotebookWithOriginalGuid(final String notebookGuid);
    public abstract Maybe<Integer> getRemoteSource(String notebookGuid);
    public abstract SelectedLinkedNotebookInfo getSelectiveLinkedNotebookInfo(String linkedNotebookGuid);
    public abstract long getSize(String notebookGuid);
    public abstract Observable<String> getStackName(String notebookGuid, boolean queryShared);
    @NonNull
    public abstract QueryResult getStackNotebooks(int queryType, String notebookName, String query) throws Exception;
    public abstract Optional<Integer> getSyncMode(String notebookGuid);
    public abstract int getTotalOutOfSpacesLinkedNotebookCount();
    public abstract NotebookRestrictions getUnalteredNotebookRestriction(String linkedNotebookGuid);
    public abstract int getUpdateCount(@NonNull String notebookGuid);
    public abstract int getUsn(String notebookGuid, boolean isShared);
    public abstract Intent getViewBusinessNotebookIntent(String notebookGuid, String notebookName, int privileges, boolean isWorldReadable);
    public abstract Intent getViewInactiveNoteListIntent(boolean doesAccountHaveBusiness);
    public abstract Intent getViewLinkedNotebookIntent(String notebookGuid, String notebookName, int linkedPermissions);
    /**
     * NotebookUtilImpl enforces this annotation at run time: it throws a RuntimeException when
     * called on the main looper.
     */
    @WorkerThread
    public abstract Intent getViewNotebookIntent(String guid, boolean isLinked) throws Exception;
    public abstract Intent getViewPersonalNotebookIntent(String notebookGuid, String notebookName);
    public abstract Intent getViewStackIntent(String stackName, boolean isBusinessAccount);
    public abstract void handleOfflineNotebookUpsell(Activity activity, EvernoteFragment callingFragment, int requestCode, Logger logger, @Nullable String notebookAccessInfo);
    @WorkerThread
    public abstract void invalidateNotebookCache(String notebookOrLinkedNotebookGuid);
    public abstract boolean isBusiness(String notebookGuid);
    public abstract boolean isBusinessNotebook(String guid);
    public abstract boolean isNotYetSynced(String guid);
    public abstract boolean isNotebookDirty(String notebookGuid, boolean isLinkedNotebook);
    public abstract boolean isNotebookInfoAvailable(String notebookGuid);
    public abstract boolean isNotebookOffline(String notebookGuid, boolean linked);
    public abstract boolean isNotebookPublished(String notebookGuid);
    @WorkerThread
    public abstract boolean isNotebookWritable(String notebookGuid) throws GuidNotFoundException;
    public abstract boolean isRevoked(String guid);
    public abstract boolean isShareNameDirty(String notebookGuid);
    public abstract boolean isStackDirty(String notebookGuid);
    public abstract Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid);
    public abstract boolean isWorkspaceBackingNotebook(String notebookGuid, boolean isLinked);
    public abstract boolean linkedNotebookExists(String linkedNotebookGuid);
    public abstract boolean linkedNotebookNameExists(String notebookName, boolean includeBusiness);
    public abstract boolean linkedNotebookNameExists(String notebookName, boolean includeBusiness, boolean allowOneMatch);
    public abstract LinkedNotebook loadLinkedNotebook(String notebookGuid);
    public abstract LinkedNotebook loadLinkedNotebookFromNote(String noteGuid);
    public abstract void markDeleted(String notebookGuid);
    public abstract boolean markDirty(String guid, boolean linked);
    public abstract String morphToValidNotebookName(String proposedNotebookTitle, NewNotebookResult.Error newNotebookError, boolean isLinked);
    public abstract boolean notebookExists(String notebookGuid, boolean linked);
    public abstract boolean notebookNameExists(String notebookName);
    public abstract boolean notebookNameExists(String notebookName, boolean allowOneMatch);
    public abstract Observable<Float> observeOfflineProgress(String notebookGuid, boolean linked);
    public abstract void populateNotebookShareRecipientIds(String notebookGuid, boolean linked, @NonNull HashSet<Integer> shareRecipientIds, @NonNull HashSet<Long> shareIdentityIds, @NonNull HashSet<String> sharedEmails);
    public abstract void refreshNoteCount(String notebookGuid, boolean linkedNotebook);
    public abstract Completable replaceWorkspaceAssociationNotebookGuid(String notebookGuid, String newNotebookGuid);
    public abstract Single setDefaultBusinessNotebook(String nbGuid);
    public abstract void setNoteCount(String notebookGuid, boolean isLinkedNotebook, boolean up, int n);
    public abstract void setNotebookOffline(String notebookGuid, boolean isLinkedNotebook, boolean isOffline);
    public abstract void setNotebookOrder(String notebookGuid, boolean isLinkedNotebook, long order);
    public abstract Completable setWorkspaceAssociationDirty(String notebookGuid, boolean dirty);
    public abstract boolean stackNameExists(String stackName, boolean businessNb);
    /**
     * Runs several blocking database updates and a blockingAwait on the calling thread, so it must
     * stay off the main thread.
     */
    @WorkerThread
    public abstract boolean swapGuids(String oldNotebookGuid, String newNotebookGuid) throws IOException;
    public abstract void updateNoteCountFromNoteStateChange(String nbGuid, boolean isBiz, boolean oldIsActive, boolean newIsActive);
    public abstract int updateSize(String notebookGuid, long sizeadded);
    public abstract Completable updateWorkspaceAssociation(String notebookGuid, String workspaceGuid, boolean markDirty);

    /**
     * Filled by getSelectiveLinkedNotebookInfo from one remote_notebooks row. mBusinessNotebook
     * becomes true only when the row's business id is non-zero and equals the account's business
     * id.
     */
    public static class SelectedLinkedNotebookInfo {
        public NotebookRestrictions mNotebookRestrictions;
        public boolean mBusinessNotebook;
    }

    /**
     * Snapshot of one personal notebook row, built by getNotebookMetaInfo. mRowId holds the SQLite
     * rowid, and mIsDirty is true for any non-zero dirty value.
     */
    public static class NotebookMetaInfo {
        public String mNotebookGuid;
        public String mNotebookName;
        public boolean mIsDirty;
        public int mRowId;
    }

    /**
     * Immutable view of one linked-notebook row, built by getNotebookInfo. The index constants
     * below address that query's cursor.
     */
    public static class LinkedNotebookInfo {
        /**
         * The order of this array defines the index constants, because getNotebookInfo reads
         * columns by position. Adding or moving a column means renumbering them. For example,
         * sync_mode is the fourth entry, so SYNC_MODE is 3.
         */
        public static final String[] PROJECTION = {"share_name", "guid", "user_name", "sync_mode", "permissions",
                "linked_update_count", "notebook_guid", "dirty", "business_id", "subscription_settings", "rowid",
                "contact", "shard_id", "share_key"};
        public static final int TITLE = 0;
        public static final int GUID = 1;
        public static final int USER_NAME = 2;
        public static final int SYNC_MODE = 3;
        public static final int PERMISSIONS = 4;
        public static final int LINKED_UPDATE_COUNT = 5;
        public static final int NOTEBOOK_GUID = 6;
        public static final int DIRTY = 7;
        public static final int BUSINESS_ID = 8;
        public static final int SUBSCRIPTION_SETTINGS = 9;
        public static final int ROW_ID = 10;
        public static final int CONTACT = 11;
        public static final int SHARD_ID = 12;
        /**
         * Index 13 reads share_key, the last projected column. getNotebookInfo passes that value
         * as the shareKey constructor argument, so it ends up in mShareKey.
         */
        public static final int GLOBAL_ID = 13;
        public final String mTitle;
        public final String mGuid;
        public final String mOriginalGuid;
        public final String mUser;
        public final String mShardId;
        public final NotebookRestrictions mNotebookRestrictions;
        @NonNull
        public final SyncMode mSyncState;
        public final int mBusinessId;
        @NonNull
        public final SubscriptionSettings mSubscriptionSettings;
        /**
         * getNotebookInfo passes -1 here and false for mOffline, so objects built there carry
         * neither a real item count nor an offline state.
         */
        public final int mItemCount;
        /**
         * getNotebookInfo fills this from the linked_update_count column.
         */
        public final int mUsn;
        public final int mRowId;
        public final boolean mOffline;
        public final boolean mDirty;
        public final String mShareKey;

        /**
         * Stores each argument unchanged. syncState and subscriptionSettings must not be null;
         * getNotebookInfo ensures this by substituting NONE for values it cannot map.
         */
        public LinkedNotebookInfo(String title, String guid, int itemCount, boolean offline, String user, @NonNull SyncMode syncState, NotebookRestrictions notebookRestrictions, int usn, String originalGuid, boolean dirty, int businessId, @NonNull SubscriptionSettings subscriptionSettings, int rowId, String shardId, String shareKey) {
            this.mTitle = title;
            this.mGuid = guid;
            this.mItemCount = itemCount;
            this.mOffline = offline;
            this.mUser = user;
            this.mSyncState = syncState;
            this.mNotebookRestrictions = notebookRestrictions;
            this.mUsn = usn;
            this.mOriginalGuid = originalGuid;
            this.mDirty = dirty;
            mBusinessId = businessId;
            mSubscriptionSettings = subscriptionSettings;
            mRowId = rowId;
            mShardId = shardId;
            mShareKey = shareKey;
        }
    }

    /**
     * Result of createNotebook. On failure only error is set. On success guid and broadcastIntent
     * are set and error stays null. createNotebookAllowingNameChange sets newTitle only when it
     * had to retry, to report the name it actually tried.
     */
    public static class NewNotebookResult {
        public Error error;
        public String newTitle;
        public Intent broadcastIntent;
        public String guid;

        /**
         * createNotebook's validation produces NAME_EMPTY, NAME_LONG and NAME_INVALID, and its
         * duplicate check produces NAME_EXISTS. morphToValidNotebookName picks a repair for each
         * value.
         */
        public enum Error {
            NAME_EMPTY,
            NAME_LONG,
            NAME_INVALID,
            NAME_EXISTS
        }
    }

    /**
     * getNotebookSharedStatus returns WORLD when the notebook is published, SHARED when
     * shared_notebook_ids is non-empty, and PRIVATE otherwise. It returns NONE for a null guid, a
     * missing row or a failed query.
     */
    public enum NotebookSharedStatus {
        NONE, PRIVATE, WORLD, SHARED
    }

    /**
     * Account-bound implementation. Every query and write goes through mAccount's database, query
     * helper or write helper, and list and count queries go to mNotebookQueryHelper. The
     * constructor is private, so instances come only from create.
     */
    public static final class NotebookUtilImpl extends NotebookUtil {
        public final AppAccount mAccount;
        /**
         * Built in the constructor from the same account. The list, filter, stack and count
         * queries are handed to it unchanged.
         */
        public final NotebookQueryHelper mNotebookQueryHelper;
        /**
         * Holds at most 250 cached Singles, keyed by getNotebookShareCacheName, for example
         * notebook_shares_abc. Every access locks the cache object itself.
         * emitNumberOfNotebookShareRecipients does a get followed by a put, and
         * invalidateNotebookCacheInternal must not remove an entry between those two steps.
         */
        public final LruCache<String, Single<Integer>> mNotebookUtilCache = new LruCache<>(250);

        /**
         * A business id of 0 means the account has no business, so the method returns an empty
         * stream without querying. Otherwise it streams every remote_notebooks row that carries
         * the account's business id.
         */
        @Override
        public Observable<RemoteNotebook> allBusinessNotebooks() {
            if (mAccount.info().getBusinessId() == 0) {
                return Observable.empty();
            }

            return ENQueryBuilder.db("remote_notebooks")
                    .selection("business_id=?")
                    .selectionArgs(String.valueOf(mAccount.info().getBusinessId()))
                    .fetchStream(mAccount, RemoteNotebook.CONVERTER);
        }

        /**
         * For each remote_notebooks row whose notebook_guid matches, emits that row and then the
         * duplicate_remote_notebooks rows with the same notebook_guid but a different guid.
         * startWith puts the primary row first, so a row R with duplicates D1 and D2 yields R, D1,
         * D2. With several primary rows, flatMap does not promise any order between the groups.
         */
        @Override
        public Observable<RemoteNotebook> allRemotes(String notebookGuid) {
            return ENQueryBuilder.db("remote_notebooks")
                    .select("notebook_guid", notebookGuid)
                    .fetchStream(mAccount, RemoteNotebook.CONVERTER)
                    .flatMap(new Function<RemoteNotebook, ObservableSource<RemoteNotebook>>() {
                        @Override
                        public ObservableSource<RemoteNotebook> apply(RemoteNotebook remoteNotebook) throws Exception {
                            return ENQueryBuilder.db("duplicate_remote_notebooks")
                                    .selection("notebook_guid=? AND guid!=?")
                                    .selectionArgs(notebookGuid, remoteNotebook.getGuid())
                                    .fetchStream(mAccount, new Converter<RemoteNotebook>() {
                                        @Override
                                        public RemoteNotebook convert(@NonNull Cursor cursor) {
                                            // Duplicate rows are converted with
                                            // fromDuplicateEntry, while the primary rows above use
                                            // RemoteNotebook.CONVERTER.
                                            return RemoteNotebookFactory.INSTANCE.fromDuplicateEntry(cursor);
                                        }
                                    })
                                    .startWith(remoteNotebook);
                        }
                    });
        }

        /**
         * Builds the offline-notebook upsell card dialog but does not show it. Network state
         * decides which two actions it offers. Offline, they are a dismiss and a remind-me action.
         * Online, they are a dismiss and an upgrade path chosen by the free-trial experiment.
         * saw_upsell is logged here with the raw upsellSource, while the accept events use the
         * suffixed source.
         */
        @Override
        public Dialog buildOfflineNbUpsellDialog(Activity activity, String upsellSource, OfflineNotebookFreeTrialExperiment freeTrialExperimentVariant, OfflineNotebookHeadlineExperiment copyExperimentVariant) {
            // Read only once, at build time. If connectivity changes while the dialog is open, the
            // body text and the action set stay as they were built.
            boolean isNetworkUnreachable = Utils.isNetworkUnreachable(activity);
            // The action handlers capture this value; a source of x becomes x_premium.
            final String finalSource = upsellSource + "_premium";
            String title = activity.getString(copyExperimentVariant.showHeadlineCopy() ? R.string.card_work_from_anywhere_title_offline : R.string.card_work_from_anywhere_title_emotional);

            // Picks the body copy by whether the plus tier is disabled. When the network is
            // unreachable, the offline body string replaces it in the MessageCard constructor
            // below.
            int bodyCopy = TiersNoPlusTest.disablePlusTier() ? R.string.card_work_from_anywhere_body_emotional : R.string.card_work_from_anywhere_body_emotional_premium;

            MessageCard messageCard =
                    new MessageCard(
                            activity,
                            mAccount,
                            R.layout.large_message_card_centered_custom_dialog,
                            title,
                            isNetworkUnreachable ? R.string.card_work_from_anywhere_offline_body : bodyCopy,
                            com.obnevio.album.R.drawable.vd_offline_notebook_dialog);
            messageCard.setOfflineNotebookCard();
            messageCard.setImageDimensions(330,147);

            // The dialog is created before the actions are attached so that the anonymous handlers
            // can capture it and dismiss it.
            final MessageCardDialog upsellOfflineNotebookCardDialog = new MessageCardDialog(activity, mAccount.info(), messageCard);

            messageCard.setDismissVisibility(true);
            if (isNetworkUnreachable) {
                // Offline action set. size() reports 2, so only indexes 0 and 1 are used: 0 shows
                // got_it and 1 shows remind_me; any other index also shows remind_me.
                messageCard.setActions(new CardUI.CardActions() {

                    @Override
                    public String getText(int i) {
                        switch (i) {
                            case 0:
                                return activity.getString(R.string.got_it);
                            case 1:
                                return activity.getString(R.string.remind_me);
                            default:
                                return activity.getString(R.string.remind_me);
                        }
                    }

                    // Both actions dismiss the dialog. The reminder action also logs
                    // accepted_reminder, asks OfflineNotebooksUpsellNotificationProducer to show
                    // notifications later and shows a long toast. Every index returns true.
                    @Override
                    public boolean actionTaken(int i) {
                        switch (i) {
                            case 0:
                                upsellOfflineNotebookCardDialog.dismiss();

                                break;
                            case 1:
                                upsellOfflineNotebookCardDialog.dismiss();
                                if (finalSource != null) {
                                    GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_reminder", finalSource);
                                }
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.showToast(R.string.toast_we_will_remind_you_later, Toast.LENGTH_LONG);
                                break;
                            default:
                                return true;
                        }
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            } else {
                // Online action set. Index 0 dismisses; index 1 logs accepted_upsell, dismisses
                // and starts an upgrade activity. actionTaken returns false for every index.
                messageCard.setActions(new CardUI.CardActions() {

                    @Override
                    public boolean actionTaken(int which) {
                        switch (which) {
                            case 0:
                                upsellOfflineNotebookCardDialog.dismiss();
                                break;

                            case 1:
                                // The discount code is read before the experiment check but used
                                // only in the tier-carousel branch. An empty code falls back to
                                // finalSource as the promo value, so the carousel always receives
                                // a non-empty promo string.
                                String discountCode = PayWallDiscountManager.INSTANCE.getPromoCode("paywall_discount_offline_notebook");
                                GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", finalSource);

                                upsellOfflineNotebookCardDialog.dismiss();
                                Intent tierCarouselIntent;
                                // With the free-trial incentive, the user goes to the free-trial
                                // interstitial. Otherwise the user goes to the tier carousel at
                                // PREMIUM with the OFFLINE feature highlighted.
                                if (freeTrialExperimentVariant.showIncentive()) {
                                    tierCarouselIntent = InterstitialActivity.intent(activity, FreeTrialInterstitialActivity.class,
                                            "ctxt_offline_overlay_modal", null, null);
                                } else {
                                    String finalPromoCode = TextUtils.isEmpty(discountCode) ? finalSource : discountCode;
                                    tierCarouselIntent = TierCarouselActivity.generateIntent(mAccount, activity,
                                            true,
                                            ServiceLevel.PREMIUM,
                                            finalPromoCode);
                                    TierCarouselActivity.addHighlightedFeatureToIntent(tierCarouselIntent, "OFFLINE");
                                }
                                activity.startActivity(tierCarouselIntent);
                        }
                        return false;
                    }

                    @Override
                    public String getText(int index) {
                        switch (index) {
                            case 0:
                                return activity.getString(R.string.card_not_now);
                            case 1:
                                // Matches actionTaken's branch. With the incentive the button
                                // shows the free-trial text. Otherwise it shows the discount text
                                // when PayWallDiscountManager has one, and the plain upgrade
                                // string when it does not.
                                if (freeTrialExperimentVariant.showIncentive()) {
                                    return activity.getString(R.string.start_free_trial);
                                } else {
                                    String title = activity.getString(R.string.upgrade);
                                    String discountTitle = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_offline_notebook");
                                    return !TextUtils.isEmpty(discountTitle)? discountTitle : title;
                                }
                            default:
                                return null;
                        }
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            }
            // The cancel listener is empty, so cancelling with back or an outside touch logs
            // nothing and changes no state.
            upsellOfflineNotebookCardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
            GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "saw_upsell", upsellSource);
            return upsellOfflineNotebookCardDialog;
        }

        /**
         * If getNotebookMetaInfo finds a personal notebook row, the answer is true at once.
         * Otherwise the notebook's restrictions are fetched with blockingGet, which blocks the
         * calling thread. Either noShareNotes or noCreateSharedNotebooks makes the answer false.
         */
        @Override
        public boolean canModifyNotebookSharePermissions(String notebookGuid) {
            NotebookMetaInfo info = getNotebookMetaInfo(notebookGuid);
            if (info != null) {
                return true;
            } else {
                NotebookRestrictions restrictions = PermissionsHelper.getNotebookRestrictions(mAccount, notebookGuid).blockingGet();
                return !(restrictions.isNoShareNotes() || restrictions.isNoCreateSharedNotebooks());
            }
        }

        /**
         * Compares the trimmed, lower-cased text with the lower-cased localized delete word, so "
         * Delete " matches "delete". A mismatch returns false at once, and the caller then shows
         * the error state. A match returns true straight away while a new thread does the
         * deletion, so the dialog can close before anything has been removed.
         */
        @Override
        public boolean checkDeleteConfirmation(final EvernoteFragmentActivity activity, EvernoteEditText editText, final String notebookGuid, final EvernoteFragment fragment) {
            if (!editText.getText().toString().trim().toLowerCase().equals(activity.getString(R.string.delete).toLowerCase())) {
                return false;
            }

            GATracker.trackEvent("notebook", "delete_notebook", "confirmed_deleted_notebook", 0L);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        // Queries every notebook guid. Deletion goes ahead only when more than one
                        // row exists, so the last remaining notebook is never deleted. In that
                        // case the thread closes the cursor and ends without any message, even
                        // though the method has already returned true.
                        cursor = mAccount.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI, new String[]{"guid"}, null, new String[]{}, null);
                        if (cursor != null && cursor.getCount() > 1) {
                            // Closed and nulled here so that the outer finally does not close the
                            // same cursor again after it is reused.
                            cursor.close();
                            cursor = null;
                            CriticalBreadcrumbLogger.recordNotebookDelete("via overflow menu", getNotebookName(notebookGuid, false));
                            try {
                                cursor = mAccount.getQueryHelper().query(
                                        EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                                        new String[]{"guid"},
                                        "notebook_guid=?",
                                        new String[]{notebookGuid},
                                        null);
                                // Deletes each active note in the notebook one at a time through
                                // the account's notes API. Any failure is logged and the loop
                                // stops, but the steps after it still run, so the notebook is
                                // marked deleted either way.
                                if (cursor != null && cursor.moveToFirst()) {
                                    do {
                                        String noteGuid = cursor.getString(cursor.getColumnIndex("guid"));
                                        mAccount.notes().delete(noteGuid, EvernoteContract.Notes.CONTENT_URI_ACTIVE, false, false);
                                    } while (cursor.moveToNext());
                                }
                            } catch (Throwable e) {
                                LOGGER.error("Exception while deleting notebook's notes' shortcuts: " + e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                    cursor = null;
                                }
                            }
                            // Flags the notebook row as deleted instead of removing it. The
                            // shortcut cache is then rebuilt, and two broadcasts (shortcuts
                            // updated, notebook deleted locally with its guid) tell other parts of
                            // the app about the change.
                            markDeleted(notebookGuid);
                            mAccount.shortcuts().initShortcutsCache(true);

                            Intent intent = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                            ContextKt.sendEvernoteBroadcast(activity, intent);
                            intent = new Intent("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED");
                            intent.putExtra("notebook_guid", notebookGuid);
                            ContextKt.sendEvernoteBroadcast(activity, intent);

                            // Checked before posting and again inside the posted runnable, because
                            // the fragment can detach between the background check and the moment
                            // the UI thread runs the toast.
                            if (fragment.isAttachedToActivity()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fragment.isAttachedToActivity()) {
                                            ToastUtils.showToast(R.string.delete_done, Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }).start();
            return true;
        }

        /**
         * Returns null or empty input unchanged. Anything else goes through
         * StringUtils.replaceNewLineAndLineBreakWithSpace and is then trimmed.
         */
        @Override
        @NonNull
        public String cleanUpNotebookDescription(String desc) {
            if (TextUtils.isEmpty(desc)) {
                return desc;
            }
            return StringUtils.replaceNewLineAndLineBreakWithSpace(desc).trim();
        }

        /**
         * Closes the QueryResult's cursor when there is one. Exceptions from close are logged with
         * the caller's method name and swallowed, so this is safe to call from a finally block.
         */
        @Override
        public void cleanupQueryResult(QueryResult queryResult, String method) {
            if (queryResult != null && queryResult.mCursor != null) {
                try {
                    queryResult.mCursor.close();
                } catch (Throwable e) {
                    LOGGER.error("Closing cursor. Exception thrown from caller = " + method, e);
                }
            }
        }

        /**
         * Counts active notes (is_active=1) in notes or linked_notes, both matched on
         * notebook_guid. Returns -1 when no value comes back; refreshNoteCount treats any negative
         * result as failure and writes nothing.
         */
        public final int countNotesInNotebook(String notebookGuid, boolean isLinkedNotebook) {
            if (!isLinkedNotebook) {
                return ENQueryBuilder.db("notes")
                        .projection("count(*)")
                        .selection("notebook_guid=? AND is_active=?")
                        .selectionArgs(notebookGuid, String.valueOf(1))
                        .fetch(mAccount)
                        .toValue(Converter.INT)
                        .orElse(-1);
            } else {
                return ENQueryBuilder.db("linked_notes")
                        .projection("count(*)")
                        .selection("notebook_guid=? AND is_active=?")
                        .selectionArgs(notebookGuid, String.valueOf(1))
                        .fetch(mAccount)
                        .toValue(Converter.INT)
                        .orElse(-1);
            }
        }

        /**
         * Builds a dialog that asks the user to type the delete word. Both the OK button and
         * Enter/Done on the keyboard go through checkDeleteConfirmation, which starts the deletion
         * on a match. On a mismatch the handlers give the field the error background, show the
         * error layout and reset the text colour.
         */
        @Override
        public Dialog createDeleteDialog(final String notebookGuid, String notebookName, final EvernoteFragment fragment, final EvernoteFragmentActivity activity) {
            final int highlightColor = activity.getResources().getColor(R.color.v6_green);
            final View view = activity.getLayoutInflater().inflate(R.layout.delete_notebook_dialog_message, null);
            final TextView dialogMsgDeleteConfirm = (TextView) view.findViewById(R.id.dialog_msg_delete_confirm);

            final EvernoteEditText confirmEditText = (EvernoteEditText) view.findViewById(R.id.delete_confirm_edit_text);

            final RelativeLayout errorMessageLayout = (RelativeLayout) view.findViewById(R.id.confirm_error_message);

            // Wraps the localized delete word in a font tag carrying highlightColor. Html.fromHtml
            // turns that markup into styled text, so the word appears highlighted inside the
            // message.
            final String confirmMsg = String.format(activity.getString(R.string.delete_notebook_dialog_msg_confirm),
                    "<font color=\"" + highlightColor + "\">" + activity.getString(R.string.delete) + "</font>");
            dialogMsgDeleteConfirm.setText(new SpannableString(Html.fromHtml(confirmMsg)));

            final String hint = " " + activity.getString(R.string.delete);
            confirmEditText.setHint(hint);

            // If the keyboard cannot take focus, the failure is only logged and the dialog is
            // still built.
            try {
                Utils.setKeyboardFocus(confirmEditText);
            } catch (Exception e) {
                LOGGER.debug("Couldn't set keyboard focus on delete notebook dialog");
            }

            final AlertDialog.Builder builder = DialogUtil.getENAlertDialogBuilder(activity).setTitle(
                    String.format(activity.getString(R.string.delete_notebook_dialog_title), notebookName));

            builder.setView(view);

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Activity.removeDialog drops the activity's managed dialog with this id when
                    // the dialog is dismissed, so a later showDialog creates it again.
                    activity.removeDialog(99);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (checkDeleteConfirmation(activity, confirmEditText, notebookGuid, fragment)) {
                                dialog.dismiss();
                            } else {
                                ViewUtil.setBackground(confirmEditText, activity.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                                errorMessageLayout.setVisibility(View.VISIBLE);
                                confirmEditText.setTextColor(activity.getResources().getColor(R.color.list_text_color));
                            }
                        }
                    });
            final Dialog dialog = builder.create();

            confirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Because && binds tighter than ||, this reads as (event present and Enter) or
                    // Done. An IME Done action therefore triggers even when event is null.
                    // Returning false lets the editor continue its default handling.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                            actionId == EditorInfo.IME_ACTION_DONE) {

                        if (checkDeleteConfirmation(activity, confirmEditText, notebookGuid, fragment)) {
                            dialog.dismiss();
                        } else {
                            ViewUtil.setBackground(confirmEditText, activity.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                            errorMessageLayout.setVisibility(View.VISIBLE);
                            confirmEditText.setTextColor(activity.getResources().getColor(R.color.list_text_color));
                        }
                    }
                    return false;
                }
            });
            return dialog;
        }

        /**
         * Checks the title in this order: empty, longer than 100 characters, bad characters,
         * existing name. It returns at the first failure with only error set. On success it
         * inserts a new row into the linked or personal table, schedules a count refresh, and
         * returns the guid and a broadcast intent that the caller must send itself.
         */
        @Override
        @NonNull
        public NewNotebookResult createNotebook(String title, boolean linked) {
            NewNotebookResult result = new NewNotebookResult();
            if (TextUtils.isEmpty(title)) {
                result.error = NotebookUtil.NewNotebookResult.Error.NAME_EMPTY;
                return result;
            }
            if (title.length() > 100) {
                result.error = NotebookUtil.NewNotebookResult.Error.NAME_LONG;
                return result;
            }
            // The first and last characters may be neither control characters nor separators,
            // spaces included. Inner characters may be spaces but not control, line or paragraph
            // separators. The optional group allows one-character names, and with {0,98} plus the
            // two ends the match is capped at 100 characters. So " Work" fails and "My Work"
            // passes.
            if (!title.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")) {
                result.error = NotebookUtil.NewNotebookResult.Error.NAME_INVALID;
                return result;
            }

            // Only personal titles are rejected as duplicates. With linked=true the condition is
            // false whatever the name lookup returns, although the lookup still runs.
            if (doesNotebookNameExist(title, true, linked) && !linked) {
                result.error = NewNotebookResult.Error.NAME_EXISTS;
                return result;
            }

            String guid;
            ContentValues cv;
            Uri uri;
            // Linked notebooks get content values from the business-notebook builder and go into
            // the LinkedNotebooks table; personal ones use the plain builder and the Notebooks
            // table. In both cases the guid is read from the values, so it is known before the
            // insert.
            if (linked) {
                cv = EvernoteService.getNewBusinessNotebookContentValues(title, null, mAccount, false);
                guid = cv.getAsString("guid");
                uri = EvernoteContract.LinkedNotebooks.CONTENT_URI;
            } else {
                cv = EvernoteService.getNewNotebookContentValues(title, null, false);
                guid = cv.getAsString("guid");
                uri = EvernoteContract.Notebooks.CONTENT_URI;
            }
            result.guid = guid;
            mAccount.getWriteHelper().insert(uri, cv);
            Evernote.updateCountsAsync(mAccount, true, false, false, false, false, false);

            // Reuses the notebook-renamed action, carrying the new guid and title as extras.
            // putAccount then attaches mAccount to the intent.
            result.broadcastIntent = new Intent(
                    "com.obnevio.everconnection.action.NOTEBOOK_RENAMED")
                    .putExtra(
                            "notebook_guid",
                            guid)
                    .putExtra(
                            "notebook_new_name",
                            title);

            Global.accountManager().putAccount(result.broadcastIntent, mAccount);
            return result;
        }

        @Override
        @NonNull
        public NewNotebookResult createNotebookAllowingNameChange(String proposedTitle, boolean linked) {
            NewNotebookResult result = createNotebook(proposedTitle, linked);

            // Any first-attempt error triggers exactly one retry with the name from
            // morphToValidNotebookName, and newTitle records that name. If the retry also fails,
            // its result and error are returned unchanged.
            if (result.error != null) {
                proposedTitle = morphToValidNotebookName(proposedTitle, result.error, linked);
                result = createNotebook(proposedTitle, linked);
                result.newTitle = proposedTitle;
            }

            return result;
        }

        /**
         * Physically removes the notebook row; markDeleted, by contrast, only sets flags. If a row
         * was removed, the notebook's shortcuts are deleted too. Only when shortcuts were actually
         * removed does it update the preferences timestamp, rebuild the shortcut cache and
         * broadcast the update. Notes are not touched. Returns the number of notebook rows
         * deleted, 0 when none matched.
         */
        @Override
        public int deleteLocally(String notebookGuid, boolean linked) {
            Uri uri = linked ? EvernoteContract.LinkedNotebooks.CONTENT_URI : EvernoteContract.Notebooks.CONTENT_URI;
            int nbCount = mAccount.getDeleteHelper().delete(
                    uri, "guid=?",
                    new String[]{notebookGuid});
            if (nbCount > 0) {
                int shortcutCount = mAccount.getDeleteHelper().delete(
                        EvernoteContract.Shortcuts.CONTENT_URI,
                        "shortcut_type=? AND identifier=?",
                        new String[]{ShortcutType.NOTEBOOK.getValue(), notebookGuid});
                if (shortcutCount > 0) {
                    mAccount.info().setUserPreferencesLastUpdatedTime(
                            System.currentTimeMillis());
                    mAccount.shortcuts().initShortcutsCache(true);

                    Intent intent = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                    Global.accountManager().putAccount(intent, mAccount);
                    ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
                }
            } else {
                LOGGER.debug("No notebook found to delete");
            }
            return nbCount;
        }

        /**
         * True only when an active note with this guid exists in the given notebook, looked up in
         * notes or linked_notes. Any failure, including opening the database, is logged and
         * rethrown as a RuntimeException, so the caller gets an unchecked exception rather than
         * false.
         */
        @Override
        public boolean doesNoteExist(String noteGuid, String nbGuid, boolean isLinkedNb) {
            try {
                Cursor cursor = !isLinkedNb ? getWriteableDatabase().query("notes",
                        new String[]{"updated"}, "guid =? AND notebook_guid =? AND is_active=?",
                        new String[]{noteGuid, nbGuid, String.valueOf(1)}, null, null, null) : getWriteableDatabase().query(
                        "linked_notes",
                        new String[]{"updated"}, "guid=? AND notebook_guid=? AND is_active=?",
                        new String[]{noteGuid, nbGuid, String.valueOf(1)}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            return true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Throwable t) {
                LOGGER.error(t);
                throw new RuntimeException(t);
            }
            return false;
        }

        /**
         * allowOneMatch is false here, so a single matching row is enough to count the name as
         * taken.
         */
        @Override
        public boolean doesNotebookNameExist(final String notebookName,
                                             final boolean checkLinked, final boolean isLinked) {
            return doesNotebookNameExist(notebookName, checkLinked, isLinked, false);
        }

        /**
         * Returns one cached Single per notebook guid. Nothing runs until something subscribes.
         * cache() runs getNumberOfNotebookShareRecipients, which calls
         * NotebookShareUtil.getNotebookShares, once for the first subscriber and replays the value
         * or error to later ones. The linked flag of the first caller stays in effect for later
         * callers with the same guid until invalidateNotebookCache removes the entry.
         */
        @Override
        public Single<Integer> emitNumberOfNotebookShareRecipients(final String notebookGuid, final boolean linked) {
            String cacheKey = getNotebookShareCacheName(notebookGuid);
            synchronized (mNotebookUtilCache) {
                Single<Integer> share = mNotebookUtilCache.get(cacheKey);
                if (share == null) {
                    share = Single.fromCallable(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            return getNumberOfNotebookShareRecipients(notebookGuid, linked);
                        }
                    }).cache();

                    mNotebookUtilCache.put(cacheKey, share);
                }
                return share;
            }
        }

        @Override
        public Observable<AppAccount> getAccountFromNotebookGuid(final String notebookGuid) {
            // Scores every known account on the io scheduler, and the scores go to
            // Transformers.priority. A legacy business account in business context scores 1 when
            // the notebook has a positive business id and -1 otherwise. Any other account scores 2
            // for a personal notebook; 1 for a positive business id when it is a non-legacy
            // account in business context; 1 for an existing linked notebook; and -1 otherwise.
            return Observable.fromIterable(Global.accountManager().getAccounts()).observeOn(Schedulers.io()).compose(Transformers.priority(new FunctionInt<AppAccount>() {
                @Override
                public int apply(AppAccount account) throws Exception {
                    if (account.info().isUserLegacyBusinessAccount()
                            && account.isBusinessContext()) {
                        return account.notebooks().getBusinessId(notebookGuid) > 0 ? 1 : -1;
                    } else {
                        if (account.notebooks().notebookExists(notebookGuid, false)) {
                            return 2;
                        } else if (account.isBusinessContext() && !account.info().isUserLegacyBusinessAccount() && account.notebooks().getBusinessId(notebookGuid) > 0) {
                            return 1;
                        } else {
                            if (account.notebooks().notebookExists(notebookGuid, true)) {
                                return 1;
                            }
                        }
                    }
                    return -1;
                }
            }));
        }

        /**
         * Maps each notebook guid to the number of its shared_nb rows whose user is not the
         * account's own user. Notebooks with no such rows are missing from the map rather than
         * mapped to 0. For example, a notebook shared with users 5 and 7, owned by user 5, maps to
         * 1. A failed query is logged and the entries collected so far are returned.
         */
        @Override
        public Map<String, Integer> getAllNotebookShareCount() {
            Map<String, Integer> sharedNbCount = new HashMap<String, Integer>();
            Cursor cursor = null;
            try {
                cursor = getWriteableDatabase().rawQuery(
                        "SELECT  count(*),notebook_guid FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE uit.user_id!=? GROUP BY snt.notebook_guid",
                        new String[]{Integer.toString(mAccount.info().getUserId())});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        sharedNbCount.put(cursor.getString(1), cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                LOGGER.debug("Failed to get all notebook share count", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return sharedNbCount;
        }

        @Override
        public QueryResult getAllNotebooks(int queryType, boolean queryCount) throws Exception {
            return mNotebookQueryHelper.getAllNotebooks(queryType, queryCount);
        }

        /**
         * firstElement completes empty when the notebook has no workspaces_to_notebook row. If
         * there are several rows, only the first one returned counts.
         */
        @Override
        public Maybe<String> getAssignedWorkspaceGuid(String notebookGuid) {
            return ENQueryBuilder.db("workspaces_to_notebook")
                    .projection("workspace_guid")
                    .selection("notebook_guid=?")
                    .selectionArgs(notebookGuid)
                    .fetchStream(mAccount, Converter.STRING)
                    .firstElement();
        }

        /**
         * Looks up the business_id of the remote_notebooks row whose notebook_guid, the original
         * notebook's guid, matches. Returns -1 both when nothing comes back and when the query
         * throws. isBusiness and getAccountFromNotebookGuid treat only values above 0 as business.
         */
        @Override
        public int getBusinessId(String notebookGuid) {
            int businessId = -1;
            try {
                businessId = ENQueryBuilder
                        .db("remote_notebooks")
                        .projection("business_id")
                        .select("notebook_guid", notebookGuid)
                        .fetch(mAccount)
                        .toValue(Converter.INT)
                        .orElse(-1);
                LOGGER.debug("getBusinessId for nbGuid " + notebookGuid + " = " + businessId);
            } catch (Exception e) {
                LOGGER.error("Failed to fetch business id for " + notebookGuid, e);
            }
            return businessId;

        }

        @Override
        public NotebookQueryHelper.ItemInfo getBusinessNotebookItem(Cursor notebookCursor, NotebookQueryHelper.ItemInfo itemInfo, boolean linked) {
            return mNotebookQueryHelper.getBusinessNotebookItem(notebookCursor, itemInfo, linked);
        }

        @Override
        public QueryResult getBusinessNotebooks(int queryType, boolean queryCount) throws Exception {
            return getBusinessNotebooks(queryType, queryCount, false, false);
        }

        @Override
        public int getBusinessNotebooksCount() throws Exception {
            return mNotebookQueryHelper.getBusinessNotebooksCount();
        }

        /**
         * Returns an empty list for non-business users. Otherwise it collects the account's
         * business rows that have needs_catch_up set to 1 and a sync mode other than REVOKED. Rows
         * are built with RemoteNotebook's cursor constructor.
         */
        @Override
        public List<RemoteNotebook> getBusinessNotebooksToCatchUp() {
            if (!mAccount.info().isUserBusiness()) {
                return Collections.emptyList();
            }

            return ENQueryBuilder.db("remote_notebooks")
                    .selection("business_id=? AND needs_catch_up=? AND sync_mode!=?")
                    .selectionArgs(
                            String.valueOf(mAccount.info().getBusinessId()),
                            String.valueOf(1),
                            String.valueOf(SyncMode.REVOKED.getValue())
                    )
                    .fetch(mAccount)
                    .toList(new Converter<RemoteNotebook>() {
                        @Nullable
                        @Override
                        public RemoteNotebook convert(@NonNull Cursor cursor) {
                            return new RemoteNotebook(cursor);
                        }
                    });
        }

        /**
         * Distinct stack values among notebooks carrying the account's business id. skipNulls
         * drops notebooks without a stack, so the list holds only stack names.
         */
        @Override
        public List<String> getBusinessStackNames() throws Exception {
            return ENQueryBuilder.db("remote_notebooks")
                    .projection("stack")
                    .select("business_id", String.valueOf(mAccount.info().getBusinessId()))
                    .distinctValues()
                    .fetch(mAccount)
                    .skipNulls()
                    .toList(Converter.STRING);
        }

        @Override
        public Observable<String> getCooperationSpaceNotebookGuid() {
            // If mNotebookQueryHelper is null, emits one empty string instead of completing empty.
            // getCooperationSpaceNotebookName below does the same with the name column.
            if (mNotebookQueryHelper != null) {
                return mNotebookQueryHelper.getCooperationSpaceNotebookInfo("guid");
            } else {
                return Observable.just("");
            }
        }

        @Override
        public Observable<String> getCooperationSpaceNotebookName() {
            if (mNotebookQueryHelper != null) {
                return mNotebookQueryHelper.getCooperationSpaceNotebookInfo("name");
            } else {
                return Observable.just("");
            }
        }

        @Override
        public QueryResult getFilterBusinessNotebooks(String filterName, int queryType) throws Exception {
            // The two-argument form always passes false for queryCount to the helper.
            return mNotebookQueryHelper.getFilterBusinessNotebooks(filterName, queryType, false);
        }

        @Override
        public QueryResult getFilterNotebooks(String filterName, int queryType, boolean queryCount) throws Exception {
            return getFilterNotebooks(filterName, queryType, queryCount, false);
        }

        @Override
        public QueryResult getFilterPersonalOnlyNotebooks(String filterName, int queryType) throws Exception {
            return mNotebookQueryHelper.getFilterPersonalOnlyNotebooks(filterName, queryType);
        }

        /**
         * Returns the guid of the first personal notebook whose name equals the argument; for
         * linked notebooks it compares share_name in remote_notebooks instead. notebookNameExists
         * compares lower-cased names, but this uses plain equality. Returns null for an empty
         * name, for no match and for a failed query.
         */
        @Override
        public String getGuidFromName(String notebookName, boolean isLinkedNotebook) {
            if (TextUtils.isEmpty(notebookName)) {
                return null;
            }
            Cursor cursor = null;
            try {
                String query = "SELECT guid AS query FROM notebooks WHERE name = ?";
                if (isLinkedNotebook) {
                    query = "SELECT guid AS query FROM remote_notebooks WHERE share_name = ?";
                }
                cursor = mAccount.getDatabaseHelper().getWritableDatabase().rawQuery(query, new String[]{notebookName});
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                LOGGER.error("exception while querying", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Reads the first LinkedNotebooks row with this guid, using SyncService.LNB_PROJECTION on
         * the scheduler tied to the given database. onErrorComplete logs any error and turns it
         * into an empty Maybe, so callers see the same result for a failed query as for a missing
         * row.
         */
        @Override
        public Maybe<LinkedNotebookLinkInfo> getLocalLinkedNotebookLinkInfo(SQLiteDatabase db, final String notebookGuid) {
            return ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .projection(SyncService.LNB_PROJECTION)
                    .select("guid", notebookGuid)
                    .fetchStream(mAccount, LinkedNotebookLinkInfo.CONVERTER)
                    .subscribeOn(EvernoteSchedulers.db(db))
                    .firstElement()
                    .onErrorComplete(new Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable throwable) throws Exception {
                            LOGGER.error("Exception while querying for notebook name", throwable);
                            return true;
                        }
                    });
        }

        /**
         * Counts rows in linked_notes, matched on linked_notebook_guid, or in notes, matched on
         * notebook_guid. For a notebook with 3 active and 2 inactive notes,
         * countOnlyActiveNotes=true gives 3 and false gives 5. A null guid, or no value coming
         * back, gives 0.
         */
        @Override
        public int getNoteCount(@Nullable String notebookGuid, boolean isLinkedNotebook, boolean countOnlyActiveNotes) {
            if (notebookGuid == null) {
                return 0;
            }
            ENQueryBuilder.ENDB endb = ENQueryBuilder.db();
            if (countOnlyActiveNotes) {
                if (isLinkedNotebook) {
                    endb.source("linked_notes")
                            .selection("linked_notebook_guid=? AND is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1));
                } else {
                    endb.source("notes")
                            .selection("notebook_guid=? AND is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1));
                }
            } else {
                if (isLinkedNotebook) {
                    endb.source("linked_notes")
                            .select("linked_notebook_guid", notebookGuid);
                } else {
                    endb.source("notes")
                            .select("notebook_guid", notebookGuid);
                }
            }

            endb.projection("count(*)");

            return endb.fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(0);
        }

        /**
         * Returns the notebook with the given guid, looking among personal notebooks first and then
         * among remote notebooks. Returns null if there is no such notebook.
         *
         * @param notebookGuid -- the guid of the notebook
         */
        @Override
        public NotebookModel getNotebook(String notebookGuid) {
            // Looks in the personal table by guid first. The second lookup matches remote rows on
            // notebook_guid, so the same original notebook guid works for both steps.
            NotebookModel nb = getNotebook(notebookGuid, false);
            if (nb == null) {
                nb = getNotebook(notebookGuid, true);
            }
            return nb;
        }

        @Override
        public int getNotebookCountByType(String notebookGuid, String[] types) throws Exception {
            return mNotebookQueryHelper.getNotebookCountByType(notebookGuid, types);
        }

        @Override
        public LinkedNotebookInfo getNotebookInfo(String notebookGuid) {
            return getNotebookInfo(notebookGuid, false);
        }

        /**
         * Returns null for a null guid, for a guid with no personal notebook row and for a failed
         * query. canModifyNotebookSharePermissions reads that null as "not a personal notebook".
         */
        @Override
        public NotebookMetaInfo getNotebookMetaInfo(String notebookGuid) {
            if (notebookGuid == null) {
                return null;
            }
            NotebookMetaInfo meta = null;
            Cursor cursor = null;
            try {

                cursor = mAccount.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI,
                        new String[]{
                                "rowid",
                                "name",
                                "dirty",
                        },
                        "guid=?",
                        new String[]{notebookGuid}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        meta = new NotebookMetaInfo();
                        meta.mRowId = cursor.getInt(0);
                        meta.mNotebookName = cursor.getString(1);
                        meta.mNotebookGuid = notebookGuid;
                        meta.mIsDirty = cursor.getInt(2) == 0 ? false : true;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Exception while getting notebook dirty", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return meta;
        }

        /**
         * Linked names come from remote_notebooks.share_name and personal names from
         * notebooks.name; both are matched on the row's own guid. Returns null for a null guid or
         * a missing row.
         */
        @Override
        public String getNotebookName(@Nullable String notebookGuid, boolean isLinked) {
            if (notebookGuid == null) {
                return null;
            }
            ENQueryBuilder.ENDB endb = ENQueryBuilder.db();

            if (isLinked) {
                endb.source("remote_notebooks")
                        .projection("share_name")
                        .select("guid", notebookGuid);
            } else {
                endb.source("notebooks")
                        .projection("name")
                        .select("guid", notebookGuid);
            }
            return endb.fetch(mAccount)
                    .toValue(Converter.STRING)
                    .orNull();
        }

        /**
         * Starts from the read-only restriction set. It keeps that set for an empty guid, and also
         * when PermissionsHelper's blocking fetch throws, so callers never get null and an error
         * leaves the notebook read-only.
         */
        @Override
        @NonNull
        public NotebookRestrictions getNotebookRestriction(String notebookGuid) {
            NotebookRestrictions restriction = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();

            if (TextUtils.isEmpty(notebookGuid)) {
                return restriction;
            }


            try {
                restriction = PermissionsHelper.getNotebookRestrictions(mAccount, notebookGuid).blockingGet();
            } catch (Exception e) {
                LOGGER.error("Exception while getting notebook permissions", e);
            }
            return restriction;

        }

        /**
         * Cache key for share-recipient counts; the guid is appended as it is, so abc gives
         * notebook_shares_abc.
         */
        @NonNull
        public String getNotebookShareCacheName(String notebookGuid) {
            return "notebook_shares_" + notebookGuid;
        }

        /**
         * Builds one Contact per shared_nb row joined to user_info. The display name falls back to
         * the email when name is null. A user_id of -1 marks an email-only recipient, whose type
         * is EMAIL and whose id is the address. Other rows get the user-id contact type, the id as
         * a string and a profile photo URL. Unlike getNumberOfSharedNotebooks, the account's own
         * user is not excluded. Returns an empty list when nothing matches or the query fails.
         */
        @Override
        @NonNull
        public List<Contact> getNotebookShareContacts(final String notebookGuid) {
            Cursor c = null;
            try {
                c = mAccount.getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT user_info.user_id, user_info.name, user_info.email, shared_nb.user_row_id, shared_nb.notebook_guid FROM user_info, shared_nb WHERE user_info.rowid = shared_nb.user_row_id AND shared_nb.notebook_guid=?",
                        new String[]{notebookGuid});
                if (c != null && c.moveToFirst()) {
                    final List<Contact> shareRecipients = new ArrayList<>(c.getCount());
                    do {
                        Contact suggestion = new Contact();

                        int userId = c.getInt(0);
                        final String name = c.getString(1);
                        final String email = c.getString(2);
                        if (name != null) {
                            suggestion.setName(name);
                        } else {
                            suggestion.setName(email);
                        }
                        if (userId == -1) {
                            suggestion.setType(ContactType.EMAIL);
                            suggestion.setId(email);
                        } else {
                            suggestion.setType(ContactType.EVERNOTE);
                            suggestion.setId(String.valueOf(userId));
                            suggestion.setPhotoUrl(UserProfileClient.getInstance().getPhotoUrl(mAccount, userId));
                        }
                        shareRecipients.add(suggestion);
                    } while (c.moveToNext());

                    return shareRecipients;
                }
            } catch (Exception ex) {
                LOGGER.error("Error retrieving shared notebook recipients", ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return Collections.emptyList();
        }

        @Override
        public NotebookSharedStatus getNotebookSharedStatus(String notebookGuid) {
            if (notebookGuid == null) {
                return NotebookSharedStatus.NONE;
            }
            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI,
                        new String[]{"published", "shared_notebook_ids"},
                        "guid=?",
                        new String[]{notebookGuid}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The published flag is checked first, so a notebook that is both
                        // published and shared reports WORLD.
                        if (cursor.getInt(0) > 0) {
                            return NotebookSharedStatus.WORLD;
                        } else if (!TextUtils.isEmpty(cursor.getString(1))) {
                            return NotebookSharedStatus.SHARED;
                        } else {
                            return NotebookSharedStatus.PRIVATE;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Exception while querying for notebook shared status", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return NotebookSharedStatus.NONE;
        }

        /**
         * Returns recipient user ids ordered by upper-cased name under LOCALIZED collation. A null
         * guid or any failure gives an empty list.
         */
        @Override
        @NonNull
        public List<Integer> getNotebookSharedUsers(String notebookGuid) {
            if (notebookGuid == null) {
                return Collections.emptyList();
            }
            Cursor notebookUserIdCursor;
            try {
                notebookUserIdCursor = getWriteableDatabase()
                        .rawQuery(
                                "SELECT user_id FROM shared_nb INNER JOIN user_info ON shared_nb.user_row_id=user_info.rowid WHERE shared_nb.notebook_guid = ?  ORDER BY UPPER (name) COLLATE LOCALIZED ASC",
                                new String[]{notebookGuid});

                return new Fetcher(notebookUserIdCursor)
                        .toList(Converter.INT);
            } catch (Throwable t) {
                LOGGER.error("getNotebookSharedUsers()", t);
                return Collections.emptyList();
            }
        }

        @Override
        public long getNotebookSize(String notebookGuid, boolean queryShared) {
            return mNotebookQueryHelper.getNotebookSize(notebookGuid, queryShared);
        }

        /**
         * Counts recipients across three sets, each of which removes its own duplicates: resolved
         * user ids, unresolved identity ids and emails. Example: invitations to user 5, to
         * identity 9 that resolves to user 5, and to a@x, plus a membership of user 5, give {5},
         * {} and {a@x}, so the result is 2.
         */
        @Override
        public int getNumberOfNotebookShareRecipients(String notebookGuid, boolean isSharedNb) {
            HashSet<Integer> shareRecipientIds = new HashSet<Integer>();
            HashSet<Long> shareIdentityIds = new HashSet<Long>();
            HashSet<String> shareEmails = new HashSet<String>();
            populateNotebookShareRecipientIds(notebookGuid, isSharedNb, shareRecipientIds, shareIdentityIds,
                    shareEmails);
            return shareRecipientIds.size() + shareIdentityIds.size() + shareEmails.size();
        }

        /**
         * Counts the shared_nb rows of this one notebook whose user is not the account's own user.
         * A null guid or a failed query gives 0.
         */
        @Override
        public int getNumberOfSharedNotebooks(String notebookGuid) {
            if (notebookGuid == null) {
                return 0;
            }
            Cursor cursor = null;
            try {
                cursor = getWriteableDatabase().rawQuery(
                        "SELECT  count(*) FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE snt.notebook_guid=? AND uit.user_id!=?",
                        new String[]{notebookGuid,
                                Integer.toString(mAccount.info().getUserId())});
                int sharedCount = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    sharedCount = cursor.getInt(0);
                }
                return sharedCount;
            } catch (Exception ex) {
                LOGGER.debug("Failed to get notebook share count", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return 0;
        }

        @Override
        public int getOfflineCount(boolean countBusiness) {
            return mNotebookQueryHelper.getOfflineCount(countBusiness);
        }

        /**
         * Adds remote notebooks in SyncMode.ALL to personal notebooks whose offline flag is 1; 2
         * remote and 3 personal give 5. count(*) normally returns a row, so the -1 fallbacks only
         * matter when no value comes back.
         */
        @Override
        public int getOfflineNotebookCount() {
            int remoteCount = ENQueryBuilder.db("remote_notebooks")
                    .projection("count(*)")
                    .select("sync_mode", Integer.toString(SyncMode.ALL.getValue()))
                    .fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(-1);

            int personalCount = ENQueryBuilder.db("notebooks")
                    .projection("count(*)")
                    .select("offline", Integer.toString(1))
                    .fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(-1);

            return remoteCount + personalCount;
        }

        /**
         * With isBusiness false, streams the guids of personal notebooks whose offline flag is 1.
         * With isBusiness true, streams linked notebooks in SyncMode.ALL, narrowed by account type
         * as described below. Errors are logged and end the stream empty, and subscription happens
         * on the io scheduler.
         */
        @Override
        public Observable<String> getOfflineNotebookGuids(boolean isBusiness, boolean isBusinessAccount) {
            Observable<String> offlineNotebookGuids;
            if (isBusiness) {
                ENQueryBuilder.QH queryBuilder = ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                        .projection("guid");


                Selection offlineSel = Sel.filter("sync_mode", String.valueOf(SyncMode.ALL.getValue()));

                // Business accounts filter by the account's business id only when the account is a
                // legacy business account; otherwise every offline linked notebook qualifies.
                if (isBusinessAccount) {
                    queryBuilder.select(mAccount.info().isUserLegacyBusinessAccount() ? Sel.and(offlineSel, Sel.filter("business_id", String.valueOf(mAccount.info().getBusinessId()))) : offlineSel);
                } else {
                    // Non-business accounts exclude rows that carry the account's business id. The
                    // IS NULL test is needed because in SQL "business_id != x" is not true when
                    // business_id is NULL, and without it notebooks with no business id would drop
                    // out.
                    queryBuilder.selection(offlineSel.sql() + " AND  (business_id IS NULL OR business_id != "
                            + String.valueOf(mAccount.info().getBusinessId()) + ")")
                            .selectionArgs(offlineSel.params());
                }

                offlineNotebookGuids = queryBuilder.fetchStream(mAccount, Converter.STRING);
            } else {
                offlineNotebookGuids = ENQueryBuilder.qh(EvernoteContract.Notebooks.CONTENT_URI)
                        .projection("guid")
                        .select("offline", "1")
                        .fetchStream(mAccount, Converter.STRING);
            }
            return offlineNotebookGuids
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LOGGER.error("Failed to get offline notebook guids", throwable);
                        }
                    })
                    .onErrorResumeNext(Observable.<String>empty())
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Returns the fraction of a notebook's active notes and their resources that are available
         * locally. A note counts if it is cached or dirty; a resource counts if it is cached.
         * Example: 4 active notes with 6 resources give max 10; with 3 notes and 4 resources
         * cached the result is 7/10 = 0.7. If the first query fails, both values stay 1.0 and so
         * does the result.
         */
        @Override
        public float getOfflineProgress(String notebookGuid, boolean isLinked) {

            float progress = 1.0f;
            float max = 1.0f;

            try {
                if (!isLinked) {
                    max = ENQueryBuilder.db("notes")
                            .projection("count(*)")
                            .selection("notebook_guid=? AND is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(1);

                    max += ENQueryBuilder.db("resources JOIN notes ON resources.note_guid=notes.guid")
                            .projection("count(*)")
                            .selection("notes.notebook_guid=? AND notes.is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(0);
                    // Guards the division at the end. A notebook with no active notes and no
                    // resources would otherwise give 0/0, which is NaN.
                    if (max == 0) return 1.0f;

                    progress = ENQueryBuilder.db("notes")
                            .projection("count(*)")
                            .selection("notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(1);

                    progress += ENQueryBuilder.db("resources JOIN notes ON resources.note_guid=notes.guid")
                            .projection("count(*)")
                            .selection("notes.notebook_guid=? AND notes.is_active=? AND resources.cached=?")
                            .selectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(0);

                } else {
                    // Same computation on linked_notes and linked_resources, with notes matched on
                    // linked_notebook_guid.
                    max = ENQueryBuilder.db("linked_notes")
                            .projection("count(*)")
                            .selection("linked_notebook_guid=? AND is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(1);

                    max += ENQueryBuilder.db("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .projection("count(*)")
                            .selection("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(0);
                    if (max == 0) return 1.0f;

                    progress = ENQueryBuilder.db("linked_notes")
                            .projection("count(*)")
                            .selection("linked_notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .selectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(1);

                    progress += ENQueryBuilder.db("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .projection("count(*)")
                            .selection("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=? AND linked_resources.cached=?")
                            .selectionArgs(notebookGuid, String.valueOf(1), String.valueOf(1))
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(0);
                }
            } catch (Exception e) {
                LOGGER.error(e);
            }

            return progress / max;
        }

        /**
         * Maps a linked notebook's own guid to the notebook_guid it points at, or null when no row
         * exists. Query exceptions propagate to the caller; only failures while closing the cursor
         * are swallowed.
         */
        @Override
        public String getOriginalNotebookGuid(String linkedNbguid) {
            Cursor cr = null;
            try {
                cr = mAccount.getQueryHelper().query(
                        EvernoteContract.LinkedNotebooks.CONTENT_URI,
                        new String[]{"notebook_guid"},
                        "guid = ?",
                        new String[]{linkedNbguid}, null);
                if (cr != null && cr.moveToFirst()) {
                    return cr.getString(0);
                }
            } finally {
                if (cr != null) {
                    try {
                        cr.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        /**
         * Counts non-deleted personal notebooks whose shared_notebook_ids is not null. An empty
         * string counts here, whereas getNotebookSharedStatus treats an empty value as not shared.
         * -1 means the query failed, which keeps it apart from 0 owned shares.
         */
        @Override
        public int getOwnedSharedNotebookCount() {
            int ownedShares = 0;
            try {
                ownedShares = (int) DatabaseUtils.queryNumEntries(getWriteableDatabase(),
                        "notebooks", "deleted = ? AND shared_notebook_ids IS NOT NULL",
                        new String[]{String.valueOf(0)});
            } catch (Exception e) {
                LOGGER.error("Failed to get owned shared notebook count via sql call");
                ownedShares = -1;
            }

            return ownedShares;
        }

        /**
         * Counts personal notebooks that are neither deleted nor the cooperation space. Returns -1
         * when no value comes back or any exception is thrown.
         */
        @Override
        public int getPersonalNotebookCount() {
            try {
                return ENQueryBuilder.db("notebooks")
                        .projection("count(*)")
                        .select(Sel.and(
                                Sel.filter("deleted", Integer.toString(0)),
                                Sel.filter("is_cooperation_space", Integer.toString(0))))
                        .fetch(mAccount)
                        .toValue(Converter.INT)
                        .orElse(-1);
            } catch (Exception ex) {
                // Swallow exception.
                return -1;
            }

        }

        @Override
        public ItemInfo getPersonalNotebookItem(Cursor notebookCursor, ItemInfo info, boolean queryShared) {
            return mNotebookQueryHelper.getPersonalNotebookItem(notebookCursor, info, queryShared);
        }

        /**
         * The only method here declared synchronized. It locks this instance, so concurrent
         * personal-notebook list queries run one at a time.
         */
        @Override
        public synchronized QueryResult getPersonalNotebooks(int queryType, boolean queryCount, boolean alsoShowEmpty, boolean alsoQueryShared) throws Exception {
            return mNotebookQueryHelper.getPersonalNotebooks(queryType, queryCount, alsoShowEmpty, alsoQueryShared);
        }

        @Override
        public int getPersonalNotebooksCount(boolean includeShared) throws Exception {
            return mNotebookQueryHelper.getPersonalNotebooksCount(includeShared);
        }

        @Override
        public Map<Integer, Viewer> getRecentNoteEditors(Context context, String notebookGuid, boolean linkedNotebook) {
            return mNotebookQueryHelper.getRecentNoteEditors(context, notebookGuid, linkedNotebook);
        }

        @Override
        public int getReminderSubscriptionCount(boolean isLinked) {
            return mNotebookQueryHelper.getReminderSubscriptionCount(isLinked);
        }

        /**
         * Deferred lookup by the remote row's own guid. The query runs on whatever thread
         * subscribes. Maybe.fromCallable completes empty when orNull gives null.
         */
        @Override
        public Maybe<RemoteNotebook> getRemoteNotebook(final String notebookGuid) {
            return Maybe.fromCallable(new Callable<RemoteNotebook>() {
                @Override
                public RemoteNotebook call() throws Exception {
                    return ENQueryBuilder.db("remote_notebooks")
                            .selection("guid=?")
                            .selectionArgs(notebookGuid)
                            .fetch(mAccount)
                            .toValue(RemoteNotebook.CONVERTER)
                            .orNull();
                }
            });
        }

        /**
         * Returns the guid of the remote notebook whose notebook_guid matches the given guid.
         *
         * @param notebookGuid the original notebook guid
         * @return the remote notebook guid, or null if none is found or the query fails
         */
        @Override
        public String getRemoteNotebookGuid(String notebookGuid) {
            try {
                return ENQueryBuilder.db("remote_notebooks")
                        .projection("guid")
                        .select("notebook_guid", notebookGuid)
                        .fetch(mAccount)
                        .toValue(Converter.STRING)
                        .orNull();
            } catch (Exception e) {
                LOGGER.error("Failed to get getLinkedNotebookGuid", e);
                return null;
            }
        }

        /**
         * Keyed on notebook_guid, the original notebook's guid, rather than the remote row's guid
         * used by getRemoteNotebook. firstElement keeps only the first matching row.
         */
        @Override
        public Maybe<RemoteNotebook> getRemoteNotebookWithOriginalGuid(final String notebookGuid) {
            return ENQueryBuilder.db("remote_notebooks")
                    .selection("notebook_guid=?")
                    .selectionArgs(notebookGuid)
                    .fetchStream(mAccount, RemoteNotebook.CONVERTER)
                    .firstElement();
        }

        /**
         * Deferred read of remote_source for a remote row's own guid. Completes empty when there
         * is no row or no value.
         */
        @Override
        public Maybe<Integer> getRemoteSource(String remoteNotebookGuid) {
            return Maybe.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return ENQueryBuilder.db("remote_notebooks")
                            .projection("remote_source")
                            .select("guid", remoteNotebookGuid)
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orNull();
                }
            });
        }

        /**
         * Returns null when no remote row has this guid or when anything fails, including the
         * blocking restrictions fetch, because the catch takes any Throwable. Otherwise it fills
         * the business flag by the SelectedLinkedNotebookInfo rule and the restrictions from
         * PermissionsHelper.
         */
        @Override
        public SelectedLinkedNotebookInfo getSelectiveLinkedNotebookInfo(String linkedNotebookGuid) {
            Cursor cursor = null;
            try {
                if ((cursor = getWriteableDatabase().query("remote_notebooks",
                        new String[]{"business_id"},
                        "guid=?", new String[]{linkedNotebookGuid},
                        null, null, null)) != null
                        && cursor.moveToFirst()) {
                    SelectedLinkedNotebookInfo linkedNotebookInfo = new SelectedLinkedNotebookInfo();

                    int businessId = cursor.getInt(0);
                    if (businessId != 0 && businessId == (mAccount.info().getBusinessId())) {
                        linkedNotebookInfo.mBusinessNotebook = true;
                    }

                    linkedNotebookInfo.mNotebookRestrictions = PermissionsHelper.getNotebookRestrictions(mAccount, linkedNotebookGuid).blockingGet();

                    return linkedNotebookInfo;
                }
            } catch (Throwable ex) {
                LOGGER.error(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public long getSize(String notebookGuid) {
            // Reads the size of a personal notebook, or -1L when missing. updateSize uses the same
            // -1 to detect a missing row.
            return ENQueryBuilder.qh(EvernoteContract.Notebooks.CONTENT_URI)
                    .projection("size")
                    .select("guid", notebookGuid)
                    .fetch(mAccount)
                    .toValue(Converter.LONG)
                    .orElse(-1L);
        }

        @Override
        public Observable<String> getStackName(String notebookGuid, boolean isLinkedNotebook) {
            // Reads the stack of a remote notebook or a personal notebook, both matched on the
            // row's own guid. The selection is set inside each branch and the shared argument is
            // bound once after the branch.
            ENQueryBuilder.ENDB endb = ENQueryBuilder.db();
            if (isLinkedNotebook) {
                endb.source("remote_notebooks")
                        .projection("stack")
                        .selection("guid=?");
            } else {
                endb.source("notebooks")
                        .projection("stack")
                        .selection("guid=?");
            }
            endb.selectionArgs(notebookGuid);

            return endb.fetchStream(mAccount, Converter.STRING);
        }

        @Override
        @NonNull
        public QueryResult getStackNotebooks(int queryType, String stackName, String source) throws Exception {
            return mNotebookQueryHelper.getStackNotebooks(queryType, stackName, source);
        }

        /**
         * Raw sync_mode integer of a LinkedNotebooks row, absent when no row exists.
         * isNotYetSynced, isRevoked and isNotebookOffline each read it differently.
         */
        @Override
        public Optional<Integer> getSyncMode(String notebookGuid) {
            return ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .projection("sync_mode")
                    .select("guid", notebookGuid)
                    .fetch(mAccount)
                    .toValue(Converter.INT);
        }

        /**
         * Counts linked notebooks whose notebook_guid has no workspaces_to_notebook entry. The
         * correlated subquery refers to remote_notebooks.notebook_guid, so it relies on that table
         * being the one this URI queries. Returns -1 when no value comes back.
         */
        @Override
        public int getTotalOutOfSpacesLinkedNotebookCount() {
            return ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .projection("count(*)")
                    .selection("NOT EXISTS (SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid = remote_notebooks.notebook_guid ) ")
                    .fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(-1);
        }

        /**
         * Decodes the stored permissions integer of the remote row directly through
         * LinkedNotebookRestrictionsUtil instead of going through PermissionsHelper as
         * getNotebookRestriction does. Read-only is the fallback for an empty guid, a missing row
         * or an error.
         */
        @Override
        @NonNull
        public NotebookRestrictions getUnalteredNotebookRestriction(String linkedNbGuid) {
            NotebookRestrictions restriction = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();

            if (TextUtils.isEmpty(linkedNbGuid)) {
                return restriction;
            }

            Cursor cursor = null;
            try {
                cursor = mAccount.getDatabaseHelper().getWritableDatabase().query(
                        "remote_notebooks",
                        new String[]{"permissions"},
                        "guid=?",
                        new String[]{linkedNbGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    restriction = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(cursor.getInt(0));
                }

            } catch (Exception e) {
                LOGGER.error("Exception while getting notebook permissions", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return restriction;
        }

        @Override
        public int getUpdateCount(@NonNull String notebookGuid) {
            // linked_update_count of the remote row for an original notebook guid, or -1 when
            // there is none.
            return ENQueryBuilder.db("remote_notebooks")
                    .projection("linked_update_count")
                    .selection("notebook_guid=?")
                    .selectionArgs(notebookGuid)
                    .fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(-1);
        }

        @Override
        public int getUsn(String notebookGuid, boolean isLinkedNotebook) {
            // usn of a remote row or personal row, matched on the row's own guid, or -1 when
            // missing.
            ENQueryBuilder.ENDB endb = ENQueryBuilder.db();
            if (isLinkedNotebook) {
                endb.source("remote_notebooks")
                        .projection("usn")
                        .select("guid", notebookGuid);
            } else {
                endb.source("notebooks")
                        .projection("usn")
                        .select("guid", notebookGuid);
            }

            return endb.fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(-1);
        }

        /**
         * Builds a note-list intent with the same extras as getViewLinkedNotebookIntent, plus the
         * business and published flags, and attaches the account. As a side effect it writes the
         * current time in milliseconds into the remote row's nb_order.
         */
        @Override
        public Intent getViewBusinessNotebookIntent(String notebookGuid, String notebookName, int privileges, boolean isSharedWorld) {
            Intent result = new Intent();
            result.putExtra("NAME", notebookName);
            result.putExtra("KEY", notebookGuid);
            result.putExtra("FILTER_BY", 2);
            result.putExtra("LINKED_NB", notebookGuid);
            result.putExtra("LINKED_NB_RESTRICTIONS", privileges);
            result.putExtra("IS_BUSINESS_NB", true);
            result.putExtra("IS_BUSINESS_NB_PUBLISHED", isSharedWorld);
            Global.accountManager().putAccount(result, mAccount);

            result.setClass(Evernote.getEvernoteApplicationContext(), NavigationManager.NoteList.getActivityClass());
            setNotebookOrder(notebookGuid, true, System.currentTimeMillis());

            return result;
        }

        @Override
        public Intent getViewInactiveNoteListIntent(boolean isLinked) {
            // Picks one of two FILTER_BY values by isLinked. Unlike the notebook intents, it
            // attaches no account and writes no nb_order.
            return IntentHelper.forActivity(NavigationManager.NoteList.getActivityClass())
                    .withExtra("FILTER_BY", Integer.valueOf(isLinked ? 15 : 14))
                    .get();
        }

        /**
         * Builds a linked-notebook note-list intent and attaches the account. Like the business
         * variant, it writes the current time into the remote row's nb_order.
         */
        @Override
        public Intent getViewLinkedNotebookIntent(String guid, String notebookName, int privileges) {
            Intent result = new Intent();
            result.putExtra("NAME", notebookName);
            result.putExtra("KEY", guid);
            result.putExtra("FILTER_BY", 2);
            result.putExtra("LINKED_NB", guid);
            result.putExtra("LINKED_NB_RESTRICTIONS", privileges);
            Global.accountManager().putAccount(result, mAccount);

            result.setClass(Evernote.getEvernoteApplicationContext(), NavigationManager.NoteList.getActivityClass());
            setNotebookOrder(guid, true, System.currentTimeMillis());

            return result;
        }

        @Override
        @WorkerThread
        public Intent getViewNotebookIntent(String guid, boolean isLinked) throws Exception {

            // Enforced before the try block, so this RuntimeException is the only exception that
            // reaches the caller. Every later failure, including the revoked-access
            // SecurityException, is logged and becomes a null return.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("Cannot call from UI Thread");
            }

            try {
                Cursor cursor = null;
                boolean isPublished = false;
                String originalNbGuid = null;
                // A personal notebook wins: if the guid names a row in notebooks, the personal
                // intent is returned and the linked lookup never runs.
                try {
                    cursor = getWriteableDatabase().query(
                            "notebooks", new String[]{"name"},
                            "guid=?",
                            new String[]{guid}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        LOGGER.debug("found personal notebook matching: " + guid);
                        return getViewPersonalNotebookIntent(guid, cursor.getString(0));
                    } else {
                        LOGGER.debug("looks like note isn't personal");
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }

                // The linked lookup accepts either the original notebook guid or the linked row's
                // own guid. If several rows match, only the first is used.
                try {
                    cursor = mAccount.getQueryHelper().query(
                            EvernoteContract.LinkedNotebooks.CONTENT_URI,
                            new String[]{"share_name",
                                    "permissions",
                                    "business_id",
                                    "published_to_business",
                                    "sync_mode",
                                    "guid",
                                    "notebook_guid"},
                            "notebook_guid=? OR guid=?",
                            new String[]{guid, guid}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        if (cursor.getInt(4) == SyncMode.REVOKED.getValue()) {
                            throw new SecurityException("Access Revoked");
                        }
                        // If the notebook was opened as linked and its sync mode is still NONE,
                        // every row with this notebook_guid is moved to META and a sync is
                        // started.
                        if (isLinked && cursor.getInt(4) == SyncMode.NONE.getValue()) {
                            ContentValues values = new ContentValues();
                            values.put("sync_mode", SyncMode.META.getValue());
                            mAccount.getWriteHelper().update(
                                    EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                    values,
                                    "notebook_guid=?",
                                    new String[]{guid});

                            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "linked nb sync,getViewNotebookIntent");
                        }

                        int businessId = cursor.getInt(2);
                        int permissions = cursor.getInt(1);
                        String linkedNotebookGuid = cursor.getString(5);

                        Intent intent;
                        // A business id that belongs to the user selects the business intent,
                        // which also carries ORIGINAL_NOTEBOOK_GUID; every other linked notebook
                        // gets the plain linked intent. Both use the row's own guid (column 5),
                        // even when the caller passed the original notebook guid. isPublished is
                        // set only when published_to_business equals 1.
                        if (mAccount.info().isUserBusinessId(businessId)) {

                            if (cursor.getInt(3) == 1) {
                                isPublished = true;
                            }

                            LOGGER.debug("found business notebook matching: " + guid);
                            intent = getViewBusinessNotebookIntent(linkedNotebookGuid, cursor.getString(0), permissions, isPublished);

                            originalNbGuid = cursor.getString(6);
                            intent.putExtra("ORIGINAL_NOTEBOOK_GUID", originalNbGuid);

                            return intent;
                        } else {
                            LOGGER.debug("found linked notebook matching: " + guid);
                            return getViewLinkedNotebookIntent(linkedNotebookGuid, cursor.getString(0), permissions);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error getting shard for note", e);
            }
            return null;
        }

        /**
         * Builds a personal note-list intent and attaches the account. As a side effect it writes
         * the current time into the notebook row's nb_order.
         */
        @Override
        public Intent getViewPersonalNotebookIntent(String notebookGuid, String notebookName) {
            Intent result = new Intent();
            result.putExtra("NAME", notebookName);
            result.putExtra("KEY", notebookGuid);
            result.putExtra("FILTER_BY", 2);
            Global.accountManager().putAccount(result, mAccount);

            result.setClass(Evernote.getEvernoteApplicationContext(), NavigationManager.NoteList.getActivityClass());
            setNotebookOrder(notebookGuid, false, System.currentTimeMillis());

            return result;
        }

        /**
         * Uses the stack name as both NAME and KEY. It attaches no account and writes no nb_order.
         */
        @Override
        public Intent getViewStackIntent(String stackName, boolean isBusinessStack) {
            Intent result = new Intent();
            result.putExtra("NAME", stackName);
            result.putExtra("KEY", stackName);
            result.putExtra("FILTER_BY", 5);
            result.putExtra("IS_BUSINESS_STACK", isBusinessStack);

            result.setClass(Evernote.getEvernoteApplicationContext(), NavigationManager.NoteList.getActivityClass());

            return result;
        }


        /**
         * Opens the account database for writing. Many read-only raw queries here also go through
         * it, and the IOException it declares is one reason their callers catch Exception.
         */
        public final SQLiteDatabase getWriteableDatabase() throws IOException {
            return mAccount.getDatabaseHelper().getWritableDatabase();
        }

        /**
         * Always records the entry point and an accepted_upsell event. The dialog requestCode is
         * shown through the fragment, and paywall-enforced is tracked, only when the account has a
         * next service level to move to; otherwise an error goes to the logger the caller
         * supplied.
         */
        @Override
        public void handleOfflineNotebookUpsell(Activity activity, EvernoteFragment callingFragment, int requestCode, Logger logger, @Nullable String notebookAccessInfo) {
            ActionTracker.logEntryPoint(activity, "notebookViewOfflineNotebook", "action.tracker.upgrade_to_premium");
            GATracker.trackEvent(GATracker.getUpgradeCategory(mAccount.info()),
                    "accepted_upsell", "perm_offline_button_notebooks");

            if (mAccount.info().getNextServiceLevel() != null) {
                callingFragment.betterShowDialog(requestCode);
                Global.tracker().track("paywall-enforced", "paywall_type", "offline_notebooks");
            } else {
                logger.error("Offline notebooks upsell should not show for Premium users (ServiceLevel: "
                        + mAccount.info().getServiceLevel() + ")");
            }
        }

        /**
         * The cache may be keyed by either kind of guid, so both keys are cleared. For an original
         * guid N whose remote row has guid R, notebook_shares_R and then notebook_shares_N are
         * removed. When no remote row exists, only the argument's own key is removed.
         */
        @Override
        public void invalidateNotebookCache(String notebookOrLinkedNotebookGuid) {
            String remoteNotebookGuid = getRemoteNotebookGuid(notebookOrLinkedNotebookGuid);
            if (!TextUtils.isEmpty(remoteNotebookGuid)) {
                invalidateNotebookCacheInternal(remoteNotebookGuid);
            }

            invalidateNotebookCacheInternal(notebookOrLinkedNotebookGuid);
        }

        public final void invalidateNotebookCacheInternal(String remoteNotebookGuid) {
            String cacheKey = getNotebookShareCacheName(remoteNotebookGuid);
            synchronized (mNotebookUtilCache) {
                mNotebookUtilCache.remove(cacheKey);
            }
        }

        @Override
        public boolean isBusiness(String notebookGuid) {
            return getBusinessId(notebookGuid) > 0;
        }

        /**
         * Matches on the linked row's own guid together with the account's business id. A missing
         * row or an error gives false. isBusiness, by contrast, looks up by notebook_guid and
         * accepts any positive business id.
         */
        @Override
        public boolean isBusinessNotebook(String guid) {
            if (TextUtils.isEmpty(guid)) {
                return false;
            }

            boolean isBusiness = false;
            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(
                        EvernoteContract.LinkedNotebooks.CONTENT_URI,
                        null,
                        "guid=? AND business_id=?",
                        new String[]{guid, String.valueOf(mAccount.info().getBusinessId())}, null);

                if (cursor.getCount() > 0) {
                    isBusiness = true;
                }
            } catch (Exception e) {
                LOGGER.error("Exception while querying for isBusinessNotebook", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isBusiness;
        }

        /**
         * True only for linked rows whose sync mode is NONE or NEVER. A guid with no linked row
         * gives false.
         */
        @Override
        public boolean isNotYetSynced(String guid) {
            Optional<Integer> syncMode = getSyncMode(guid);
            return syncMode.isPresent() && (syncMode.get() == SyncMode.NONE.getValue() || syncMode.get() == SyncMode.NEVER.getValue());
        }

        /**
         * Reads dirty from the remote or personal row by the row's own guid. Any non-zero value
         * means dirty, and a missing row counts as clean.
         */
        @Override
        public boolean isNotebookDirty(String notebookGuid, boolean isLinkedNotebook) {
            ENQueryBuilder.ENDB endb = ENQueryBuilder.db();
            if (isLinkedNotebook) {
                endb.source("remote_notebooks")
                        .projection("dirty")
                        .selection("guid=?");
            } else {
                endb.source("notebooks")
                        .projection("dirty")
                        .selection("guid=?");
            }
            endb.selectionArgs(notebookGuid);

            return endb.fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(0) != 0;
        }

        /**
         * True when the notebook_guid lookup for this remote guid returns a value.
         */
        @Override
        public boolean isNotebookInfoAvailable(String notebookGuid) {
            return ENQueryBuilder.db("remote_notebooks")
                    .projection("notebook_guid")
                    .select("guid", notebookGuid)
                    .fetch(mAccount)
                    .toValue(Converter.STRING)
                    .isPresent();
        }

        /**
         * A linked notebook is offline when its sync mode is ALL. A personal notebook is offline
         * when its offline column is non-zero. Missing rows and query errors give false.
         */
        @Override
        public boolean isNotebookOffline(String notebookGuid, boolean linked) {
            if (linked) {
                Optional<Integer> value = getSyncMode(notebookGuid);
                return value.isPresent() && value.get() == SyncMode.ALL.getValue();
            } else {
                Cursor cursor = null;
                boolean isOffline = false;
                try {
                    cursor = mAccount.getQueryHelper().query(
                            EvernoteContract.Notebooks.CONTENT_URI,
                            new String[]{"offline"},
                            "guid=?",
                            new String[]{notebookGuid}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        isOffline = cursor.getInt(0) == 0 ? false : true;
                    }
                } catch (Exception e) {
                    LOGGER.error("isNotebookOffline(): Exception while querying for notebook name", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return isOffline;
            }
        }

        /**
         * Reads published_to_business from remote_notebooks only, and only the value 1 counts. An
         * empty guid, a missing row or a failure gives false.
         */
        @Override
        public boolean isNotebookPublished(String notebookGuid) {
            if (TextUtils.isEmpty(notebookGuid)) {
                return false;
            }
            boolean isPublished = false;
            try {
                Cursor cursor = getWriteableDatabase()
                        .query("remote_notebooks", new String[]{"published_to_business"},
                                "guid=?",
                                new String[]{notebookGuid}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                            isPublished = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("Failed to get isNotebookPublished", ex);
            }

            return isPublished;
        }

        /**
         * Throws GuidNotFoundException when no remote row has the guid. The catch rethrows that
         * exception type and turns every other failure into false, so writability is answered only
         * for linked notebooks, using PermissionsHelper and LinkedNotebookRestrictionsUtil.
         */
        @Override
        public boolean isNotebookWritable(String notebookGuid)
                throws GuidNotFoundException {

            boolean result = false;

            try {
                if (!mAccount.notebooks().linkedNotebookExists(notebookGuid)) {
                    throw new GuidNotFoundException("Notebook: " + notebookGuid);
                }
                NotebookRestrictions restrictions = PermissionsHelper.getNotebookRestrictions(mAccount, notebookGuid).blockingGet();
                result = LinkedNotebookRestrictionsUtil.isNotebookWritable(restrictions);
            } catch (Exception e) {
                LOGGER.error("Exception while checking if notebook is writable", e);
                if (e instanceof GuidNotFoundException) {
                    throw (GuidNotFoundException) e;
                }
            }
            return result;
        }

        /**
         * A missing linked row counts as revoked, because the absent Optional falls back to the
         * REVOKED value itself. An unknown guid therefore returns true, and a row in META returns
         * false.
         */
        @Override
        public boolean isRevoked(String guid) {
            Optional<Integer> accessState = getSyncMode(guid);
            return accessState.orElse(SyncMode.REVOKED.getValue()) == SyncMode.REVOKED.getValue();
        }

        @Override
        public boolean isShareNameDirty(String linkedNotebookGuid) {
            // Missing rows count as clean; isStackDirty below does the same with stack_dirty.
            Boolean isDirty = ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .projection("share_name_dirty")
                    .select("guid", linkedNotebookGuid)
                    .fetch(mAccount)
                    .toValue(Converter.BOOLEAN)
                    .orElse(Boolean.FALSE);
            return isDirty.booleanValue();
        }

        @Override
        public boolean isStackDirty(String linkedNotebookGuid) {
            Boolean isDirty = ENQueryBuilder.qh(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .projection("stack_dirty")
                    .select("guid", linkedNotebookGuid)
                    .fetch(mAccount)
                    .toValue(Converter.BOOLEAN)
                    .orElse(Boolean.FALSE);
            return isDirty.booleanValue();
        }

        /**
         * first(false) emits false when no remote row matches the original notebook guid.
         */
        @Override
        public Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid) {
            return ENQueryBuilder.db("remote_notebooks")
                    .projection("workspace_association_dirty")
                    .selection("notebook_guid=?")
                    .selectionArgs(notebookGuid)
                    .fetchStream(mAccount, Converter.BOOLEAN)
                    .first(false);
        }

        /**
         * Personal notebooks return false at once. A linked guid is first mapped to its original
         * notebook guid, and then the workspace DAO is asked for a workspace backed by it. Any
         * emitted value maps to true and any error to false, and blockingGet waits for that answer
         * on the calling thread.
         */
        @Override
        public boolean isWorkspaceBackingNotebook(String notebookGuid, boolean isLinkedNotebook) {
            if (isLinkedNotebook) {
                notebookGuid = getOriginalNotebookGuid(notebookGuid);
                if (notebookGuid != null) {
                    return mAccount.workspaceDao().getWorkspaceForBackingNotebook(notebookGuid)
                            .map(new Function<String, Boolean>() {
                                @Override
                                public Boolean apply(String s) throws Exception {
                                    return true;
                                }
                            })
                            .onErrorReturn(new Function<Throwable, Boolean>() {
                                @Override
                                public Boolean apply(Throwable throwable) throws Exception {
                                    return false;
                                }
                            })
                            .blockingGet();
                }
            }

            return false;
        }

        /**
         * Checks existence by the remote row's own guid. notebookExists(guid, true) matches
         * notebook_guid instead.
         */
        @Override
        public boolean linkedNotebookExists(String linkedNotebookGuid) {
            return ENQueryBuilder.db("remote_notebooks")
                    .projection("guid")
                    .select("guid", linkedNotebookGuid)
                    .fetch(mAccount)
                    .count() > 0;
        }

        @Override
        public boolean linkedNotebookNameExists(final String notebookName,
                                                final boolean includeBusiness) {
            return linkedNotebookNameExists(notebookName, includeBusiness, false);
        }

        /**
         * Revoked rows are excluded, so a revoked notebook loads as null exactly like a missing
         * one. A null guid also gives null, and query exceptions propagate.
         */
        @Override
        public LinkedNotebook loadLinkedNotebook(String notebookGuid) {
            if (notebookGuid == null) {
                return null;
            }

            Cursor cursor = null;
            try {
                cursor = mAccount.getQueryHelper().query(
                        EvernoteContract.LinkedNotebooks.CONTENT_URI,
                        SyncService.LNB_PROJECTION,
                        "guid=? AND sync_mode!=?",
                        new String[]{notebookGuid,
                                String.valueOf(SyncMode.REVOKED.getValue())}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return SyncService.loadLinkedNotebook(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public LinkedNotebook loadLinkedNotebookFromNote(final String noteGuid) {
            // If the note has no linked notebook guid, loadLinkedNotebook's null check returns
            // null.
            return loadLinkedNotebook(mAccount.notes().getLinkedNotebookGuidForNote(noteGuid));
        }

        /**
         * Soft-deletes a personal notebook by setting deleted and dirty and clearing its stack,
         * then starts a sync when a row changed. If the notebook was the default, the default
         * moves to the non-deleted, non-cooperation-space notebook with the lowest usn; if none
         * remains, the default stays unchanged. Failures are logged, not thrown.
         */
        @Override
        public void markDeleted(String notebookGuid) {
            Cursor c = null;
            try {
                ContentValues nbValues = new ContentValues();
                nbValues.put("deleted", Boolean.TRUE);
                nbValues.put("dirty", Boolean.TRUE);
                nbValues.putNull("stack");

                int n = getWriteableDatabase().update(
                        "notebooks",
                        nbValues,
                        "guid=?",
                        new String[]{notebookGuid});

                String defaultGUID = mAccount.info().getDefaultPersonalNotebook();
                String order = "usn ASC";
                if (notebookGuid.equals(defaultGUID)) {
                    c = getWriteableDatabase().query("notebooks",
                            new String[]{"guid"},
                            "deleted= 0 AND guid != ? AND is_cooperation_space=?",
                            new String[]{notebookGuid, String.valueOf(0)}, null, null, order);

                    if (c != null && c.moveToFirst()) {
                        defaultGUID = c.getString(c.getColumnIndex("guid"));
                        mAccount.info().setDefaultNotebookGuid(defaultGUID);
                    }
                }

                if (n > 0) {
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "notebook set to deleted,"
                            + NotebookHelper.class.getName());
                } else {
                    LOGGER.error("Notebook selected to be deleted could not be found");
                }
            } catch (Throwable t) {
                LOGGER.error("Exception while setting notebook as deleted: " + t);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Sets dirty on the linked or personal row by guid and returns true only when at least one
         * row changed. Errors are logged and give false.
         */
        @Override
        public boolean markDirty(String guid, boolean linked) {
            try {
                ContentValues values = new ContentValues();
                if (linked) {
                    values.put("dirty", Boolean.TRUE);
                    return mAccount.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                            values, "guid=?", new String[]{guid}) > 0;
                } else {
                    values.put("dirty", Boolean.TRUE);
                    return mAccount.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI,
                            values, "guid=?", new String[]{guid}) > 0;
                }
            } catch (Exception e) {
                LOGGER.error("Failed to mark notebook dirty guid: " + guid, e);
            }

            return false;
        }

        /**
         * Turns a proposed notebook name that failed validation into a name that can be used and
         * that no other notebook has yet.
         *
         * @param proposed the proposed notebook name
         */
        @Override
        @NonNull
        public String morphToValidNotebookName(String proposed, NewNotebookResult.Error error,
                                               boolean isLinkedNotebook) {
            // Repairs the name according to the error. NAME_EMPTY becomes the localized untitled
            // name. NAME_INVALID is trimmed and each control, line or paragraph separator becomes
            // a space. NAME_LONG and NAME_EXISTS are left to the truncation and suffix steps
            // below. A null error returns the input untouched.
            final Context context = Evernote.getEvernoteApplicationContext();
            if (error != null) {
                switch (error) {
                    case NAME_EMPTY: {
                        proposed = context.getString(R.string.untitled_notebook);
                        break;
                    }
                    case NAME_INVALID: {
                        proposed = proposed.trim();
                        Matcher invalidChars = INVALID_NOTEBOOK_CHARS.matcher(proposed);
                        proposed = invalidChars.replaceAll(" ");
                        break;
                    }
                    case NAME_LONG:
                    case NAME_EXISTS: {
                        break;
                    }
                    default: {
                        LOGGER.error("invalid error or no new title created");
                        return proposed;
                    }
                }

                // Reserves room for a numeric suffix sized by the user's notebook maximum. If that
                // maximum is 250, the suffix "(250)" takes 5 characters, so the base is cut to 95
                // and base plus suffix still fits in 100.
                int maxNotebookNameChars = 100;
                String lengthSuffix = "(" + mAccount.info().getUserNotebookMax() + ")";
                maxNotebookNameChars -= lengthSuffix.length();

                if (proposed.length() > maxNotebookNameChars) {
                    proposed = proposed.substring(0, maxNotebookNameChars);
                }
                String baseTitle = proposed;
                String newTitle = baseTitle;
                int i = 1;
                // Appends (1), (2) and so on until doesNotebookNameExist, which also checks linked
                // names and ignores case, finds no clash. The suffix always goes on the base, so
                // Work becomes Work(1) and then Work(2), never Work(1)(2).
                while (doesNotebookNameExist(newTitle, true, isLinkedNotebook)) {
                    newTitle = baseTitle + "(" + i++ + ")";
                }
                return newTitle;
            }
            return proposed;
        }

        /**
         * Personal notebooks match on guid; linked ones match on notebook_guid, the original
         * notebook's guid. Only SQLiteDiskIOException is caught and treated as "not found"; other
         * exceptions propagate.
         */
        @Override
        public boolean notebookExists(String notebookGuid, boolean isLinkedNb) {
            ENQueryBuilder.ENDB endb = ENQueryBuilder.db();
            if (isLinkedNb) {
                endb.source("remote_notebooks")
                        .projection("guid")
                        .select("notebook_guid", notebookGuid);
            } else {
                endb.source("notebooks")
                        .projection("guid")
                        .select("guid", notebookGuid);
            }

            try {
                return endb.fetch(mAccount)
                        .count() > 0;
            } catch (SQLiteDiskIOException e) {
                LOGGER.error("Query failed", e);
                return false;
            }
        }

        @Override
        public boolean notebookNameExists(final String notebookName) {
            return notebookNameExists(notebookName, false);
        }

        /**
         * Emits the current progress, then recomputes it after each ContentDone or ResourceDone
         * sync event whose notebook or linked notebook guid matches. It completes right after
         * emitting a value of 1.0 or more. The first query runs on io; recomputations run on the
         * thread that delivers the event, and results arrive on the main thread. An empty guid
         * yields a single 1.0.
         */
        @Override
        public Observable<Float> observeOfflineProgress(final String notebookGuid, final boolean isLinked) {

            if (TextUtils.isEmpty(notebookGuid)) {
                LOGGER.error("notebookGuid is empty");
                return Observable.just(1.0f);
            }

            Observable<Float> initialProgress = Observable.fromCallable(new Callable<Float>() {
                @Override
                public Float call() throws Exception {
                    return getOfflineProgress(notebookGuid, isLinked);
                }
            }).subscribeOn(Schedulers.io());

            Observable<SyncEvent> contentDone = SyncService.observeSyncEvents(SyncEvent.ContentDone.class)
                    .filter(new Predicate<SyncEvent.ContentDone>() {
                        @Override
                        public boolean test(SyncEvent.ContentDone event) throws Exception {
                            return notebookGuid.equals(event.getNotebookGuid())
                                    || notebookGuid.equals(event.getLinkedNotebookGuid());
                        }
                    })
                    .cast(SyncEvent.class);

            Observable<SyncEvent> resourceDone = SyncService.observeSyncEvents(SyncEvent.ResourceDone.class)
                    .filter(new Predicate<SyncEvent.ResourceDone>() {
                        @Override
                        public boolean test(SyncEvent.ResourceDone event) throws Exception {
                            return notebookGuid.equals(event.getNotebookGuid())
                                    || notebookGuid.equals(event.getLinkedNotebookGuid());
                        }
                    })
                    .cast(SyncEvent.class);

            return Observable.merge(contentDone, resourceDone)
                    .map(new Function<SyncEvent, Float>() {
                        @Override
                        public Float apply(SyncEvent syncEvent) throws Exception {
                            return getOfflineProgress(notebookGuid, isLinked);
                        }
                    })
                    .startWith(initialProgress)
                    .takeUntil(new Predicate<Float>() {
                        @Override
                        public boolean test(Float progress) throws Exception {
                            return progress >= 1.0f;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public void populateNotebookShareRecipientIds(String notebookGuid, boolean linked, @NonNull HashSet<Integer> shareRecipientIds, @NonNull HashSet<Long> shareIdentityIds, @NonNull HashSet<String> sharedEmails) {
            // Adds to the three caller-owned sets and never clears them, so sets that already hold
            // values keep them. The guid is locked for editing and replaced by its current form
            // from getUpdatedGuid. The finally block unlocks the guid that was originally locked.
            boolean sharedToNoOne;
            final String lockedGuid = notebookGuid;
            try {
                NotebookManager.getInstance().lockEditing(notebookGuid);
                notebookGuid = NotebookManager.getInstance().getUpdatedGuid(mAccount, notebookGuid);
                if (linked) {
                    sharedToNoOne = false;
                } else {
                    sharedToNoOne = !ENQueryBuilder.db("notebooks")
                            .projection("shared_notebook_ids")
                            .select("guid", notebookGuid)
                            .fetch(mAccount)
                            .toValue(Converter.STRING)
                            .isPresent();
                }
                // A personal notebook with no shared_notebook_ids value returns here without
                // calling getNotebookShares. Linked notebooks always make the call.
                if (sharedToNoOne) {
                    LOGGER.debug("Notebook is not shared to anyone. Not calling #getNotebookShares");
                    return;
                }

                // The share connection is closed in finally whether or not getNotebookShares
                // succeeds. If it fails, the sets stay untouched.
                NotebookShareUtil nbShareUtil = null;
                ShareRelationships shareRelationships;
                try {
                    nbShareUtil = new NotebookShareUtil(Evernote.getEvernoteApplicationContext(),
                            mAccount, notebookGuid, linked);
                    LOGGER.debug("Notebook is shared. Calling #getNotebookShares to get recipients info");
                    shareRelationships = nbShareUtil.getNotebookShares();
                } catch (Exception ex) {
                    LOGGER.error("Failed to get notebook shares", ex);
                    return;
                } finally {
                    if (nbShareUtil != null) {
                        nbShareUtil.closeSyncConnection();
                    }
                }

                if (shareRelationships != null) {
                    List<InvitationShareRelationship> invitations = shareRelationships.getInvitations();
                    if (invitations != null) {
                        // Sorts invitations by identity type. User ids go to shareRecipientIds
                        // after narrowing from long to int. Emails go to sharedEmails. Identity
                        // ids are resolved to a user id when possible (a value above 0) and
                        // otherwise kept in shareIdentityIds. Any other identity type is ignored.
                        for (InvitationShareRelationship invitation : invitations) {
                            UserIdentity identity = invitation.getRecipientUserIdentity();
                            if (identity.getType() == UserIdentityType.EVERNOTE_USERID) {
                                shareRecipientIds.add((int) identity.getLongIdentifier());
                            } else if (identity.getType() == UserIdentityType.EMAIL) {
                                sharedEmails.add(identity.getStringIdentifier());
                            } else if (identity.getType() == UserIdentityType.IDENTITYID) {
                                long identityId = invitation.getRecipientUserIdentity().getLongIdentifier();
                                int userId = mAccount.identityUtil().resolveIdentityToUserId(identityId);
                                if (userId > 0) {
                                    shareRecipientIds.add(userId);
                                } else {
                                    shareIdentityIds.add(identityId);
                                }
                            }
                        }
                    }

                    List<MemberShareRelationship> memberships = shareRelationships.getMemberships();
                    if (memberships != null) {
                        for (MemberShareRelationship member : memberships) {
                            // Each membership adds its recipient user id; duplicates of invited
                            // users disappear through the set.
                            shareRecipientIds.add(member.getRecipientUserId());
                        }
                    }
                }
            } finally {
                try {
                    NotebookManager.getInstance().unlockEditing(lockedGuid);
                } catch (IOException e) {
                }
            }
        }

        /**
         * Rewrites note_count from a fresh count of active notes under the notebook's edit lock,
         * instead of adjusting the stored value. A negative count returns before locking. Write
         * failures are rethrown unchecked after finally has released the lock. Linked rows are
         * matched on notebook_guid.
         */
        @Override
        public void refreshNoteCount(String notebookGuid, boolean linkedNotebook) {
            int noteCount = countNotesInNotebook(notebookGuid, linkedNotebook);
            if (noteCount < 0) {
                LOGGER.debug("refreshNoteCount() countNotesInNotebook() failed");
                return;
            }

            try {
                NotebookManager.getInstance().lockEditing(notebookGuid);

                ContentValues nbValues = new ContentValues();

                if (!linkedNotebook) {
                    nbValues.put("note_count", noteCount);
                    mAccount.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, nbValues,
                            "guid=?", new String[]{notebookGuid});

                } else {
                    nbValues.put("note_count", noteCount);

                    mAccount.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, nbValues,
                            "notebook_guid=?",
                            new String[]{notebookGuid});
                }
            } catch (Throwable t) {
                throw new RuntimeException(t);
            } finally {
                try {
                    NotebookManager.getInstance().unlockEditing(notebookGuid);
                } catch (Exception ex1) {
                    LOGGER.error(ex1);
                }
            }
        }

        @Override
        public Completable replaceWorkspaceAssociationNotebookGuid(String notebookGuid, String newNotebookGuid) {
            // Moves every workspaces_to_notebook row from the old notebook guid to the new one.
            // ignoreElement drops the update's result and keeps only completion or error.
            return DBUpdater.beginWith(mAccount)
                    .table("workspaces_to_notebook")
                    .where("notebook_guid=?", notebookGuid)
                    .set("notebook_guid", newNotebookGuid)
                    .emitUpdate()
                    .ignoreElement();
        }

        @Override
        public Single setDefaultBusinessNotebook(String nbGuid) {
            // Saves the guid as the default business notebook in account info at call time, then
            // returns the update that marks that remote row dirty.
            mAccount.info().setDefaultBusinessNotebook(nbGuid);
            return DBUpdater.beginWith(mAccount)
                    .table("remote_notebooks")
                    .set("dirty", 1)
                    .where("guid=?", nbGuid)
                    .emitUpdate();
        }

        /**
         * Adjusts note_count by a delta under the edit lock: isIncremental adds
         * numberOfNotesToAdjustBy, otherwise it is subtracted, so a count of 7 with false and 1
         * becomes 6. A missing row is read as 0, and the update that follows then matches nothing.
         * An empty guid returns at once, and failures are rethrown unchecked.
         */
        @Override
        public void setNoteCount(String notebookGuid, boolean isLinkedNotebook, boolean isIncremental, int numberOfNotesToAdjustBy) {
            if (TextUtil.isEmpty(notebookGuid)) {
                return;
            }

            Cursor cursor = null;
            try {
                NotebookManager.getInstance().lockEditing(notebookGuid);

                ContentValues nbValues = new ContentValues();

                if (!isLinkedNotebook) {
                    int noteCount = 0;

                    try {
                        cursor = mAccount.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI,
                                new String[]{"note_count"},
                                "guid=?",
                                new String[]{notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            noteCount = cursor.getInt(0);
                        } else {
                            LOGGER.warn("setNoteCount()::Unable to find note count for PERSONAL notebook:" + notebookGuid);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    nbValues.put("note_count",
                            (isIncremental ? (noteCount + numberOfNotesToAdjustBy) : (noteCount - numberOfNotesToAdjustBy)));

                    mAccount.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, nbValues,
                            "guid=?",
                            new String[]{notebookGuid});
                } else {

                    int noteCount = 0;

                    try {
                        cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                new String[]{"note_count"},
                                "notebook_guid=?",
                                new String[]{notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            noteCount = cursor.getInt(0);
                        } else {
                            LOGGER.warn("setNoteCount()::Unable to find note count for LINKED notebook:" + notebookGuid);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    nbValues.put("note_count",
                            (isIncremental ? (noteCount + numberOfNotesToAdjustBy) : (noteCount - numberOfNotesToAdjustBy)));

                    mAccount.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, nbValues,
                            "notebook_guid=?",
                            new String[]{notebookGuid});
                }
            } catch (Throwable t) {
                throw new RuntimeException(t);
            } finally {
                try {
                    NotebookManager.getInstance().unlockEditing(notebookGuid);
                } catch (Exception ex1) {
                    LOGGER.error(ex1);
                }
            }
        }

        /**
         * Linked notebooks switch sync_mode between ALL and META; personal ones switch the offline
         * column. Turning offline off clears downloaded. Turning it on sets downloaded only when
         * getOfflineProgress already reaches 1.0, and otherwise leaves it alone. Then
         * NotebookUpdated is broadcast and a sync starts with a reason that names the direction.
         */
        @Override
        public void setNotebookOffline(String notebookGuid, boolean linked, boolean isOffline) {
            Context context = Evernote.getEvernoteApplicationContext();
            ContentValues values = new ContentValues();
            if (linked) {
                values.put("sync_mode", isOffline ? SyncMode.ALL.getValue() : SyncMode.META.getValue());
                if (!isOffline) {
                    values.put("downloaded", false);
                } else if (getOfflineProgress(notebookGuid, linked) >= 1.0f) {
                    values.put("downloaded", true);
                }
                mAccount.getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, values,
                        "guid=?", new String[]{notebookGuid});
            } else {
                values.put("offline", isOffline);
                if (!isOffline) {
                    values.put("downloaded", false);
                } else if (getOfflineProgress(notebookGuid, linked) >= 1.0f) {
                    values.put("downloaded", true);
                }
                mAccount.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, values,
                        "guid=?", new String[]{notebookGuid});
            }
            if (isOffline) {
                Global.tracker().track("notebook-downloaded",
                        "note-downloaded_type", "offline_notebook_set");
            }

            SyncService.sendSyncEvent(new SyncEvent.NotebookUpdated(mAccount), true);
            SyncService.startSync(context, null, isOffline ? "enable_offline_sync" : "disable_offline_sync");
        }

        /**
         * Writes nb_order to the personal or remote row by guid. Failures are only logged. The
         * view-intent builders pass the current time in milliseconds.
         */
        @Override
        public void setNotebookOrder(String notebookGuid, boolean linked, long order) {
            try {
                SQLiteDatabase db = getWriteableDatabase();
                ContentValues data = new ContentValues();
                if (!linked) {
                    data.put("nb_order", order);
                    db.update("notebooks", data, "guid=?",
                            new String[]{notebookGuid});
                } else {
                    data.put("nb_order", order);
                    db.update("remote_notebooks", data, "guid=?",
                            new String[]{notebookGuid});
                }
            } catch (Throwable t) {
                LOGGER.error(t);
            }
        }

        @Override
        public Completable setWorkspaceAssociationDirty(String notebookGuid, boolean dirty) {
            // Sets workspace_association_dirty on remote rows matched by original notebook guid,
            // reduced to a Completable.
            return DBUpdater.beginWith(mAccount)
                    .table("remote_notebooks")
                    .set("workspace_association_dirty", dirty)
                    .where("notebook_guid=?", notebookGuid)
                    .emitUpdate()
                    .ignoreElement();
        }

        /**
         * Business accounts check only stacks of notebooks carrying the account's business id.
         * Other accounts check remote notebooks whose business_id IS NOT the account's, which in
         * SQL also matches NULL, and then personal notebooks.
         */
        @Override
        public boolean stackNameExists(String stackName, boolean isBusinessAccount) {
            if (isBusinessAccount) {
                return ENQueryBuilder.db("remote_notebooks")
                        .selection("business_id=? AND stack=?")
                        .selectionArgs(String.valueOf(mAccount.info().getBusinessId()), stackName)
                        .fetch(mAccount)
                        .count() > 0;
            } else {
                boolean linkedStackExists = ENQueryBuilder.db("remote_notebooks")
                        .selection("business_id IS NOT ? AND stack=?")
                        .selectionArgs(String.valueOf(mAccount.info().getBusinessId()), stackName)
                        .fetch(mAccount)
                        .count() > 0;

                if (linkedStackExists) {
                    return linkedStackExists;
                } else {
                    return ENQueryBuilder.db("notebooks")
                            .select("stack", stackName)
                            .fetch(mAccount)
                            .count() > 0;
                }
            }
        }

        /**
         * Points local data at a new notebook guid: remote rows, linked notes, notebook shortcuts,
         * shortcuts keyed by linked_notebook_guid and workspace associations. It then records the
         * pair with usn 0 in guid_updates. It returns true, and rebuilds the shortcut cache, only
         * when at least one shortcut changed; for example, 1 notebook shortcut plus 2 linked
         * shortcuts gives true.
         */
        @Override
        public boolean swapGuids(String oldNotebookGuid, String newNotebookGuid) throws IOException {

            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("notebook_guid", newNotebookGuid);

            db.update("remote_notebooks", values, "notebook_guid=?", new String[]{oldNotebookGuid});

            values.clear();
            values.put("notebook_guid", newNotebookGuid);
            db.update("linked_notes", values, "notebook_guid=?",
                    new String[]{oldNotebookGuid});

            values.clear();
            values.put("identifier", newNotebookGuid);
            String where = "shortcut_type=? AND identifier=?";
            int nbShortcutCount = mAccount.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI, values,
                    where,
                    new String[]{ShortcutType.NOTEBOOK.getValue(), oldNotebookGuid});

            values.clear();
            values.put("linked_notebook_guid", newNotebookGuid);
            where = "linked_notebook_guid=?";
            int destroyShortcutCount = mAccount.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI, values,
                    where,
                    new String[]{oldNotebookGuid});
            nbShortcutCount += destroyShortcutCount;

            // Goes through mAccount.notebooks() rather than this object, and blockingAwait waits
            // for the workspace rewrite on the calling thread.
            mAccount.notebooks().replaceWorkspaceAssociationNotebookGuid(oldNotebookGuid, newNotebookGuid).blockingAwait();

            if (nbShortcutCount > 0) {
                LOGGER.debug("shortcuts modified due to business notebook...");
                mAccount.shortcuts().initShortcutsCache(true);
            }

            values.clear();
            values.put("new_guid", newNotebookGuid);
            values.put("old_guid", oldNotebookGuid);
            values.put("usn", 0);

            db.insert("guid_updates", null, values);

            return nbShortcutCount > 0;
        }

        /**
         * Turns an active-state change into a note count change of plus or minus 1: inactive to
         * active adds 1, active to inactive subtracts 1, and no change does nothing. isBiz is
         * passed as the linked flag, so business notes adjust the linked row.
         */
        @Override
        public void updateNoteCountFromNoteStateChange(String nbGuid, boolean isBiz, boolean oldIsActive, boolean newIsActive) {
            if (nbGuid == null) {
                return;
            }
            // Modify the note count for the given notebook.
            if (!oldIsActive && newIsActive) {
                setNoteCount(nbGuid, isBiz, true, 1);
            } else if (oldIsActive && !newIsActive) {
                setNoteCount(nbGuid, isBiz, false, 1);
            }
        }

        /**
         * Adds sizeadded, which may be negative, to a personal notebook's size under the edit
         * lock; 1000 plus 250 is stored as 1250. Returns the number of rows updated. A missing row
         * (size -1) is logged and returns 0 without writing, and the finally still releases the
         * lock. An empty guid returns 0 before locking.
         */
        @Override
        public int updateSize(String notebookGuid, long sizeadded) {
            if (TextUtil.isEmpty(notebookGuid))
                return 0;
            try {
                NotebookManager.getInstance().lockEditing(notebookGuid);

                Uri persNbUri = EvernoteContract.Notebooks.CONTENT_URI;
                long size = ENQueryBuilder.qh(persNbUri)
                        .projection("size")
                        .select("guid", notebookGuid)
                        .fetch(mAccount)
                        .toValue(Converter.LONG)
                        .orElse(-1L);
                if (size == -1) {
                    LOGGER.error("Failed to fetch notebook size");
                    return 0;
                }
                ContentValues values = new ContentValues();
                values.put("size", size + sizeadded);
                return mAccount.getWriteHelper().update(
                        persNbUri, values, "guid=?",
                        new String[]{notebookGuid});
            } finally {
                try {
                    NotebookManager.getInstance().unlockEditing(notebookGuid);
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        }

        /**
         * Opens the database right away, so an open failure comes back as an errored Completable.
         * The work runs only on subscription, on the database's scheduler, inside one transaction.
         * An empty workspaceGuid deletes an existing association; otherwise the association is
         * updated or inserted. With markDirty, the remote row and its workspace flag are marked
         * before the commit.
         */
        @Override
        public Completable updateWorkspaceAssociation(final String originalNotebookGuid, final String workspaceGuid, final boolean markDirty) {
            try {
                final SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
                return Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        db.beginTransaction();
                        try {
                            boolean associationExist = ENQueryBuilder.db("workspaces_to_notebook")
                                    .selection("notebook_guid=?")
                                    .selectionArgs(originalNotebookGuid)
                                    .fetch(mAccount)
                                    .count() > 0;

                            // One updater carries both the where clause and the values, so it can
                            // serve delete, update or insert. Setting notebook_guid to its own
                            // value supplies that column for an insert.
                            DBUpdater dbUpdater = DBUpdater.beginWith(mAccount)
                                    .table("workspaces_to_notebook")
                                    .where("notebook_guid=?", originalNotebookGuid)
                                    .set("notebook_guid", originalNotebookGuid)
                                    .set("workspace_guid", workspaceGuid);

                            if (TextUtils.isEmpty(workspaceGuid)) {
                                // workspace guid is empty, delete this association
                                if (associationExist) {
                                    LOGGER.debug("workspaceGuid is empty for " + originalNotebookGuid + ", deleting association");
                                    dbUpdater.delete();
                                }
                            } else {
                                if (associationExist) {
                                    LOGGER.debug("updating workspace association of " + originalNotebookGuid + " to " + workspaceGuid);
                                    dbUpdater.update();
                                } else {
                                    LOGGER.debug("adding workspace association of " + originalNotebookGuid + " to " + workspaceGuid);
                                    dbUpdater.insert();
                                }
                            }
                            if (markDirty) {
                                markDirty(getRemoteNotebookGuid(originalNotebookGuid), true);
                                setWorkspaceAssociationDirty(originalNotebookGuid, true).blockingAwait();
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }).subscribeOn(EvernoteSchedulers.db(db));
            } catch (IOException e) {
                LOGGER.error("Failed to open database in updateWorkspaceAssociation", e);
                return Completable.error(e);
            }

        }

        /**
         * Private, so create is the only entry point. The query helper is built for the same
         * account.
         */
        private NotebookUtilImpl(@NonNull AppAccount account) {
            mAccount = account;
            mNotebookQueryHelper = new NotebookQueryHelper(account);
        }

        /**
         * For linked names, only remote_notebooks is checked, with includeBusiness true. For
         * personal names, the personal table is checked first. If nothing matched and checkLinked
         * is set, remote_notebooks is checked too, with includeBusiness false, so business
         * notebooks do not count.
         */
        @Override
        public boolean doesNotebookNameExist(String notebookName, boolean checkLinked, boolean isLinked, boolean allowOneMatch) {
            if (isLinked) {
                return linkedNotebookNameExists(notebookName, isLinked, allowOneMatch);
            }
            boolean result = notebookNameExists(notebookName, allowOneMatch);
            if (!result && checkLinked) {
                result = linkedNotebookNameExists(notebookName, isLinked, allowOneMatch);
            }
            return result;
        }

        @Override
        public QueryResult getBusinessNotebooks(int queryType, boolean queryCount, boolean alsoShowEmpty, boolean alsoShowShared) throws Exception {
            return mNotebookQueryHelper.getBusinessNotebooks(queryType, queryCount, alsoShowEmpty, alsoShowShared);
        }

        @Override
        public QueryResult getFilterBusinessNotebooks(String filterName, int queryType, boolean queryCount) throws Exception {
            return mNotebookQueryHelper.getFilterBusinessNotebooks(filterName, queryType, queryCount);
        }

        @Override
        public QueryResult getFilterNotebooks(String filterName, int queryType, boolean queryCount, boolean alsoQueryShared) throws Exception {
            return mNotebookQueryHelper.getFilterNotebooks(filterName, queryType, queryCount, alsoQueryShared);
        }

        /**
         * Reads one linked row, selected by notebook_guid when isLinkedNotebookNbInfo is true and
         * by its own guid otherwise. Unknown sync_mode and subscription values become NONE, and
         * the contact column is used in place of user_name when it is non-empty. A missing row or
         * any exception gives null.
         */
        @Override
        public LinkedNotebookInfo getNotebookInfo(String notebookGuid, boolean isLinkedNotebookNbInfo) {
            Cursor cursor = null;
            try {
                try {
                    String colName = isLinkedNotebookNbInfo ? "notebook_guid" : "guid";
                    cursor = mAccount.getQueryHelper().query(
                            EvernoteContract.LinkedNotebooks.CONTENT_URI, LinkedNotebookInfo.PROJECTION,
                            colName + "=?",
                            new String[]{notebookGuid}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        SyncMode syncMode = SyncMode.Companion.findByValue(cursor.getInt(LinkedNotebookInfo.SYNC_MODE));
                        if (syncMode == null) {
                            syncMode = SyncMode.NONE;
                        }

                        SubscriptionSettings subsSettings = SubscriptionSettings.Companion.findByValue(cursor.getInt(LinkedNotebookInfo.SUBSCRIPTION_SETTINGS));
                        if (subsSettings == null) {
                            subsSettings = SubscriptionSettings.NONE;
                        }

                        return new LinkedNotebookInfo(
                                cursor.getString(LinkedNotebookInfo.TITLE),
                                cursor.getString(LinkedNotebookInfo.GUID),
                                -1,
                                false,
                                TextUtils.isEmpty(cursor.getString(LinkedNotebookInfo.CONTACT)) ? cursor.getString(LinkedNotebookInfo.USER_NAME) : cursor.getString(LinkedNotebookInfo.CONTACT),
                                syncMode,
                                LinkedNotebookRestrictionsUtil.getNotebookRestrictions(cursor.getInt(LinkedNotebookInfo.PERMISSIONS)),
                                cursor.getInt(LinkedNotebookInfo.LINKED_UPDATE_COUNT),
                                cursor.getString(LinkedNotebookInfo.NOTEBOOK_GUID),
                                cursor.getInt(LinkedNotebookInfo.DIRTY) != 0,
                                cursor.getInt(LinkedNotebookInfo.BUSINESS_ID),
                                subsSettings,
                                cursor.getInt(LinkedNotebookInfo.ROW_ID),
                                cursor.getString(LinkedNotebookInfo.SHARD_ID),
                                cursor.getString(LinkedNotebookInfo.GLOBAL_ID)
                        );
                    }
                } catch (Exception e) {
                    LOGGER.error("Exception while getting notebook dirty", e);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public boolean linkedNotebookNameExists(String notebookName, boolean includeBusiness, boolean allowOneMatch) {
            return notebookNameExists(notebookName, allowOneMatch, true, includeBusiness);
        }

        @Override
        public boolean notebookNameExists(String notebookName, boolean allowOneMatch) {
            return notebookNameExists(notebookName, allowOneMatch, false, false);
        }

        /**
         * Remote rows are matched on notebook_guid and personal rows on guid. NotebookModelFactory
         * builds the model for the matching kind. Returns null when nothing matches.
         */
        @Override
        public NotebookModel getNotebook(String notebookGuid, final boolean isLinked) {
            return ENQueryBuilder
                    .db(isLinked ? "remote_notebooks" : "notebooks")
                    .select(isLinked ? "notebook_guid" : "guid", notebookGuid)
                    .fetch(mAccount)
                    .toValue(new Converter<NotebookModel>() {
                        @NonNull
                        @Override
                        public NotebookModel convert(@NonNull Cursor cursor) {
                            return NotebookModelFactory.INSTANCE.fromCursor(cursor, isLinked);
                        }
                    })
                    .orNull();
        }

        /**
         * Compares names without case by applying lower() to the column and toLowerCase to the
         * argument, so "work" matches a stored "Work". limit(2) is enough because only zero, one
         * or more matches need telling apart: with allowOneMatch the name counts as existing only
         * when at least two rows share it. Without includeBusiness, remote matches are limited to
         * rows with a null business_id.
         */
        public final boolean notebookNameExists(String notebookName, boolean allowOneMatch, boolean inRemoteNotebooks, boolean includeBusiness) {
            ENQueryBuilder.ENDB endb = ENQueryBuilder.db();
            if (inRemoteNotebooks) {
                Selection nameSelection = Sel.filter("lower(share_name)", notebookName.toLowerCase());
                // without business notebooks, only rows with no business id match
                Selection selection = !includeBusiness ? Sel.and(nameSelection, new Selection() {
                    @Override
                    public Collection<String> params() {
                        return Collections.emptyList();
                    }

                    @Override
                    public String sql() {
                        return "business_id IS NULL ";
                    }
                }) : nameSelection;

                endb.source("remote_notebooks")
                        .projection("guid")
                        .select(selection);
            } else {
                endb.source("notebooks")
                        .projection("guid")
                        .select(Sel.filter("lower(name)", notebookName.toLowerCase()));
            }

            return endb.limit(2)
                    .fetch(mAccount)
                    .count() > (allowOneMatch ? 1 : 0);
        }

        /**
         * Blocking wrapper around the Maybe variant. blockingGet returns null when the Maybe
         * completes empty, and that includes query errors already absorbed by onErrorComplete.
         * Failures to open the database are logged and also give null.
         */
        @Override
        @Nullable
        public LinkedNotebookLinkInfo getLocalLinkedNotebookLinkInfo(String notebookGuid) {
            try {
                return getLocalLinkedNotebookLinkInfo(getWriteableDatabase(), notebookGuid).blockingGet();
            } catch (Exception e) {
                LOGGER.error("getLocalLinkedNotebookLinkInfo", e);
            }
            return null;
        }
    }
}

/*
 * Presenter behind a single note's sharing screen: it loads the note's permissions, its public
 * link and the people it is shared with, and turns them into rows for an INewSharingView.
 * fetchData runs loadPermissions, loadPublicLink and loadShareRecipients in that order on an I/O
 * thread, then updateView draws the result on the main thread. onPrivilegeChange and unshareAll
 * send share updates to the server, change the local note records, refresh the view and may send a
 * notification through ProfileServiceProxy. The recipient lists, relationship maps, public link
 * and mCanUnshare are shared state: background loads and callbacks write them, and the view
 * methods read them.
 */
package com.evernote.sharing;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.PresenterIntent;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.rx.Transformers;
import com.evernote.client.AppAccount;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.tracker.EventTracker;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.notestore.ManageNoteSharesResult;
import com.evernote.edam.notestore.NoteInvitationShareRelationship;
import com.evernote.edam.notestore.NoteMemberShareRelationship;
import com.evernote.edam.notestore.NoteShareRelationships;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.sharing.profile.ProfileSharingPresenter;
import com.evernote.ui.helper.NoteSharingProperties;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.util.EmptyObserver;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.google.gson.JsonArray;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.everconnection.R;
import com.obnevio.profile.proxy.ProfileServiceProxy;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Public link state lives in mPublicLink, and a non-null value means the note currently has a
 * public link; recipient rows live in mRecipientItems.
 */
public class SingleNoteSharingPresenter extends NewSharingPresenter {

    /**
     * Action of the intent broadcast after a share update, whether it succeeded or failed; its
     * "note_guid" extra holds the note's guid.
     */
    public static final String ACTION_SINGLE_NOTE_SHARE_CHANGED =
            "com.obnevio.everconnection.action.ACTION_SINGLE_NOTE_SHARE_CHANGED";
    /**
     * Notification types passed to sendNotification: 4 after removing one recipient in
     * onPrivilegeChange, 5 after unshareAll when a title is given.
     */
    public static final int PROFILE_SHARING_REMOVE_SHARE = 4;
    public static final int PROFILE_SHARING_UNSHARE = 5;

    public Plurr mPlurr;
    public final FeatureUtil mFeatures;
    public final EventTracker mEventTracker;
    public ShareUtils mShareUtils;
    public SingleNoteShareClient mSingleNoteShareClient;
    public NoteUtil mNoteUtil;

    public Permissions mPermissions;
    public Utils mUtils;
    /**
     * Raw recipients from the last load, before they are wrapped as rows; an unshare in
     * onPrivilegeChange removes the matching entry here as well.
     */
    public List<NotesHelper.SingleNoteShareRecipient> mSharedRecipients;
    /**
     * Rows shown by the view: one row per recipient, then an optional parent notebook row, with
     * same-privilege anonymous recipients merged into one row.
     */
    public List<RecipientItem> mRecipientItems;
    /**
     * Snapshot of the rows a pending notification goes to; sendNotification reads it and sets it
     * back to null, so each operation that notifies must fill it first.
     */
    public List<RecipientItem> mRecipientCopy;
    public String mPublicLink;
    public INewSharingView mView;
    /**
     * True when the current user may stop all sharing of the note; it is recomputed by
     * updateCanUnshareState and gates isUnshareAllEnabled and the unshare control.
     */
    public boolean mCanUnshare = false;
    /**
     * Server relationships from the last successful server load, keyed by recipient user id and by
     * identity id; both are null when recipients came from the local fallback.
     */
    public Map<Integer, NoteMemberShareRelationship> mShareMembershipMap;
    public Map<Long, NoteInvitationShareRelationship> mInviteRelationshipMap;

    /**
     * The parent notebook guid stays null-able; when it is null, setSharedRecipients adds no
     * parent notebook row.
     */
    public SingleNoteSharingPresenter(Logger loggger, ShareUtils shareUtils, Utils utils, Plurr plurr,
                                      SingleNoteShareClient singleNoteShareClient,
                                      AppAccount account, String noteGuid, String parentNotebookGuid, String LNBGuid,
                                      boolean isLinked, boolean isBusiness) {
        super(loggger, noteGuid, LNBGuid, account, isLinked, isBusiness);
        LOGGER = loggger;
        mShareUtils = shareUtils;
        mUtils = utils;
        mSingleNoteShareClient = singleNoteShareClient;
        mNoteUtil = account.notes();
        mParentNotebookGuid = parentNotebookGuid;
        mPlurr = plurr;
        mFeatures = Global.features();
        mEventTracker = Global.tracker();
    }

    /**
     * Row for one direct recipient, view type 0, the only type that consolidateAnonymousShares
     * merges.
     */
    public static class SingleNoteRecipientItem implements RecipientItem<NotesHelper.SingleNoteShareRecipient> {

        public NotesHelper.SingleNoteShareRecipient data;

        public SingleNoteRecipientItem(NotesHelper.SingleNoteShareRecipient data) {
            this.data = data;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public NotesHelper.SingleNoteShareRecipient getBackingData() {
            return data;
        }

        /**
         * Compares equal to a raw SingleNoteShareRecipient equal to its data, so
         * mSharedRecipients.remove(item) in onPrivilegeChange finds the recipient this row wraps;
         * against other rows it falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NotesHelper.SingleNoteShareRecipient) {
                return obj.equals(data);
            }
            return super.equals(obj);
        }
    }

    /**
     * Summary row, view type 3, saying how many people the parent notebook is shared with; it is
     * skipped when counting recipients and when building notification targets.
     */
    public static class ParentNotebookRecipientItem implements RecipientItem<ParentNotebookShareData> {

        public ParentNotebookShareData data;

        public ParentNotebookRecipientItem(ParentNotebookShareData data) {
            this.data = data;
        }

        @Override
        public int getViewType() {
            return 3;
        }

        @Override
        public ParentNotebookShareData getBackingData() {
            return data;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ParentNotebookShareData) {
                return obj.equals(data);
            } return super.equals(obj);
        }

    }

    /**
     * Merged row, view type 4, standing in for several unnamed recipients with the same privilege.
     */
    public static class ConsolidatedAnonymousShareItem implements RecipientItem<ConsolidatedAnonymousShareData> {

        public ConsolidatedAnonymousShareData data;

        public ConsolidatedAnonymousShareItem(ConsolidatedAnonymousShareData data) {
            this.data = data;
        }

        @Override
        public int getViewType() {
            return 4;
        }

        @Override
        public ConsolidatedAnonymousShareData getBackingData() {
            return data;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ConsolidatedAnonymousShareData) {
                return obj.equals(data);
            }
            return super.equals(obj);
        }

    }

    /**
     * Display text such as a pluralized "N people" label, plus the privilege level shared by every
     * recipient it replaced.
     */
    public static class ConsolidatedAnonymousShareData {
        public final String mDisplayText;
        public final int mAccessLevel;

        public ConsolidatedAnonymousShareData(String displayText, int accessLevel) {
            mDisplayText = displayText;
            mAccessLevel = accessLevel;
        }
    }

    public static class ParentNotebookShareData {

        public String mStringToShow;

        public ParentNotebookShareData(String stringToShow) {
            mStringToShow = stringToShow;
        }

    }

    @Override
    public boolean hasSharePermission() {
        // Sharing is allowed only once permissions have loaded and do not forbid sharing; before
        // loadPermissions succeeds this returns false.
        return mPermissions != null && !mPermissions.mNoShare;
    }

    @Override
    public List<RecipientItem> getSharedRecipients() {
        return mRecipientItems;
    }

    /**
     * Merges, in place, unnamed recipients (contact name not set) that share a privilege: the
     * first such row becomes one summary row, and later matches are removed. Any row of view type
     * 0 must be a SingleNoteRecipientItem. Example: [anon priv 1, named, anon priv 1, anon priv 2]
     * gives j=0 a match at index 2, so it is removed, the count becomes 1, and row 0 becomes a
     * summary with N="2", leaving [summary, named, anon priv 2]. The returned list is the one
     * passed in.
     */
    public final List<RecipientItem> consolidateAnonymousShares(List<RecipientItem> items)  {
        // loop and consolidate
        for (int j = 0; j < items.size() - 1; j++) {
            RecipientItem potentialCurrentConsolidation = items.get(j);
            if (potentialCurrentConsolidation.getViewType() != 0) continue;
            SingleNoteRecipientItem currentConsolidation = (SingleNoteRecipientItem) potentialCurrentConsolidation;
            if (currentConsolidation.data.contact.isSetName()) continue;
            int privilege = currentConsolidation.data.sharePrivilege;
            int currentCount = 0;
            // Walks backwards from the end down to j+1, so removing index k does not shift indices
            // still to be checked.
            for (int k = items.size() - 1; k > j; k--) {
                RecipientItem potentialTestConsolidation = items.get(k);
                if (potentialTestConsolidation.getViewType() != 0) continue;
                SingleNoteRecipientItem testConsolidation = (SingleNoteRecipientItem) potentialTestConsolidation;
                if (testConsolidation.data.contact.isSetName()) continue;
                if (testConsolidation.data.sharePrivilege == privilege) {
                    items.remove(k);
                    currentCount++;
                }
            }
            if (currentCount > 0) {
                // We've consolidated; the first anonymous entry with this privilege is replaced by the summary
                String consolidatedText = mPlurr.format(R.string.plural_anonymous_user_shared, "N", Integer.toString(1 + currentCount));
                // The summary has view type 4, so later passes of the outer loop skip it.
                items.set(j, new ConsolidatedAnonymousShareItem(new ConsolidatedAnonymousShareData(consolidatedText, privilege)));
            }
        }
        return items;
    }

    /**
     * Called if the API call fails
     */
    public void setSharedRecipients(List<NotesHelper.SingleNoteShareRecipient> sharedRecipients) {
        // Fallback path with no server relationships: both maps become null, so a later privilege
        // change sends no relationship objects.
        setSharedRecipients(sharedRecipients, null, null);
    }

    /**
     * Rebuilds all recipient state at once: raw list, rows with the parent notebook summary,
     * anonymous merging, and both relationship maps.
     */
    public void setSharedRecipients(List<NotesHelper.SingleNoteShareRecipient> sharedRecipients, Map<Integer, NoteMemberShareRelationship> memberRelationships, Map<Long, NoteInvitationShareRelationship> inviteRelationships) {
        LOGGER.debug("setSharedRecipients(): " + sharedRecipients.size());
        mSharedRecipients = sharedRecipients;
        List<RecipientItem> items = new ArrayList<>();
        for (NotesHelper.SingleNoteShareRecipient sharedRecipient : sharedRecipients) {
            items.add(new SingleNoteRecipientItem(sharedRecipient));
        }
        // The parent notebook row is added before merging, and its view type 3 keeps it out of the
        // merge.
        if (mParentNotebookGuid != null) {
            int sharedRecipientCount = mAccount.notebooks().getNumberOfNotebookShareRecipients(mParentNotebookGuid, mIsLinked);
            if (sharedRecipientCount > 0) {
                String parentNotebookName = mAccount.notebooks().getNotebookName(mParentNotebookGuid, mIsLinked);
                String parentNotebookShare = mPlurr.format(R.string.plural_parent_notebook_shared, "N", Integer.toString(sharedRecipientCount), "NOTEBOOK", parentNotebookName);
                ParentNotebookRecipientItem parentNotebookShareItem = new ParentNotebookRecipientItem(new ParentNotebookShareData(parentNotebookShare));
                items.add(parentNotebookShareItem);
            }
        }
        // Recipient rows are replaced here, so copies taken earlier, such as mRecipientCopy, keep
        // the old rows.
        mRecipientItems = consolidateAnonymousShares(items);
        mShareMembershipMap = memberRelationships;
        mInviteRelationshipMap = inviteRelationships;
    }

    @Override
    public String getPublicLink() {
        return mPublicLink;
    }

    @Override
    public void setPublicLink(String link) {
        mPublicLink = link;
    }

    /**
     * Counts rows other than the parent notebook summary and the current user; a merged anonymous
     * row counts once. Example: [me, Ann, summary of 3 anon, parent notebook] gives 2.
     */
    @Override
    public int getSharedInfoListSize(@NonNull List<RecipientItem> items) {
        int size = 0;
        for (RecipientItem item : items) {
            if (item instanceof ParentNotebookRecipientItem) {
                continue;
            } else if (isCurrentUser(item)) {
                continue;
            }
            size++;
        }
        return size;
    }

    /**
     * Only rows backed by a SingleNoteShareRecipient can match; summary and parent notebook rows
     * give false, and any exception is logged and gives false.
     */
    public final boolean isCurrentUser(@NonNull RecipientItem item) {
        try {
            if (item.getBackingData() instanceof NotesHelper.SingleNoteShareRecipient) {
                return  ((NotesHelper.SingleNoteShareRecipient) item.getBackingData()).userId == mAccount.getUserId();
            }
        } catch (Exception ex) {
            LOGGER.error("isCurrentUser(): error", ex);
        }
        return false;
    }

    @Override
    public Restrictions getRestrictions(RecipientItem item) {
        return Restrictions.createNoRestrictions();
    }

    @Override
    public boolean isModifiable(@NonNull RecipientItem item) {
        return hasSharePermission();
    }

    @Override
    public boolean isVisible(@NonNull RecipientItem item) {
        return true;
    }

    /**
     * Returns the broadcast Intent announcing that the shares of this note have changed
     */
    public final PresenterIntent constructShareUpdateSuccessIntent() {
        // The note guid goes in the "note_guid" extra so receivers can tell which note changed.
        return new PresenterIntent().setAction(ACTION_SINGLE_NOTE_SHARE_CHANGED).putExtra("note_guid", mAttachGuid);
    }

    /**
     * Changes one recipient's privilege or removes them, after a delay of at least
     * mPrivilegeChangeDelay. The request is sent only when the new level's ordinal has no
     * SharedNotePrivilegeLevel or when a non-unshare level differs from the current one; otherwise
     * nothing is sent and the view is not refreshed. On success, local note records and in-memory
     * lists change inside the map step, on the I/O thread.
     */
    @Override
    public void onPrivilegeChange(@NonNull final RecipientItem item, @NonNull final PrivilegeLevel newAccessLevel) {
        final INewSharingView view = getView();
        ArrayList<RecipientItem> oldList = new ArrayList<RecipientItem>();
        oldList.add(item);
        // A one-element list never enters the merge loop, so mRecipientCopy holds just this row;
        // an unshare then notifies only this recipient.
        mRecipientCopy = consolidateAnonymousShares(oldList);
        final NotesHelper.SingleNoteShareRecipient currentData =
                (NotesHelper.SingleNoteShareRecipient) item.getBackingData();

        final SharedNotePrivilegeLevel newPrivilege = SharedNotePrivilegeLevel.findByValue(newAccessLevel.ordinal());

        final boolean isUnshare = newAccessLevel == PrivilegeLevel.UNSHARE;

        // Offline: the error appears only when the request would have changed something, and the
        // list is redrawn so the control returns to the stored privilege.
        if (mUtils.isNetworkUnreachable()) {

            if (view != null) {
                if (isUnshare || newPrivilege.getValue() != currentData.sharePrivilege) {
                    view.showErrorMessage(R.string.notebook_sharing_error_network);
                }
                view.showPeopleWithAccess(mRecipientItems);
            }
            LOGGER.error("onPrivilegeChange(): Network unreachable.");
            return;
        }

        final NoteInvitationShareRelationship currentInviteShareRelationship;
        final NoteMemberShareRelationship currentMemberShareRelationship;
        boolean isPrivilegeChanged = !isUnshare && newPrivilege.getValue() != currentData.sharePrivilege;

        if (newPrivilege == null || isPrivilegeChanged) {
            if(view != null)
            view.showShareUpdateProgressDialog();

            // Looks up by user id for memberships and by identity id for invitations, matching how
            // loadShareRecipients keyed the maps; either may be null.
            currentMemberShareRelationship = mShareMembershipMap != null ? mShareMembershipMap.get(currentData.userId) : null;
            currentInviteShareRelationship = mInviteRelationshipMap != null ? mInviteRelationshipMap.get(currentData.identityId) : null;

            Maybe<Boolean> observable = mShareUtils.updateSingleNoteSharePrivilege(mAttachGuid, currentData, currentMemberShareRelationship, currentInviteShareRelationship, newPrivilege)
                    .subscribeOn(Schedulers.io())
                    .timeout(TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
                    .map((ManageNoteSharesResult result) -> {
                        // A result carrying errors is turned into an exception, so the error
                        // handler below runs instead of the success path.
                        if (result.isSetErrors()) {
                            LOGGER.error("Failed to update single note share permission:");
                            throw new Exception("Failed to update single note share permission:" + result.getErrors());
                        } else {
                            // Do local notes changes here since we were successful
                            if (isUnshare) {
                                // A positive user id selects deletion by user; otherwise a
                                // positive identity id selects deletion by recipient id. If
                                // neither is positive, no local record is deleted, but the rows
                                // are still removed.
                                if (currentData.userId > 0) {
                                    mAccount.notes().deleteSingleSharedNoteUsingUserId(mAttachGuid, currentData.userId);
                                } else if (currentData.identityId > 0) {
                                    mAccount.notes().deleteSingleSharedNoteUsingRecipientId(mAttachGuid, (int) currentData.identityId);
                                }
                                // Removing from both lists keeps the raw recipients and the
                                // displayed rows in step before the success callback redraws.
                                mSharedRecipients.remove(item);
                                mRecipientItems.remove(item);
                            } else if (isPrivilegeChanged) {
                                mAccount.notes().updateSingleSharedNotePrivilege(mAttachGuid, (int) currentData.identityId, newPrivilege.getValue());
                                currentData.sharePrivilege = newPrivilege.getValue();
                            }
                            if(newPrivilege!=null)
                                currentData.sharePrivilege = newPrivilege.getValue();
                            return Boolean.TRUE;
                        }
                    });
            // zip emits only after both the timer and the update finish, so the progress dialog
            // stays up for at least mPrivilegeChangeDelay ms even on a fast reply.
            Maybe.zip(Maybe.timer(mPrivilegeChangeDelay, TimeUnit.MILLISECONDS), observable, (tick, result) -> result)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorComplete(e -> {
                        LOGGER.error("updateSingleNoteSharePrivilege(): Error", e);
                        INewSharingView hostView = getView();
                        if (hostView != null) {
                            hostView.broadcastIntent(constructShareUpdateSuccessIntent());
                            hostView.showErrorMessage(R.string.operation_failed);
                            hostView.showPeopleWithAccess(mRecipientItems);
                            hostView.dismissShareUpdateProgressDialog();
                        }
                        return true;
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        LOGGER.debug("updateSingleNoteSharePrivilege(): success:" + result);
                        INewSharingView hostView = getView();
                        if (hostView != null) {
                            hostView.broadcastIntent(constructShareUpdateSuccessIntent());

                            // Only an unshare tracks the removal and notifies the removed user; a
                            // plain privilege change only shows the snackbar.
                            if (isUnshare) {
                                hostView.showPeopleWithAccess(mRecipientItems);
                                GATracker.trackEvent("SPACE", "Share_Note_Page", "Remove_Member_Success");
                                sendNotification(mNoteUtil.getNoteTitle(getNoteGuid(), mIsLinked), getNoteGuid(), PROFILE_SHARING_REMOVE_SHARE);
                            }
                            hostView.showSnackbar(R.string.new_sharing_permission_changed);
                            hostView.dismissShareUpdateProgressDialog();
                        }
                    });
        }
    }

    /**
     * Fetches the note's link on an I/O thread and hands it to the view while the view stays
     * attached; an error or an empty link reports a share error instead.
     */
    @Override
    public void onUserClickPrivateLink() {
        mAccount.notes().getNoteLink(mAttachGuid)
                .subscribeOn(Schedulers.io())
                .compose(Transformers.takeWhileViewAttachedSingle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String link, Throwable error) -> {
                    if (error == null && !TextUtils.isEmpty(link)) {
                        getView().sharePrivateLink(link);
                        return;
                    }
                    LOGGER.error("onUserClickPrivateLink ", error);
                    getView().onSharePrivateLinkError();
                });
    }

    /**
     * Returns the cached link when one exists; otherwise asks the server on an I/O thread to start
     * sharing and caches the returned link. An empty link fails the Single with
     * IllegalArgumentException, and no link is cached.
     */
    public Single<String> createPublicLink() {
        String existingLink = mPublicLink;
        if (existingLink != null) {
            return Single.just(existingLink);
        }
        return Single.fromCallable(() -> {
            final String noteLink = mShareUtils.startSharingNote(mAttachGuid, mAttachLNBGuid);
            if (TextUtil.isEmpty(noteLink)) {
                throw new IllegalArgumentException("note link is empty");
            } else {
                setPublicLink(noteLink);
                // The link is logged only in non-public builds.
                if (!Evernote.isPublicBuild()) {
                    LOGGER.debug("createPublicLink: got note sharing link: " + noteLink);
                }
                return noteLink;
            }
        }).subscribeOn(Schedulers.io());
    }

    // Convenience delegate
    @Override
    public void unshareAll() {
        unshareAll(null);
    }

    /**
     * Stops every share of the note and, if a public link exists, removes it too, then reloads the
     * screen. A non-empty title also notifies the former recipients; the no-argument overload
     * passes null and sends none.
     */
    @Override
    public void unshareAll(String title) {
        // keep a copy of the current recipients for the notification sent after the update
        if(getSharedRecipients() != null)
            mRecipientCopy = new ArrayList<RecipientItem>(getSharedRecipients());
        INewSharingView view = getView();
        // The copy above was taken before this check, so going offline still leaves mRecipientCopy
        // set.
        if (mUtils.isNetworkUnreachable()) {
            if(view!=null)
            view.showErrorMessage(R.string.notebook_sharing_error_network);
            LOGGER.error("unshareAll(): Network unreachable.");
            return;
        }
        // Nothing is sent unless mCanUnshare is true.
        if (isUnshareAllEnabled()) {
            if(view!=null)
            view.showShareUpdateProgressDialog();
            // Counted before the call, because fetchData later replaces the rows; the snackbar
            // uses this number for N.
            int count = getSharedInfoListSize(filterByActiveUser(getSharedRecipients()));
            // Read on the calling thread before the callable runs; isPublicLinkEnabled requires a
            // non-null link, so the toggle inside always takes the unshareLink branch.
            boolean isPublicLinkEnabled = isPublicLinkEnabled();
            Single.fromCallable(() -> {
                        // Runs on the I/O thread; an exception here skips the rest and goes to the
                        // error consumer.
                        mSingleNoteShareClient.stopAllShares(mAttachGuid);
                        int stringId;
                        // Picks the plural message: unlink-and-stop text if mCanUnshare still
                        // holds, public-link-disabled text otherwise, or plain stop text when
                        // there was no link.
                        if (isPublicLinkEnabled) {
                            togglePublicLink().blockingAwait();
                            stringId = mCanUnshare ? R.string.stop_sharing_with_everyone_note_success_and_unlink : R.string.public_link_disabled;
                        } else {
                            stringId = R.string.stop_sharing_with_everyone_note_success;
                        }
                        LOGGER.debug("unshareAll(): success!");
                        // Starts an asynchronous reload; it does not block, so the success
                        // consumer may run before the new data is shown.
                        fetchData();
                        return stringId;
                    }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        //after the update was sent successfully, send notification
                        Log.d("profile", "profile note title is:" + title);
                        ToastUtils.showToast(R.string.profile_stop_share_success);
                        if (!TextUtils.isEmpty(title)) {
                            Log.d("profile","profile before send notification");
                            sendNotification(title, getNoteGuid(), PROFILE_SHARING_UNSHARE);
                        }
                        // Falls back to mView, set through setView, when no view was attached at
                        // call time.
                        if (view != null) {
                        view.dismissShareUpdateProgressDialog();
                        view.showSnackbar(mPlurr.format(result, "N", Integer.toString(count)));
                        } else {
                            mView.dismissShareUpdateProgressDialog();
                            mView.showSnackbar(mPlurr.format(result, "N", Integer.toString(count)));

                        }
                    }, exception -> {
                        // With an attached view the dialog is dismissed; with none, the failure
                        // snackbar goes to mView.
                        LOGGER.error("unshareAll(): error!", exception);
                        if(view!=null)
                            view.dismissShareUpdateProgressDialog();
                        else
                            mView.showSnackbar(R.string.stop_sharing_with_everyone_note_fail);
                    });
        }
    }

    // Convenience delegate
    public Completable togglePublicLink() {
        // Creates a link when none is cached, otherwise removes it; the result completes without a
        // value either way.
        return mPublicLink == null ? createPublicLink().ignoreElement() : unshareLink();
    }

    /**
     * Unshares the note via public link.
     */
    public final Completable unshareLink() {
        // With no cached link there is nothing to stop and the Completable completes at once.
        if (mPublicLink != null) {
            return Completable.fromAction(() -> {
                // The cached link is cleared only when the server reports success; on a false
                // result the link stays, so isPublicLinkEnabled still returns true.
                if (mShareUtils.stopSharingNote(mAttachGuid, mAttachLNBGuid)) {
                    LOGGER.debug("togglePublicLink: unshared note link");
                    setPublicLink(null);
                    mEventTracker.trackDataWarehouseEvent("sharing", "share_note", "unshare_public_url");
                } else {
                    LOGGER.warn("togglePublicLink: unshared note link returned false");
                }
            }).subscribeOn(Schedulers.io());
        }
        return Completable.complete();
    }

    /**
     * Blocking call, so it must run off the main thread; unsharing is allowed if the note allows
     * stopping shares or the current user is allowed to share it in a space.
     */
    @WorkerThread
    public final void updateCanUnshareState() throws Exception {
        mCanUnshare = mAccount.notes().canStopSharingNoteWithRecipients(mAttachGuid);
        boolean isManagerAbleToStopSharing = ProfileSharingPresenter.isCurrentUserAllowShareInSpace(mAttachGuid, mAccount);
        mCanUnshare = mCanUnshare || isManagerAbleToStopSharing;
    }


    /**
     * Must run before loadShareRecipients, which needs mPermissions for hasSharePermission and the
     * current user's privilege. If updateCanUnshareState throws, permissions are not loaded this
     * time and the error is only logged.
     */
    @WorkerThread
    public final void loadPermissions() {
        try {
            updateCanUnshareState();
            mPermissions = mShareUtils.getNotePermissions(mAccount, mAttachGuid);
        } catch (Exception exception) {
         LOGGER.error("loadPermissions() failed ", exception);
        }
    }

    /**
     * The second argument tells the lookup whether the network is reachable; null properties leave
     * the cached link unchanged, and errors are only logged.
     */
    public final void loadPublicLink() {
        try {
            NoteSharingProperties properties = mShareUtils.getNoteSharingProperties(mAttachGuid, !mUtils.isNetworkUnreachable(), mAttachLNBGuid);
            if (properties != null) {
                setPublicLink(properties.getUrl());
            }
        } catch (Exception exception) {
            LOGGER.error("loadPublicLink(): get note sharing properties error", exception);
        }
    }

    /**
     * Loads recipients from the server when sharing is allowed; otherwise, or when the server call
     * fails or returns null, it uses the locally stored recipients. Only a revoked-note error is
     * rethrown, and only after the fallback list has been set, so fetchData's error handler runs
     * with data in place.
     */
    public final void loadShareRecipients() throws Exception {
        boolean success = false;
        Exception error = null;
        try {
            LOGGER.debug("loadShareRecipients(): first try");
            if (hasSharePermission()) {
                try {
                    LOGGER.debug("loadShareRecipients(): second try");
                    NoteShareRelationships result = mSingleNoteShareClient.getShares(mAttachGuid);
                    if (result != null) {
                        LOGGER.debug("loadShareRecipients(): relationships not null");
                        ArrayList<NotesHelper.SingleNoteShareRecipient> recipients = new ArrayList<>();
                        // memberships are keyed by recipient user id, invitations by recipient identity id
                        HashMap<Integer, NoteMemberShareRelationship> memberRelationships = new HashMap<>();
                        HashMap<Long, NoteInvitationShareRelationship> inviteRelationships = new HashMap<>();
                        // Memberships are added before invitations, so rows keep that order before
                        // merging.
                        if (result.isSetMemberships()) {
                            LOGGER.debug("loadShareRecipients(): has memberships " + result.getMemberships().size());
                            for (NoteMemberShareRelationship membership : result.getMemberships()) {
                                memberRelationships.put(membership.getRecipientUserId(), membership);
                                recipients.add(mShareUtils.getShareRecipient(membership));
                            }
                        }
                        if (result.isSetInvitations()) {
                            LOGGER.debug("loadShareRecipients(): has invitations: " + result.getInvitations().size());
                            for (NoteInvitationShareRelationship invitation : result.getInvitations()) {
                                inviteRelationships.put(invitation.getRecipientIdentityId(), invitation);
                                recipients.add(mShareUtils.getShareRecipient(invitation));
                            }
                        }
                        // The current user's own entry gets its privilege adjusted to the loaded
                        // permissions; a change is only logged.
                        for (NotesHelper.SingleNoteShareRecipient recipient : recipients) {
                            if (recipient.userId == mAccount.getUserId()) {
                                // Update the NoteStore privilege for this entry if necessary
                                SharedNotePrivilegeLevel oldPrivilegeLevel = SharedNotePrivilegeLevel.findByValue(recipient.sharePrivilege);
                                recipient.updateSharePrivilegeForCurrentUser(mPermissions);
                                SharedNotePrivilegeLevel newPrivilegeLevel = SharedNotePrivilegeLevel.findByValue(recipient.sharePrivilege);
                                if (oldPrivilegeLevel != newPrivilegeLevel) {
                                    LOGGER.debug("Updated privilege level for current user item, old " + oldPrivilegeLevel + ", new " + newPrivilegeLevel);
                                }
                            }
                        }
                        setSharedRecipients(recipients, memberRelationships, inviteRelationships);
                        success = true;
                    }
                } catch (Exception ex) {
                    // A revoked note is expunged locally unless it belongs to a co-space note; the
                    // check is asynchronous and does not delay the fallback below.
                    if (mSingleNoteShareClient.isSingleNoteRevoked(ex)) {
                        CoSpaceNoteHelperWrapper.INSTANCE.guidContainsInCoSpaceNote(mAttachGuid).subscribe(new EmptyObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean isContainsInCoSpace) {
                                if(!isContainsInCoSpace) {
                                    mAccount.notes().expungeNote(mAttachGuid);
                                }
                            }
                        });
                        // Other server errors are logged and dropped, so the local fallback is
                        // shown without an error.
                        error = ex;
                    } else {
                        LOGGER.error("loadShareRecipients(): error getting results from server", ex);
                    }
                }
            }
            if (!success) {
                LOGGER.debug("loadShareRecipients(): not successful, get direct single note shared with");
                setSharedRecipients(mShareUtils.getListOfRecipientsOfNote(mAttachGuid));
            }
        } catch (Exception exception) {
            LOGGER.error("loadShareRecipients(): get note sharing properties error", exception);
        }
        // Rethrown outside the outer try, so the outer catch does not swallow it.
        if (error != null) throw error;
    }

    /**
     * Email sharing needs loaded permissions allowing both email and sharing.
     */
    @Override
    public boolean hasEmailPermission() {
        return mPermissions != null && !mPermissions.mNoEmail && !mPermissions.mNoShare;
    }

    /**
     * Link options need an account with note sharing enabled, share permission, and the public
     * links feature.
     */
    @Override
    public boolean showLinkRelatedViewsAndOptions() {
        return mAccount != null && mAccount.info().isNoteSharingEnabled() && hasSharePermission()
                && mFeatures.isFeatureAvailable(FeatureUtil.FeatureList.PUBLIC_LINKS, mAccount);
    }

    /**
     * Runs the three loads in order on an I/O thread and redraws only while the view is attached;
     * any error closes the screen.
     */
    @Override
    public void fetchData() {
        Completable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                LOGGER.debug("fetchData(): start");

                // Load permissions
                loadPermissions();

                // Load public link
                loadPublicLink();

                // Load share recipients
                loadShareRecipients();
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(Transformers.takeWhileViewAttachedCompletable(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        updateView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOGGER.error("fetchData(): error encountered", throwable);
                        INewSharingView view = getView();
                        if (view == null) {
                            LOGGER.error("view in error handler is null, that's bad");
                            return;
                        }
                        // For a revoked note, the no-access message appears unless the note is in
                        // a co-space; that check blocks and defaults to false.
                        if (throwable instanceof Exception) {
                            if (mSingleNoteShareClient.isSingleNoteRevoked((Exception) throwable)) {
                                Boolean isContainsInCoSpace = new CoSpaceNoteHelper().guidContainsInCoSpaceNote(getNoteGuid()).blockingSingle(false);
                                if(!isContainsInCoSpace)
                                view.showErrorMessage(R.string.no_longer_have_access_to_note);
                            }
                        }
                        // Closes the screen for every error, not only revoked notes.
                        view.finishActivity();
                    }
                });
    }

    /**
     * Draws loaded state: the recipients, the unshare control when allowed, and either a private
     * link hint or the public link toggle, depending on share permission and the public links
     * feature.
     */
    public final void updateView() {
        INewSharingView hostView = getView();
        LOGGER.debug("fetchData(): onSubscribe");
        if (hostView != null) {
            LOGGER.debug("fetchData(): onSubscribe(): call showPeople");
            hostView.showPeopleWithAccess(mRecipientItems);
            if (mCanUnshare) {
                hostView.updateUnshare();
            }
            // Without share permission, direct sharing is hidden and only the internal link hint
            // shows.
            if (!hasSharePermission()) {
                hostView.showPrivateLink(R.string.only_people_with_access_internal_link);
                hostView.showDirectShareUI(false);
            } else {
                if (!mFeatures.isFeatureAvailable(FeatureUtil.FeatureList.PUBLIC_LINKS, mAccount)) {
                    hostView.showPrivateLink(R.string.only_people_with_access);
                } else {
                    hostView.showPublicLink(isPublicLinkEnabled());
                }
                hostView.showDirectShareUI(true);
            }
        }
    }

    /**
     * Sends the notification to the user ids of the rows in mRecipientCopy, which must not be
     * null. Parent notebook rows, the current user and merged anonymous rows, whose data is not a
     * SingleNoteShareRecipient, are skipped; ids are sent as strings with the sender's email.
     */
    public final void sendNotification(final String title, final String guid, final int notificationType) {
        List<RecipientItem> newData = mRecipientCopy;
        final JsonArray userIds = new JsonArray();
        for (int i = 0; i < newData.size(); i++) {
            RecipientItem n = newData.get(i);
            if (n instanceof ParentNotebookRecipientItem) {
                continue;
            } else if (isCurrentUser(n)) {
                continue;
            }
            if (n.getBackingData() instanceof NotesHelper.SingleNoteShareRecipient) {
                NotesHelper.SingleNoteShareRecipient recipient = (NotesHelper.SingleNoteShareRecipient) n.getBackingData();
                userIds.add(String.valueOf(recipient.userId));
            }
        }
        String fromEmail = mAccount.info().getUserEmail();
        ProfileServiceProxy.Companion.getInstance().sendNotification(userIds, fromEmail, notificationType, getNoteGuid(), String.valueOf(Global.accountManager().getAccount().info().getUserId()));
        // Cleared so a later notification cannot reuse this operation's recipients.
        mRecipientCopy = null;
    }

    @Override
    public String getNoteGuid() {
        return mAttachGuid;
    }

    @Override
    public boolean isUnshareAllEnabled() {
        Log.d("profile", "profile unshare is enabled:" + mCanUnshare);
        return mCanUnshare;
    }

    /**
     * True only with a cached link, an account with note sharing enabled, and share permission.
     */
    @Override
    public boolean isPublicLinkEnabled() {
        return mPublicLink != null && mAccount != null && mAccount.info().isNoteSharingEnabled() && hasSharePermission();
    }

    @Override
    public String getLNBGuid() {
        return mAttachLNBGuid;
    }

    /**
     * Stores the fallback view that unshareAll uses when getView returns null.
     */
    @Override
    public void setView(INewSharingView view) {
        mView = view;
    }
}

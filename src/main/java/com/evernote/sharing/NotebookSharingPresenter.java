/*
 * Shows who has access to one notebook and changes that access. fetchData builds mRecipientItems
 * on an io thread and hands the list to the view on the main thread. It loads restrictions first,
 * then an optional publish-to-business row, then invitations, then members. Sync events that
 * rename or update this notebook rerun the load. onPrivilegeChange and unshareAll send share
 * updates through ShareUtils and NotebookShareUtil. processPrivilegeChangeResult then edits each
 * row's backing relationship and the shared list in place, so the view can redraw without
 * reloading. Public-link methods are stubs that report no link.
 */
package com.evernote.sharing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.rx.Transformers;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.edam.notestore.InvitationShareRelationship;
import com.evernote.edam.notestore.ManageNotebookSharesParameters;
import com.evernote.edam.notestore.ManageNotebookSharesResult;
import com.evernote.edam.notestore.MemberShareRelationship;
import com.evernote.edam.notestore.ShareRelationshipPrivilegeLevel;
import com.evernote.edam.notestore.ShareRelationshipRestrictions;
import com.evernote.edam.notestore.ShareRelationships;
import com.evernote.edam.type.BusinessNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.notebook.NotebookShareUtil;
import com.evernote.util.ArraysUtil;
import com.evernote.util.TextUtil;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for a notebook's sharing screen. The guids, account, linked flag, logger, timeout and
 * delay it uses are inherited from NewSharingPresenter.
 */
public class NotebookSharingPresenter extends NewSharingPresenter {

    /**
     * Reads the notebook, its shares, its published state and its business id, and unpublishes it.
     * Its sync connection is closed in onDestroy.
     */
    public final NotebookShareUtil mNotebookShareClient;
    public ShareUtils mShareUtils;
    public Utils mUtils;
    /**
     * Handle of the latest fetchData load. It is disposed before a new load starts and on destroy,
     * so a stale load cannot deliver into the view.
     */
    public Disposable mInfoLoadDisposable;
    /**
     * Rows of the people-with-access list. A new list is assigned at the start of each load and
     * filled on the io thread. processPrivilegeChangeResult and the unpublish step later mutate
     * it. It is null until the first load runs.
     */
    public List<RecipientItem> mRecipientItems;
    /**
     * Set only for linked notebooks. A null value reads as permission granted in
     * hasSharePermission, but as not allowed to publish in addPublishToBusinessItem.
     */
    public NotebookRestrictions mNotebookRestrictions;

    /**
     * The super call takes the account before the two flags, which is a different order from this
     * constructor's own parameters.
     */
    public NotebookSharingPresenter(Logger logger, ShareUtils shareUtils, Utils utils,
                                    NotebookShareUtil notebookShareClient, String attachGuid,
                                    @Nullable String attachLNBGuid, boolean isLinked,
                                    boolean isBusiness, @Nullable AppAccount appAccount) {
        super(logger, attachGuid, attachLNBGuid, appAccount, isLinked, isBusiness);
        mShareUtils = shareUtils;
        mUtils = utils;
        mNotebookShareClient = notebookShareClient;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Both event types are reduced to a guid, so one filter and one reload path serve both.
        // The stream ends once the view is no longer attached.
        Observable.merge(SyncService.observeSyncEvents(SyncEvent.NotebookRenamed.class)
                        .map(new Function<SyncEvent.NotebookRenamed, String>() {
                            @Override
                            public String apply(SyncEvent.NotebookRenamed notebookRenamedEvent) throws Exception {
                                return notebookRenamedEvent.getGuid();
                            }
                        }),
                SyncService.observeSyncEvents(SyncEvent.LinkedNotebookUpdated.class)
                        .map(new Function<SyncEvent.LinkedNotebookUpdated, String>() {
                            @Override
                            public String apply(SyncEvent.LinkedNotebookUpdated linkedNotebookUpdated) throws Exception {
                                return linkedNotebookUpdated.getGuid();
                            }
                        }))
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String guid) throws Exception {
                        return isSameNotebook(guid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Transformers.takeWhileViewAttachedObservable(this))
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String ignore) throws Exception {
                        fetchData();
                    }
                });
    }

    /**
     * A guid counts as this notebook when it equals either the notebook guid or the
     * linked-notebook guid.
     */
    public final boolean isSameNotebook(String guid) {
        return TextUtil.equals(guid, mAttachGuid) || TextUtil.equals(guid, mAttachLNBGuid);
    }

    /**
     * Runs inside the fetchData callable, so it is off the main thread. It appends exactly one
     * BusinessPublishItem. A null account gives an empty business name, and the publish permission
     * comes from the restrictions loaded just before.
     */
    public final void addPublishToBusinessItem(List<RecipientItem> recipientItems) throws Exception {
        final Notebook notebook = mNotebookShareClient.getNotebook();
        final boolean isPublished = notebook.isPublished();
        final BusinessNotebook businessNotebook = notebook.getBusinessNotebook();
        final String businessName = mAccount != null ? mAccount.info().getBusinessName() : "";

        // Honor the business notebook restrictions here
        boolean canPublishBusinessRestriction = mNotebookRestrictions == null ? false : !mNotebookRestrictions.isNoPublishToBusinessLibrary();
        // The privilege and description are copied only when the notebook is published and has
        // business data. For example, published with a null business notebook still yields a
        // published row, but with null privilege and description.
        recipientItems.add(isPublished && businessNotebook != null ?
                new BusinessPublishItem(businessName, isPublished,
                        businessNotebook.getPrivilege(), businessNotebook.getNotebookDescription(),
                        canPublishBusinessRestriction)
                :
                new BusinessPublishItem(businessName, isPublished, null, null, canPublishBusinessRestriction));
    }

    /**
     * Without loaded restrictions, which is always the case for non-linked notebooks, sharing is
     * allowed.
     */
    @Override
    public boolean hasSharePermission() {
        return mNotebookRestrictions == null ? true : !mNotebookRestrictions.isNoCreateSharedNotebooks();
    }

    @Override
    public void fetchData() {
        // Cancels any load still running so two loads never fill the list at once.
        if (mInfoLoadDisposable != null) {
            mInfoLoadDisposable.dispose();
        }
        mInfoLoadDisposable = Single.fromCallable(new Callable<List<RecipientItem>>() {
            @Override
            public List<RecipientItem> call() throws Exception {
                try {
                    // The field points at the new, still-empty list from the start of the load, so
                    // readers during a load see a partial list.
                    mRecipientItems = new ArrayList<>();
                    // load the notebook restrictions information first
                    loadNotebookRestrictions();

                    ShareRelationships shareRelationships = mNotebookShareClient.getNotebookShares();
                    // The publish row is added only when the notebook is a business notebook and
                    // the signed-in user belongs to that same business.
                    if (mNotebookShareClient.isBusiness() && mAccount != null
                            && mAccount.info().isUserBusiness()
                            && mAccount.info().getBusinessId() == mNotebookShareClient.getBusinessId()) {  // business notebook

                        addPublishToBusinessItem(mRecipientItems);
                    }

                    // Order of rows: the publish row if any, then pending invitations, then joined
                    // members.
                    populateInvitations(shareRelationships.getInvitations());
                    populateMembers(shareRelationships.getMemberships());
                } catch (Exception e) {
                    LOGGER.error("failed to populate recipient items", e);
                }
                return mRecipientItems;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecipientItem>>() {
                               @Override
                               public void accept(List<RecipientItem> recipientItems) throws Exception {
                                   // The view is null once detached, in which case the result is
                                   // dropped.
                                   INewSharingView view = getView();
                                   if (view != null) {
                                       view.showPeopleWithAccess(recipientItems);
                                       // Both branches amount to passing hasSharePermission() to
                                       // the view.
                                       if (!hasSharePermission()) {
                                           view.showDirectShareUI(hasSharePermission());
                                       } else {
                                           view.showDirectShareUI(true);
                                       }
                                   }
                                   // The load is finished, so its handle is released.
                                   if (mInfoLoadDisposable != null) {
                                       mInfoLoadDisposable.dispose();
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   if (mInfoLoadDisposable != null) {
                                       mInfoLoadDisposable.dispose();
                                   }
                               }
                           }

                );
    }

    /**
     * The WorkerThread annotation marks this as needing to run off the main thread, as it does
     * inside the fetchData callable.
     */
    @WorkerThread
    public final void loadNotebookRestrictions() {
        // restrictions are only loaded for linked notebooks
        if (mIsLinked) {
            // Looked up by the linked-notebook guid, not the notebook guid.
            mNotebookRestrictions = mShareUtils.getLinkedNotebookPermissions(mAttachLNBGuid);
        }
    }

    @Override
    public List<RecipientItem> getSharedRecipients() {
        return mRecipientItems;
    }

    /**
     * Notebooks have no public link on this screen, so the link getters and the options report
     * nothing.
     */
    @Override
    public boolean isPublicLinkEnabled() {
        return false;
    }

    @Override
    public String getPublicLink() {
        return null;
    }

    @Override
    public boolean showLinkRelatedViewsAndOptions() {
        return false;
    }

    /**
     * Ignored, since notebooks have no public link here.
     */
    @Override
    public void setPublicLink(String value) {
    }

    /**
     * True as soon as one row could be removed. A published publish row counts when
     * canEditPublishedStatus allows it. Other rows count when isModifiable holds and their
     * Restrictions enable unsharing. An empty or null list gives false.
     */
    @Override
    public boolean isUnshareAllEnabled() {
        if (ArraysUtil.isEmpty(mRecipientItems)) {
            return false;
        }

        // if this is a linked notebook, and it's not a business notebook, disable it

        if (mNotebookShareClient.isLinked() && !mNotebookShareClient.isBusiness()) {
            return false;
        }

        for (RecipientItem recipientItem : mRecipientItems) {
            if (recipientItem instanceof BusinessPublishItem) {
                final BusinessPublishItem businessPublishItem = (BusinessPublishItem) recipientItem;
                // An unpublished publish row falls through to the next check, which skips it.
                if (businessPublishItem.isPublished()) {
                    if (canEditPublishedStatus(businessPublishItem)) {
                        return true;
                    } else {
                        continue;
                    }
                }
            }

            if (recipientItem instanceof BusinessPublishItem) {
                continue;
            }

            if (isModifiable(recipientItem)) {
                Restrictions restrictions = getRestrictions(recipientItem);
                if (restrictions.mUnshareEnabled) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A full-access or business-full-access privilege on the business notebook is enough, even if
     * the restrictions forbid publishing.
     */
    public boolean canEditPublishedStatus(BusinessPublishItem businessPublishItem) {
        return businessPublishItem.getSharedPrivilegeLevel() == SharedNotebookPrivilegeLevel.FULL_ACCESS
                || businessPublishItem.getSharedPrivilegeLevel() == SharedNotebookPrivilegeLevel.BUSINESS_FULL_ACCESS
                || businessPublishItem.getCanPublishToBusiness();
    }

    /**
     * Every row of a notebook the user owns is modifiable. For a linked notebook, the user's own
     * membership row is not, and the rest need share permission. A null account throws inside the
     * try and yields false.
     */
    @Override
    public boolean isModifiable(@NonNull RecipientItem recipient) {
        try {
            if (!mIsLinked) {
                return true;
            }
            return !isRecipientCurrentUser(mAccount.info(), recipient) && hasSharePermission();
        } catch (Exception e) {
            LOGGER.error("isModifiable(): error", e);
            return false;
        }
    }

    @Override
    public boolean isVisible(@NonNull RecipientItem recipient) {
        return true;
    }

    /**
     * Counts only person rows, skipping the publish row. For example, a publish row plus two
     * invitations gives 2. unshareAll uses this as the N in its snackbar.
     */
    @Override
    public int getSharedInfoListSize(@NonNull List<RecipientItem> recipientItems) {
        int size = 0;
        for (RecipientItem recipientItem : recipientItems) {
            if (recipientItem instanceof BusinessPublishItem) {
                continue;
            }
            size++;
        }
        return size;
    }

    @Override
    public Restrictions getRestrictions(RecipientItem recipient) {
        try {
            ShareUtils.NotebookShareItem notebookShareItem = (ShareUtils.NotebookShareItem) recipient.getBackingData();
            ShareRelationshipRestrictions restrictions = notebookShareItem.hasJoined ?
                    ((MemberShareRelationship) notebookShareItem.shareRelationship).getRestrictions() : null;
            return new Restrictions(restrictions, !notebookShareItem.hasJoined, mNotebookShareClient.isLinked(), mNotebookShareClient.isBusiness());
        } catch (Exception e) {
            LOGGER.error("isModifiable(): error", e);
            return Restrictions.createNoRestrictions();
        }
    }

    /**
     * Invitations and rows without a NotebookShareItem can never match the current user.
     */
    public final boolean isRecipientCurrentUser(AppAccountInfo appAccountInfo, @NonNull RecipientItem recipient) {
        if (!(recipient.getBackingData() instanceof ShareUtils.NotebookShareItem)) {
            return false;
        }
        final ShareUtils.NotebookShareItem notebookShareItem = (ShareUtils.NotebookShareItem) recipient.getBackingData();
        final Object shareRelationship = notebookShareItem.shareRelationship;
        if (!(shareRelationship instanceof MemberShareRelationship)) {
            return false;
        }
        // Only joined members carry a recipient user id.
        int recipientUserId = ((MemberShareRelationship) shareRelationship).getRecipientUserId();
        // only the user id is compared
        return appAccountInfo.getUserId() == recipientUserId;
    }

    @Override
    public String getLNBGuid() {
        return mAttachLNBGuid;
    }

    @Override
    public String getNoteGuid() {
        return mAttachGuid;
    }

    // A notebook's shares are removed the same way whatever the title.
    @Override
    public void unshareAll(String tokenKey) {
        unshareAll();
    }

    @Override
    public void unshareAll() {
        // The view may be null; each use below checks it.
        final INewSharingView view = getView();

        // Offline, nothing is sent and the list stays unchanged.
        if (mUtils.isNetworkUnreachable()) {
            if (view != null) {
                view.showErrorMessage(R.string.notebook_sharing_error_network);
            }
            LOGGER.error("unshareAll(): Network unreachable.");
            return;
        }

        // When nothing is removable, the method does nothing: no dialog and no message.
        if (isUnshareAllEnabled()) {
            if (view != null) {
                view.showShareUpdateProgressDialog();
            }

            // One pending removal per person row. The removals only run when the merged stream
            // below is subscribed.
            List<Maybe<Boolean>> unshares = new ArrayList<>();

            // Remove all shares
            for (RecipientItem recipientItem : mRecipientItems) {
                if (recipientItem instanceof BusinessPublishItem) {
                    // dont stop the business share
                    continue;
                }
                // Skipping the user's own membership keeps the user's own access.
                if (isRecipientCurrentUser(mAccount.info(), recipientItem)) {
                    continue;
                }

                final ShareUtils.NotebookShareItem notebookShareItem =
                        (ShareUtils.NotebookShareItem) recipientItem.getBackingData();
                // A null privilege asks for removal. The result callback then gets null too, so
                // the row is dropped from mRecipientItems.
                final ManageNotebookSharesParameters params =
                        mShareUtils.updateShareParams(notebookShareItem, null);
                Maybe<Boolean> maybe = mShareUtils.updateNotebookSharePrivilege(mNotebookShareClient, params)
                        .map(new Function<ManageNotebookSharesResult, Boolean>() {
                            @Override
                            public Boolean apply(ManageNotebookSharesResult manageNotebookSharesResult) throws Exception {
                                return processPrivilegeChangeResult(manageNotebookSharesResult, recipientItem, (ShareRelationshipPrivilegeLevel) null);
                            }
                        });
                unshares.add(maybe);
            }

            // also unpublish it
            if (mNotebookShareClient.isPublished()) {
                // Unpublishes, starts a manual sync, and replaces the publish row in place with an
                // unpublished one that cannot be republished. Keeping the same index keeps the row
                // order.
                unshares.add(Maybe.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        mNotebookShareClient.unpublishNotebook(false);
                        SyncService.startSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                                "auto sync after unpublishing via unshare all" + getClass().getName());

                        // An index loop is used because the row is replaced at its position. Only
                        // the first publish row is replaced.
                        for (int i = 0; i < mRecipientItems.size(); i++) {
                            if (mRecipientItems.get(i) instanceof BusinessPublishItem) {
                                final String businessName = mAccount != null ? mAccount.info().getBusinessName() : "";
                                BusinessPublishItem item = new BusinessPublishItem(businessName, false, null, null, false);
                                mRecipientItems.remove(i);
                                mRecipientItems.add(i, item);
                                break;
                            }
                        }
                        return true;
                    }
                }));
            }

            // Computed before any removal runs, so it counts the rows shown at request time. For
            // example, three person rows that pass filterByActiveUser, on a published notebook,
            // give size 3 and the unshare-and-unpublish message.
            final int size = getSharedInfoListSize(filterByActiveUser(getSharedRecipients()));
            final int successString;
            // The published state is read here, before the unpublish callable runs.
            if (mNotebookShareClient.isPublished() && size > 0) {
                successString = R.string.stop_sharing_with_everyone_notebook_success_and_unpublish;
            } else if (mNotebookShareClient.isPublished()) {
                successString = R.string.stop_sharing_with_everyone_notebook_unpublish;
            } else {
                successString = R.string.stop_sharing_with_everyone_notebook_success;
            }

            // mergeDelayError lets every removal finish before reporting an error, so one failed
            // share does not cancel the others. Either the error callback or the completion
            // callback runs, and only completion shows the success snackbar.
            Maybe.mergeDelayError(unshares)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                                   @Override
                                   public void accept(Boolean aBoolean) throws Exception {
                                       LOGGER.debug("unshareAll(): onSuccess() " + aBoolean);
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) throws Exception {
                                       LOGGER.error("unshareAll(): error", throwable);
                                       if (view != null) {
                                           view.dismissShareUpdateProgressDialog();
                                           // Redraws from the list, which already lacks the rows
                                           // whose removal succeeded.
                                           view.showPeopleWithAccess(mRecipientItems);
                                       }
                                   }
                               }, new Action() {
                                   @Override
                                   public void run() throws Exception {
                                       LOGGER.debug("unshareAll(): onComplete()");
                                       if (view != null) {
                                           view.dismissShareUpdateProgressDialog();
                                           view.showPeopleWithAccess(mRecipientItems);
                                           // Plurr fills the N placeholder with the size counted
                                           // above.
                                           final Plurr plurr = Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), PlurrComponent.class).plurr();
                                           view.showSnackbar(plurr.format(successString, "N", Integer.toString(size)));
                                       }
                                   }
                               }

                    );
        }
    }

    /**
     * Notebooks have no link to unshare, so the result is always empty.
     */
    public final Maybe<String> unshareLink() {
        return Maybe.empty();
    }

    /**
     * Maps the chosen level to a share privilege, skips no-op changes, and sends the update. It
     * then shows success no sooner than mPrivilegeChangeDelay, or reports an error.
     */
    @Override
    public void onPrivilegeChange(@NonNull final RecipientItem recipient, @NonNull PrivilegeLevel newPrivilegeLevel) {
        final INewSharingView view = getView();

        final ShareRelationshipPrivilegeLevel newPrivilege = getShareRelationshipPrivilegeLevel(newPrivilegeLevel);
        final ShareUtils.NotebookShareItem notebookShareItem =
                (ShareUtils.NotebookShareItem) recipient.getBackingData();

        // Offline, an error is shown only for a real change. The list is always redrawn from the
        // unchanged model, so the row shows its stored privilege again.
        if (mUtils.isNetworkUnreachable()) {
            if (view != null) {
                if (newPrivilegeLevel == PrivilegeLevel.UNSHARE || notebookShareItem.isDifferentSharePrivilege(newPrivilege)) {
                    view.showErrorMessage(R.string.notebook_sharing_error_network);
                }
                view.showPeopleWithAccess(mRecipientItems);
            }
            LOGGER.error("onPrivilegeChange(): Network unreachable.");
            return;
        }

        // The comparison uses display levels. For example, a stored level that getSharePrivilege
        // does not list maps to READ_NOTE, so picking READ_NOTE for it counts as no change.
        final PrivilegeLevel currentPrivDisplay = getSharePrivilege(((NotebookRecipientItem) recipient).getPrivilegeLevel());
        if (newPrivilegeLevel == currentPrivDisplay) {
            LOGGER.debug("onPrivilegeChange(): do nothing since the values are the same");
            return;
        } else {
            if (view != null) {
                view.showShareUpdateProgressDialog();
            }
            final ManageNotebookSharesParameters params = mShareUtils.updateShareParams(notebookShareItem, newPrivilege);

            // When the parameters hold no change, only the progress dialog is closed.
            if (ShareUtils.isUpdateNeeded(params)) {

                final Maybe<ManageNotebookSharesResult> maybe = mShareUtils.updateNotebookSharePrivilege(mNotebookShareClient, params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io());

                // The request fails after TIMEOUT_IN_MS. A successful result is written into the
                // model by processPrivilegeChangeResult on the io thread.
                final Maybe<Boolean> zip = maybe
                        .timeout(TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
                        .map(new Function<ManageNotebookSharesResult, Boolean>() {
                                 @Override
                                 public Boolean apply(ManageNotebookSharesResult manageNotebookSharesResult) throws Exception {
                                     return processPrivilegeChangeResult(manageNotebookSharesResult, recipient, newPrivilege);
                                 }
                             }
                        );

                // zip waits for both the timer and the update, so the dialog stays up for at least
                // mPrivilegeChangeDelay even when the server answers sooner.
                Maybe.zip(Maybe.timer(mPrivilegeChangeDelay, TimeUnit.MILLISECONDS), zip, new BiFunction<Long, Boolean, Object>() {
                    @Override
                    public Object apply(Long aLong, Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorComplete(new Predicate<Throwable>() {
                            @Override
                            public boolean test(Throwable throwable) throws Exception {
                                LOGGER.error("staticUpdateNotebookSharePrivilege(): Error", throwable);
                                final INewSharingView view = getView();
                                if (view != null) {
                                    view.showErrorMessage(R.string.operation_failed);
                                    view.showPeopleWithAccess(mRecipientItems);
                                    view.dismissShareUpdateProgressDialog();
                                }
                                return true;
                            }
                        })
                        .subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
                                                                    @Override
                                                                    public void accept(Object success) throws Exception {
                                                                        LOGGER.debug("staticUpdateNotebookSharePrivilege(): success:" + success);
                                                                        INewSharingView view = getView();
                                                                        if (view != null) {
                                                                            // Only an unshare removes a row, so only then is the
                                                                            // list redrawn.
                                                                            if (newPrivilegeLevel == PrivilegeLevel.UNSHARE) {
                                                                                view.showPeopleWithAccess(mRecipientItems);
                                                                            }
                                                                            view.showSnackbar(R.string.new_sharing_permission_changed);
                                                                            view.dismissShareUpdateProgressDialog();
                                                                        }
                                                                    }
                                                                }
                        );
            } else if (view != null) {
                view.dismissShareUpdateProgressDialog();
            }
        }
    }

    /**
     * Throws when the server reports errors, which fails the caller's stream. Otherwise it writes
     * the new privilege into the backing relationship. A null privilege also removes the row from
     * mRecipientItems. Called from the io thread.
     */
    @NonNull
    public final Boolean processPrivilegeChangeResult(ManageNotebookSharesResult result,
                                                      RecipientItem recipient,
                                                      ShareRelationshipPrivilegeLevel newPrivilege) throws Exception {

        if (!ArraysUtil.isEmpty(result.getErrors())) {
            LOGGER.error("processPrivilegeChangeResult(): Failed to update notebook share permission:");
            throw new Exception("processPrivilegeChangeResult(): Failed to update notebook share permission:" + result.getErrors());
        } else {
            // update people with access model
            ShareUtils.NotebookShareItem notebookShareItem = (ShareUtils.NotebookShareItem) recipient.getBackingData();
            // hasJoined decides the relationship type: members hold a best privilege, invitations
            // a plain privilege.
            if (notebookShareItem.hasJoined) {
                ((MemberShareRelationship) notebookShareItem.shareRelationship).setBestPrivilege(newPrivilege);
            } else {
                ((InvitationShareRelationship) notebookShareItem.shareRelationship).setPrivilege(newPrivilege);
            }
            if (newPrivilege == null) {
                // ArrayList.remove calls recipient.equals on each row, which for another
                // NotebookRecipientItem is an identity check, so exactly this row is removed.
                mRecipientItems.remove(recipient);
            }
        }
        LOGGER.error("processPrivilegeChangeResult(): done()");
        return true;
    }

    @Override
    public void onPublishInfoChanged() {
        fetchData();
    }

    public int getPublicLinkSettings() {
        return 0;
    }

    /**
     * Converts a server privilege to a display level. null means no access and becomes UNSHARE.
     * Levels not listed fall back to READ_NOTE.
     */
    public static PrivilegeLevel getSharePrivilege(@Nullable ShareRelationshipPrivilegeLevel privilege) {
        PrivilegeLevel privilegeLevel;
        if (privilege == null) {
            privilegeLevel = PrivilegeLevel.UNSHARE;
        } else
            switch (privilege) {
                case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                    privilegeLevel = PrivilegeLevel.MODIFY_NOTE;
                    break;
                case READ_NOTEBOOK_PLUS_ACTIVITY:
                    privilegeLevel = PrivilegeLevel.READ_NOTE;
                    break;
                case FULL_ACCESS:
                    privilegeLevel = PrivilegeLevel.FULL_ACCESS;
                    break;
                default:
                    privilegeLevel = PrivilegeLevel.READ_NOTE;
            }
        return privilegeLevel;
    }

    /**
     * Inverse of getSharePrivilege. UNSHARE becomes null, which callers treat as removal. For
     * example, READ_NOTE maps to READ_NOTEBOOK_PLUS_ACTIVITY and back to READ_NOTE.
     */
    public static ShareRelationshipPrivilegeLevel getShareRelationshipPrivilegeLevel(PrivilegeLevel privilegeLevel) {
        ShareRelationshipPrivilegeLevel privilege;
        switch (privilegeLevel) {
            case MODIFY_NOTE:
                privilege = ShareRelationshipPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                break;
            case READ_NOTE:
                privilege = ShareRelationshipPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
                break;
            case FULL_ACCESS:
                privilege = ShareRelationshipPrivilegeLevel.FULL_ACCESS;
                break;
            case UNSHARE:
                privilege = null;
                break;
            default:
                privilege = ShareRelationshipPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
        }
        return privilege;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection is closed on a separate thread, so onDestroy does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mNotebookShareClient.closeSyncConnection();
            }
        }).start();

        // Stops a pending load so it cannot deliver after destroy.
        if (mInfoLoadDisposable != null) {
            mInfoLoadDisposable.dispose();
        }
    }


    /**
     * Member rows are marked as joined, which makes later casts treat their relationship as a
     * MemberShareRelationship.
     */
    public final void populateMembers(@Nullable List<MemberShareRelationship> memberShareRelationships) {
        if (ArraysUtil.isEmpty(memberShareRelationships)) {
            return;
        }
        for (MemberShareRelationship memberShareRelationship : memberShareRelationships) {
            String photoUrl = mNotebookShareClient.getPhotoUrl(memberShareRelationship);
            mRecipientItems.add(new NotebookRecipientItem(new ShareUtils.NotebookShareItem(memberShareRelationship.getDisplayName(),
                    true,
                    memberShareRelationship, photoUrl)));
        }
    }

    /**
     * Invitation rows are marked as not joined, so later casts treat their relationship as an
     * InvitationShareRelationship.
     */
    public final void populateInvitations(@Nullable List<InvitationShareRelationship> invitations) {
        if (ArraysUtil.isEmpty(invitations)) {
            return;
        }
        for (InvitationShareRelationship invitationShareRelationship : invitations) {
            String photoUrl = mNotebookShareClient.getPhotoUrl(invitationShareRelationship);
            mRecipientItems.add(new NotebookRecipientItem(new ShareUtils.NotebookShareItem(invitationShareRelationship.getDisplayName(),
                    false,
                    invitationShareRelationship, photoUrl)));
        }
    }


    /**
     * List row wrapping one NotebookShareItem. Every row reports view type 0.
     */
    public static class NotebookRecipientItem implements RecipientItem<ShareUtils.NotebookShareItem> {

        public ShareUtils.NotebookShareItem data;

        public NotebookRecipientItem(ShareUtils.NotebookShareItem backingData) {
            data = backingData;
        }

        /**
         * Equal to a NotebookShareItem when that item equals the wrapped one. Against anything
         * else, Object.equals applies, which is identity.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof ShareUtils.NotebookShareItem) {
                return other.equals(data);
            }
            return super.equals(other);
        }

        @Override
        public ShareUtils.NotebookShareItem getBackingData() {
            return data;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        /**
         * Reads the member's best privilege or the invitation's privilege. This becomes null after
         * a successful unshare writes null into it.
         */
        public ShareRelationshipPrivilegeLevel getPrivilegeLevel() {
            return data.hasJoined ? ((MemberShareRelationship) data.shareRelationship).getBestPrivilege() :
                    ((InvitationShareRelationship) data.shareRelationship).getPrivilege();

        }
    }

}

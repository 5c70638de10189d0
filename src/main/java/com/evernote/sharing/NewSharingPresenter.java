/*
 * Provides the shared presenter logic for a sharing screen, built on ThirtyInch's TiPresenter with
 * an INewSharingView. Subclasses supply the data loading, visibility and per-recipient rules.
 * Attaching a view always triggers fetchData. The helpers filter recipient lists, map between
 * selection indexes and privilege levels, and route email requests and results to the view when
 * one is attached. The note and notebook guids are annotated with @State so they are kept with the
 * presenter's saved state.
 */
package com.evernote.sharing;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.edam.notestore.ShareRelationshipRestrictions;
import com.evernote.ui.EmailActivityResult;
import com.evernote.util.Global;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.grandcentrix.thirtyinch.TiPresenter;

public abstract class NewSharingPresenter extends TiPresenter<INewSharingView> {

    public Logger LOGGER;

    /**
     * Fifteen seconds expressed in milliseconds, which is 15000.
     */
    public static final long TIMEOUT_IN_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Source-retained IntDef, so it only lets tooling check that ints are one of the six constants
     * below and has no runtime effect.
     */
    @IntDef({
            VIEW_TYPE_RECIPIENT,
            VIEW_TYPE_BUSINESS_PUBLISHING,
            VIEW_TYPE_HEADER,
            VIEW_TYPE_PARENT_NB_SHARED,
            VIEW_TYPE_CONSOLIDATED_ANONYMOUS_SHARED,
            VIEW_TYPE_FOOTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}
    public static final int VIEW_TYPE_RECIPIENT                   = 0;
    public static final int VIEW_TYPE_BUSINESS_PUBLISHING         = 1;
    public static final int VIEW_TYPE_HEADER                      = 2;
    public static final int VIEW_TYPE_PARENT_NB_SHARED            = 3;
    public static final int VIEW_TYPE_CONSOLIDATED_ANONYMOUS_SHARED = 4;
    public static final int VIEW_TYPE_FOOTER                      = 5;

    @com.evernote.android.state.State
    public String mAttachGuid;
    @com.evernote.android.state.State
    public String mAttachLNBGuid;

    /**
     * Fixed at construction, unlike the account and guids, which stay reassignable.
     */
    public final boolean mIsLinked;
    public final boolean mIsBusiness;
    public AppAccount mAccount;

    public NewSharingPresenter(Logger logger, String noteGuid, String lnbGuid, AppAccount account, boolean isLinked, boolean isBusiness) {
        LOGGER = logger;
        mAttachGuid = noteGuid;
        mAttachLNBGuid = lnbGuid;
        mAccount = account;
        mIsLinked = isLinked;
        mIsBusiness = isBusiness;
    }

    /**
     * Defaults to 650 and is replaced only through setPrivilegeChangeDelay.
     */
    public long mPrivilegeChangeDelay = 650;

    public String mParentNotebookGuid;

    /**
     * Fetch the data on which the implementation of this presenter operates.
     */
    public abstract void fetchData();

    public abstract Restrictions getRestrictions(RecipientItem item);

    /**
     * Base default allows sharing; subclasses override to restrict it.
     */
    public boolean hasSharePermission() {
        return true;
    }

    /**
     * Base default denies email; subclasses override to allow it.
     */
    public boolean hasEmailPermission() {
        return false;
    }

    public abstract boolean isModifiable(@NonNull RecipientItem item);

    public abstract List<RecipientItem> getSharedRecipients();
    public abstract int getSharedInfoListSize(@NonNull List<RecipientItem> items);

    public abstract boolean isPublicLinkEnabled();
    public abstract String getPublicLink();
    public abstract void setPublicLink(String link);
    public void onPublishInfoChanged() {
    }

    public abstract boolean isUnshareAllEnabled();
    public abstract void unshareAll(String tokenKey);
    public abstract void unshareAll();
    public abstract void onPrivilegeChange(@NonNull RecipientItem item, @NonNull PrivilegeLevel newPrivilege);
    public abstract boolean showLinkRelatedViewsAndOptions();

    /**
     * No-op here; the attached view is reached through getView() from TiPresenter.
     */
    public void setView(INewSharingView view) {
    }

    /**
     * Filter the list of RecipientItems to include only those which should be visible in the UI.
     * @param items the items to filter, may be null
     * @return the visible items, or an empty list if items is null
     */
    @NonNull
    public List<RecipientItem> filterByActiveUser(@Nullable final List<RecipientItem> items) {
        // A null input yields the immutable empty list, so callers must not add to the result.
        if (items == null) {
            return Collections.emptyList();
        }

        // fromIterable has no scheduler, so blockingGet runs the filter synchronously on the
        // calling thread and keeps the input order; for [a, b, c] with isVisible(b) false the
        // result is [a, c].
        final List<RecipientItem> visibleItems = Observable.fromIterable(items)
                .filter(new Predicate<RecipientItem>() {
                    @Override
                    public boolean test(RecipientItem item) throws Exception {
                        return isVisible(item);
                    }
                }).toList().blockingGet();
        return visibleItems;
    }

    /**
     * Filter out any BusinessPublishItem that is not truly published yet.
     * @param items the items to filter
     * @return A list that does not contain any unpublished BusinessPublishItems
     */
    @NonNull
    public List<RecipientItem> filterUnpublishedNotebooks(@NonNull final List<RecipientItem> items) {
        // items must not be null, since fromIterable rejects a null source; unlike
        // filterByActiveUser there is no null check.
        return Observable.fromIterable(items).filter(new Predicate<RecipientItem>() {
            @Override
            public boolean test(RecipientItem recipientItem) throws Exception {
                // Only BusinessPublishItem entries can be dropped, and only when isPublished() is
                // false; every other item is kept.
                if (recipientItem instanceof BusinessPublishItem) {
                    return ((BusinessPublishItem) recipientItem).isPublished();
                }
                return true;
            }
        }).toList().blockingGet();
    }

    public abstract boolean isVisible(@NonNull RecipientItem item);
    public abstract String getNoteGuid();
    public abstract String getLNBGuid();

    @NonNull
    public static PrivilegeLevel getPrivilegeLevelFromSelection(int selection) {
        switch(selection) {
            case 1:
                return PrivilegeLevel.MODIFY_NOTE;
            case 2:
                return PrivilegeLevel.READ_NOTE;
            case 3:
                return PrivilegeLevel.UNSHARE;
            default:
                return PrivilegeLevel.FULL_ACCESS;
        }
    }

    // Maps a privilege level value to the index of the matching selection; unknown values select index 1.
    @NonNull
    public int getSelectionFromPrivilegeLevel(int privilegeLevel) {
        // Level 2 maps to index 0, 1 to 1 and 0 to 2. Feeding index 0 back into
        // getPrivilegeLevelFromSelection yields FULL_ACCESS.
        if (privilegeLevel == 2) {
            return 0;
        } else if (privilegeLevel == 1) {
            return 1;
        } else if (privilegeLevel == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    public void emailNote(String email) {
        // Nothing happens when no view is attached; a non-null notebook guid is passed as the flag
        // that the note lives in a linked notebook.
        INewSharingView view = getView();
        if (view != null) {
            view.showEmailDialog(email, getNoteGuid(), getLNBGuid() != null, getLNBGuid());
        }
    }

    public void onUserClickPrivateLink() {
        // No-op by default.
    }

    public void handleEmailResult(@NonNull EmailActivityResult result) {
        // The success event is tracked even if the view has detached.
        if (result.isSuccess()) {
            Global.tracker().trackDataWarehouseEvent("sharing", "share_note", "share_email");
        }
        INewSharingView view = getView();
        if (view != null) {
            // Success shows the result with false and a send failure with true; any other outcome
            // shows nothing.
            if (result.isSuccess()) {
                view.showEmailResult(false);
            }else if (result.isSendFailed()){
                view.showEmailResult(true);
            }
        }
    }

    @VisibleForTesting
    public void setPrivilegeChangeDelay(long delay) {
        mPrivilegeChangeDelay = delay;
    }

    @Override
    public void onAttachView(@NonNull INewSharingView newSharingView) {
        // Calling super first attaches the view, so fetchData can reach it through getView(); data
        // is refetched on every attach.
        super.onAttachView(newSharingView);
        fetchData();
    }

    /**
     * Per-recipient switches for the privilege choices; every flag starts enabled and mIsPending
     * starts false.
     */
    public static class Restrictions {
        public boolean mUnshareEnabled = true;
        public boolean mViewEnabled = true;
        public boolean mEditEnabled = true;
        public boolean mFullAccessEnabled = true;
        public boolean mIsPending = false;

        public static Restrictions createNoRestrictions() {
            return new Restrictions();
        }

        public static Restrictions createUnshareDisabledRestrictions() {
            Restrictions restrictions = new Restrictions();
            restrictions.mUnshareEnabled = false;
            return restrictions;
        }

        /**
         * When srr is present, each "no set" flag is inverted into an enabled flag; without srr
         * all choices stay enabled. mUnshareEnabled is never taken from srr.
         */
        public Restrictions(@Nullable ShareRelationshipRestrictions srr,
                                    boolean isPending,
                                    boolean isLinked,
                                    boolean isBusiness) {
            if (srr != null) {
                this.mFullAccessEnabled = !srr.isNoSetFullAccess();
                this.mEditEnabled = !srr.isNoSetModify();
                this.mViewEnabled = !srr.isNoSetReadPlusActivity();
            } else {
                this.mUnshareEnabled = true;
                this.mViewEnabled = true;
                this.mEditEnabled = true;
                this.mFullAccessEnabled = true;
            }
            this.mIsPending = isPending;

            // Unshare is disabled for linked entities of non-business users
            this.mUnshareEnabled = !(isLinked && !isBusiness);
        }

        public Restrictions() {
        }

        @Override
        public boolean equals(Object object) {
            // Equality compares all five flags; a non-Restrictions argument falls back to Object
            // identity, which is false.
            if (object instanceof Restrictions) {
                Restrictions restrictions = (Restrictions) object;
                return mUnshareEnabled == restrictions.mUnshareEnabled
                        && mViewEnabled == restrictions.mViewEnabled
                        && mEditEnabled == restrictions.mEditEnabled
                        && mFullAccessEnabled == restrictions.mFullAccessEnabled
                        && mIsPending == restrictions.mIsPending;
            }

            return super.equals(object);
        }
    }

    /**
     * Each list row reports one of the ViewType constants and exposes its underlying data of type
     * T.
     */
    public static interface RecipientItem<T>  {
        int getViewType();

        T getBackingData();
    }

    public enum PrivilegeLevel {
        READ_NOTE,
        MODIFY_NOTE,
        FULL_ACCESS,
        UNSHARE
    }
}

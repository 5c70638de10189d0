/*
 * Adds one shortcut to an account's shortcut table off the main thread and reports the outcome.
 * Either constructor fills the shortcut fields: the Intent one reads them from extras and may stop
 * early at the shortcut limit, while the other takes them as given. doInBackground calls
 * doBackgroundWork, which may first map the identifier or linked notebook guid to original guids,
 * then inserts the row at order 1, bumps every other row's order and updates the account counters.
 * onPostExecute then shows a toast, broadcasts the change and calls the listener. The fields
 * mTooManyShortcuts and mAlreadyExists carry state from the constructor and worker thread to
 * onPostExecute.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.obnevio.everconnection.R;

import java.util.Map;

public final class ShortcutAdditionTask extends AsyncTask<Void, Void, Void> {


    /**
     * Keys for the extras of the Intent passed to the first constructor; STACK_NAME replaces GUID
     * as the identifier for stack shortcuts, and IS_LINKED or a non-empty LINKED_NOTEBOOK_GUID
     * turns on resolution of linked info.
     */
    public static final class Extra {

        public static final String TITLE = "title";
        public static final String TYPE = "TYPE";
        public static final String GUID = "guid";
        public static final String STACK_NAME = "stack_name";
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
        public static final String IS_LINKED = "is_linked_flag";

    }

    public static final Logger LOGGER = Logger.getLogger(ShortcutAdditionTask.class);

    /**
     * Kept for the whole run and used in onPostExecute for the broadcast; doBackgroundWork does
     * nothing while it is null.
     */
    @SuppressLint("StaticFieldLeak")
    public Context mContext;
    public AppAccount mAccount;
    /**
     * Set by doBackgroundWork: true when the insert step finished without throwing, even if the
     * row already existed; read through backgroundWorkCompletedSuccessfully().
     */
    public boolean mBackgroundWorkCompletedSuccessfully;

    @Nullable
    public ShortcutType mShortcutType;
    public String mIdentifier;
    public String mLinkedNotebookGuid;
    /**
     * When true, doBackgroundWork maps tag, note and notebook references to original notebook
     * guids before inserting.
     */
    public boolean mResolveLinkedInfo;
    /**
     * Set when the provider insert returned null, which is taken to mean the shortcut is already
     * present; onPostExecute then shows the already-exists toast instead of broadcasting.
     */
    public boolean mAlreadyExists;
    public ShortcutUtils.ShortcutModifiedListener mCallback;
    /**
     * Set only by the Intent constructor at the limit; it turns doBackgroundWork into a no-op and
     * makes onPostExecute return at once, since the callback has already run.
     */
    private boolean mTooManyShortcuts;

    /**
     * @param context              context that can add a shortcut
     * @param account              the account the shortcut is added to
     * @param addShortcutParams    an Intent with the extras describing the shortcut
     * @param shortcutModifiedCall the callback when completed
     */
    public ShortcutAdditionTask(
            @NonNull final Context context,
            final AppAccount account,
            @NonNull final Intent addShortcutParams,
            @Nullable final ShortcutUtils.ShortcutModifiedListener shortcutModifiedCall) {
        mContext = context;
        mAccount = account;
        mCallback = shortcutModifiedCall;
        // The current shortcut map is read here only to check its size against the limit below.
        Map<String, Boolean> shortcuts = account.shortcuts().getCurrentShortcutsMap();
        String type = addShortcutParams.getStringExtra(Extra.TYPE);

        // An unknown or missing TYPE extra leaves mShortcutType null, so the switch is skipped and
        // the row is later inserted without a shortcut_type value.
        mShortcutType = ShortcutType.Companion.findByValue(type);
        mIdentifier = addShortcutParams.getStringExtra(Extra.GUID);
        mLinkedNotebookGuid = addShortcutParams.getStringExtra(Extra.LINKED_NOTEBOOK_GUID);
        boolean isLinked = addShortcutParams.getBooleanExtra(Extra.IS_LINKED, false);

        // Computed before the switch, so a notebook shortcut that came with a linked guid still
        // has its identifier resolved later, even though its linked guid is cleared below.
        mResolveLinkedInfo = !TextUtils.isEmpty(mLinkedNotebookGuid) || isLinked;

        if (mShortcutType != null) {
            switch (mShortcutType) {
                case NOTE:
                    break;
                case NOTEBOOK:
                    // this really needs to be null, added it here just to make this unambiguous
                    // to anyone who reads it
                    mLinkedNotebookGuid = null;
                    break;
                case TAG:
                    break;
                case STACK:
                    // Stacks are keyed by name rather than by guid, so the identifier comes from
                    // STACK_NAME.
                    mIdentifier = addShortcutParams.getStringExtra(Extra.STACK_NAME);
                    break;
                default:
                    break;
            }
        }

        LOGGER.debug("attempting to add shortcut...");
        // At 250 or more shortcuts the user is warned and the callback runs here. No shortcut is
        // added in that case. The other constructor applies no limit.
        if (shortcuts.size() >= 250) {
            mTooManyShortcuts = true;
            GATracker.trackEvent("internal_android_click", "ShortcutsFragment", "tooManyShortcuts", 0L);
            ToastUtils.showToast(R.string.shortcuts_too_many_title, Toast.LENGTH_LONG);
            if (mCallback != null) {
                mCallback.shortcutModificationComplete();
            }

            return;
        }
        LOGGER.debug("current shortcuts: " + shortcuts.size());
        GATracker.trackEvent("internal_android_click", "ShortcutsFragment", "addShortcut" + mShortcutType, 0L);
    }

    /**
     * Builds the task from explicit values with no extra parsing; the caller decides whether
     * linked info must be resolved.
     */
    public ShortcutAdditionTask(Context context,
            AppAccount account,
            @NonNull ShortcutType shortcutType,
            String identifier,
            String linkedNotebookGuid,
            boolean resolveLinkedInfo,
            ShortcutUtils.ShortcutModifiedListener completedListener) {
        mContext = context;
        mShortcutType = shortcutType;
        mIdentifier = identifier;
        mAccount = account;
        mCallback = completedListener;
        mResolveLinkedInfo = resolveLinkedInfo;
        mLinkedNotebookGuid = linkedNotebookGuid;
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return mBackgroundWorkCompletedSuccessfully;
    }

    /**
     * Does the database work synchronously, so it can also be called directly outside the
     * AsyncTask; refreshCache controls whether the account's shortcut cache is rebuilt after a
     * successful insert. It always returns null; results are left in mAlreadyExists and
     * mBackgroundWorkCompletedSuccessfully.
     */
    public Void doBackgroundWork(boolean refreshCache) {
        if (mContext == null || mTooManyShortcuts) {
            return null;
        }

        if (mResolveLinkedInfo && mShortcutType != null) {
            switch (mShortcutType) {
                case TAG:
                    // Look up the notebook the tag belongs to. A tag of the accessible business
                    // keeps no linked notebook guid; otherwise the original linked notebook guid is stored.
                    TagUtil.TagNotebookInfo info = mAccount.tags().getOriginalTagNotebookInfo(mIdentifier);
                    if (mAccount.info().canAccessBusiness()
                            && mAccount.info().getBusinessId() == info.businessId) {
                        mLinkedNotebookGuid = null;
                    } else {
                        mLinkedNotebookGuid = info.originalLinkedNotebookGuid;
                    }

                    break;
                case NOTE:
                    // there's a corresponding linked notebook for this
                    if (!TextUtils.isEmpty(mLinkedNotebookGuid)) {
                        // Only a non-empty linked guid is mapped; an empty one is left as it is
                        // and, being non-null, is still stored.
                        mLinkedNotebookGuid = mAccount.notebooks().getOriginalNotebookGuid(mLinkedNotebookGuid);
                    }

                    break;
                case NOTEBOOK:
                    // For notebooks the identifier itself is mapped to its original guid, while
                    // the linked guid is left unchanged.
                    mIdentifier = mAccount.notebooks().getOriginalNotebookGuid(mIdentifier);
                    break;
                default:
                    // ignore everything else
                    break;
            }
        }

        ContentValues initialValues = new ContentValues();
        // Each new shortcut is inserted at order 1 and the increment update below pushes the
        // others down, so the newest one comes first.
        initialValues.put("shortcut_order", 1);
        if (mShortcutType != null) {
            initialValues.put("shortcut_type", mShortcutType.getValue());
        }

        // Without an identifier, the type value itself becomes the identifier, so a shortcut of a
        // type that has no guid is keyed by its own type string.
        if (mIdentifier != null) {
            initialValues.put("identifier", mIdentifier);
        } else if (mShortcutType != null) {
            initialValues.put("identifier", mShortcutType.getValue());
        }

        // The linked notebook guid is stored whenever one is present.
        if (mLinkedNotebookGuid != null) {
            initialValues.put("linked_notebook_guid", mLinkedNotebookGuid);
        }

        try {
            // A null result from insert is treated as a duplicate: counters and cache are left
            // alone and only mAlreadyExists is set.
            if (mAccount.getWriteHelper().insert(EvernoteContract.Shortcuts.CONTENT_URI, initialValues) != null) {
                // shift the order numbers of all other shortcuts by one
                mAccount.getWriteHelper().update(EvernoteContract.Shortcuts.INCREMENT_URI, null,
                        "not (identifier= ? AND shortcut_type= ?)",
                        new String[]{mIdentifier, mShortcutType.getValue()});

                // The preference timestamp and shortcut counters change only after a real insert,
                // so a duplicate never raises the stored shortcut count.
                mAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                mAccount.info().setUserAddedShortcutOnAndroid();
                mAccount.info().setNumberOfShortcuts(mAccount.info().getNumberOfShortcuts() + 1);

                // Rebuilding the cache lets the next limit check in the Intent constructor see the
                // new size.
                if (refreshCache) {
                    mAccount.shortcuts().initShortcutsCache(true);
                }

            } else {
                mAlreadyExists = true;
            }

            mBackgroundWorkCompletedSuccessfully = true;
        } catch (Exception ex) {
            // The exception is logged and reported only through the success flag; it is not
            // rethrown.
            LOGGER.error("error adding shortcut", ex);
            mBackgroundWorkCompletedSuccessfully = false;
        }

        return null;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Runs on the AsyncTask worker thread and always asks for a cache refresh.
        return doBackgroundWork(true);
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // In the limit case the constructor already showed its toast and ran the callback, so
        // nothing is repeated here.
        if (mTooManyShortcuts) {
            return;
        }

        if (mAlreadyExists) {
            ToastUtils.showToast(R.string.shortcut_already_exists, Toast.LENGTH_LONG);
        } else {
            // Only a newly added shortcut is broadcast and synced; the duplicate case shows its
            // toast and skips this.
            ShortcutUtils.dispatchShortcutsUpdatedBroadcastAndStartSync(mContext, "Shortcuts addition task");
            ToastUtils.showToast(R.string.shortcut_added, Toast.LENGTH_LONG);
        }

        // The listener runs last, after the toast, in both the duplicate and the added case.
        if (mCallback != null) {
            mCallback.shortcutModificationComplete();
        }
    }

}

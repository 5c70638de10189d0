/*
 * Removes one shortcut row from the account's shortcut table on a background thread, then closes
 * the gap in the stored order and reports back on the main thread. The constructor captures the
 * target (type, identifier, linked notebook guid). doBackgroundWork can first map these to their
 * original identifiers, then reads the row's order, deletes the row, shifts the higher orders down
 * and sets mDeleteSucceeded. onPostExecute then broadcasts the change, starts sync, shows a toast
 * and calls the listener. doBackgroundWork can also be called directly with syncShortcuts false,
 * with the outcome read afterwards through backgroundWorkCompletedSuccessfully.
 */
package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class ShortcutDeletionTask extends AsyncTask<Void, Void, Void> {

    public static final Logger LOGGER = Logger.getLogger(ShortcutDeletionTask.class);

    @SuppressLint("StaticFieldLeak")
    public Context mContext;
    public String mIdentifier;
    @Nullable
    public ShortcutType mType;
    public String mLinkedNotebookGuid;
    public boolean mResolveLinkedInfo;

    public AppAccount mAccount;

    public ShortcutUtils.ShortcutModifiedListener mCallback;

    public boolean mDeleteSucceeded;

    public ShortcutDeletionTask(Context context, AppAccount account, @Nullable ShortcutType type, String identifier,
                                String linkedNotebookGuid,
                                boolean resolveLinkedInfo, ShortcutUtils.ShortcutModifiedListener callback) {
        mContext = context;
        mType = type;
        mIdentifier = identifier;
        mAccount = account;
        mCallback = callback;
        mResolveLinkedInfo = resolveLinkedInfo;
        // The linked notebook guid is kept only for non-notebook types, and a null type also keeps
        // it; for notebook shortcuts the field stays null.
        if (type != ShortcutType.NOTEBOOK) {
            mLinkedNotebookGuid = linkedNotebookGuid;
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }

    /**
     * Do the removal work on a background thread, with the option to skip re-initializing the
     * shortcuts cache afterwards.
     */
    public Void doBackgroundWork(boolean syncShortcuts) {
        if (mContext != null && mAccount != null) {
            if (mResolveLinkedInfo) {
                // With mResolveLinkedInfo set, the identifiers are replaced by their original ones
                // before the lookup, so the query matches the stored shortcut row.
                if (mType == ShortcutType.NOTEBOOK) {
                    mIdentifier = mAccount.notebooks().getOriginalNotebookGuid(mIdentifier);
                } else if (mType == ShortcutType.TAG) {
                    TagUtil.TagNotebookInfo info = mAccount.tags().getOriginalTagNotebookInfo(mIdentifier);
                    // A tag in the account's own business needs no linked notebook guid, so it is
                    // cleared; any other tag takes the guid of its original linked notebook.
                    if (mAccount.info().canAccessBusiness() && mAccount.info().getBusinessId() == info.businessId) {
                        mLinkedNotebookGuid = null;
                    } else {
                        mLinkedNotebookGuid = info.originalLinkedNotebookGuid;
                    }
                } else if (mType == ShortcutType.NOTE && !TextUtils.isEmpty(mLinkedNotebookGuid)) {
                    mLinkedNotebookGuid = mAccount.notebooks().getOriginalNotebookGuid(mLinkedNotebookGuid);
                }
            }

            // With no identifier, the type's own value serves as the identifier, for shortcuts
            // that have no separate identifier.
            String identifier = mIdentifier == null ? mType.getValue() : mIdentifier;

            String whereClause = "shortcut_type=? AND identifier=?";
            String[] whereArgs = null;

            Cursor cursor = null;
            Integer orderVal = null;
            try {
                // If the query throws, orderVal stays null and the delete step below is skipped.
                whereArgs = new String[]{mType.getValue(), identifier};
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Shortcuts.CONTENT_URI, new String[]{"shortcut_order"},
                    whereClause, whereArgs, null);

                // Only the first matching row's order is read.
                if (cursor != null && cursor.moveToFirst()) {
                    orderVal = cursor.getInt(0);
                }
            } catch (Exception e) {
                LOGGER.error("error checking if shortcut exists before removal", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            // Nothing is deleted when no matching row was found, and mDeleteSucceeded then stays
            // false.
            if (orderVal != null) {
                try {
                    mAccount.getDeleteHelper().delete(EvernoteContract.Shortcuts.CONTENT_URI, whereClause, whereArgs);
                    // Rows ordered after the removed one move down by one to keep the orders
                    // contiguous; removing order 2 from orders 0 to 4 turns 3 and 4 into 2 and 3.
                    mAccount.getWriteHelper().update(EvernoteContract.Shortcuts.DECREMENT_URI, null, "shortcut_order>" + orderVal, null);
                    mAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                    if (syncShortcuts) {
                        mAccount.shortcuts().initShortcutsCache(true);
                    }
                    // Set only after the delete, the reorder, the timestamp and the optional cache
                    // refresh have all completed without an exception.
                    mDeleteSucceeded = true;
                } catch (Exception e) {
                    LOGGER.error("error removing shortcut", e);
                }
            }
        }

        return null;
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return mDeleteSucceeded;
    }

    @Override
    public void onPostExecute(Void result) {
        // Runs whatever mDeleteSucceeded holds, so the broadcast, the toast and the callback also
        // happen when no row was removed.
        ShortcutUtils.dispatchShortcutsUpdatedBroadcastAndStartSync(mContext, "Shortcuts deletion task");
        ToastUtils.showToast(R.string.shortcut_removed, Toast.LENGTH_LONG);
        if (mCallback != null) {
            mCallback.shortcutModificationComplete();
        }
    }
}

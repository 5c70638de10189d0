package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.edam.note.repair.EnmlRepairDialog;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipInfo;
import com.evernote.context.ContextManager;
import com.evernote.edam.type.Note;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.DialogHelper;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.DialogUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * Fragment class that contains the note viewer itself.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

    public boolean mUpsellableMimes;
    public boolean mbIsFitToScreenPossible;
    public boolean mNeedsViewOriginal;
    public boolean mNeedsReclipButton;
    public String mMime;
    public boolean mHasImages;
    public boolean mHasAttachments;
    public long mTotalImageSize;
    public int mNoteEnmlSize;
    public boolean mIsNoteCached;
    public long mTotalUnCachedNoteSize;

    public String mMoveTitle;
    public String mMoveNoteGuid;
    public String mMoveNotebookGuid;

    /**
     * Volatile so a change from one thread is seen by others.
     */
    public volatile boolean mHandlingNbClick = false;
    public boolean mBottomBannerDismissed;

    public void analyzeNoteAttachments(String attributionApp, String contentClass, String noteGuid, String lnbGuid) {
        // All results are reset first so values from a previously analysed note never carry over,
        // even when the query fails or returns no rows.
        mbIsFitToScreenPossible = false;
        mHasAttachments = false;
        mHasImages = false;
        mUpsellableMimes = false;
        mTotalImageSize = 0;

        boolean isFromWebClip;

        // The attribution check ignores case.
        isFromWebClip = "web.clip".equalsIgnoreCase(attributionApp) ||
                "mail.smtp".equalsIgnoreCase(attributionApp) ||
                "mail.clip".equalsIgnoreCase(attributionApp);

        // The note body counts toward the uncached total only when the note itself is not cached.
        // Uncached resource lengths are added below, so an uncached 2000-byte body plus one
        // uncached 500-byte resource gives 2500.
        mTotalUnCachedNoteSize = 0;
        if (!mIsNoteCached) {
            mTotalUnCachedNoteSize = mNoteEnmlSize;
        }

        Cursor cursor = null;
        try {
            // Resources are looked up under the updated guid, so a note whose guid changed still
            // finds its rows.
            String updatedNoteGuid = EvernoteService.getUpdatedGuid(getAccount(), noteGuid, 0);
            // Resources of linked notebooks live in a separate table and must match both the note
            // and the linked notebook.
            if (lnbGuid != null) {
                cursor = this.getAccount().getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[]{"guid",
                        "mime", "cached", "length", "ink_signature"}, "note_guid=? AND linked_notebook_guid=?",
                        new String[]{updatedNoteGuid, lnbGuid}, null);
            } else {
                cursor = this.getAccount().getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"guid",
                        "mime", "cached", "length", "ink_signature"}, "note_guid=?",
                        new String[]{updatedNoteGuid}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mHasAttachments = true;
                    String mime = cursor.getString(1);

                    boolean cached = cursor.getInt(2) != 0;
                    if (!cached) {
                        int len = cursor.getInt(3);
                        mTotalUnCachedNoteSize += len;
                    }

                    if (!TextUtils.isEmpty(mime)) {
                        final String inkgen = cursor.getString(4);
                        if (mime.startsWith("image/")) {
                            // Images with an ink signature are not counted as images or toward the
                            // image size, but they can still enable fit-to-screen below.
                            if (inkgen == null) {
                                mHasImages = true;
                                mTotalImageSize += cursor.getInt(3);
                            }
                            // Fit-to-screen needs at least one image, a note not attributed to web
                            // or mail clipping, and either no content class or the Skitch one.
                            if (!isFromWebClip && (TextUtils.isEmpty(contentClass) ||
                                    ContentClass.SKITCH.value().equals(contentClass))) {
                                mbIsFitToScreenPossible = true;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void appendResource(final DraftResource resource) {
        LOGGER.debug("Appending marked up resource.");
        try {
            DraftEditHelper helper = new DraftEditHelper(getGuid(), mLinkedNotebookGuid, mIsLinked, getAccount().info());
            // A missing MIME type is derived from the resource URI before appending.
            if (TextUtils.isEmpty(resource.mMime)) {
                resource.mMime = MimeUtil.mimeTypeForUri(resource.getUri(), mActivity);
            }

            helper.appendResource(mActivity, resource, -1, false);
        } catch (Exception e) {
            LOGGER.error("appendResource()::Unable to save markup", e);
            // Failure handling is posted through mHandler. It removes dialog 309 and toasts only
            // while an activity is still set.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(309);
                    if (mActivity != null) {
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Only dialog ids registered to this fragment are built here.
     */
    public boolean canBuildDialog(int id) {
        return FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, this);
    }

    @Override
    public Dialog buildDialog(int id, int messageId) {
        switch (id) {
            case 318: {
                return buildAllViewersDialog();
            }
            case 304: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                LayoutInflater inflater = this.mActivity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.sync_preferences_dialog, null);
                builder.setView(dialogView);

                String notebookName = getAccount().notebooks().getNotebookName(mLinkedNotebookGuid, true);

                builder.setTitle(String.format(this.mActivity.getString(R.string.sync_preference_title), notebookName));

                final RadioGroup group = ((RadioGroup) dialogView.findViewById(R.id.selection_group));
                RadioButton offlineButton = ((RadioButton) dialogView.findViewById(R.id.offline));
                // The offline choice is shown only when the offline notebook feature is available
                // for this account.
                if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.OFFLINE_NOTEBOOK, getAccount())) {
                    offlineButton.setVisibility(View.GONE);
                } else {
                    offlineButton.setVisibility(View.VISIBLE);
                }

                (((RadioButton) dialogView.findViewById(R.id.dont_sync))).setChecked(true);

                // Don't-sync is preselected and remembered, so pressing OK without changing the
                // choice writes nothing and starts no sync.
                final int startingSelection = group.getCheckedRadioButtonId();

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int id2Sync = group.getCheckedRadioButtonId();
                        if (startingSelection != id2Sync) {
                            // NONE remains only if the checked id matches none of the three
                            // buttons.
                            SyncMode mode = SyncMode.NONE;
                            switch (id2Sync) {
                                case R.id.sync:
                                    LOGGER.info("Sync Chosen");
                                    mode = SyncMode.META;
                                    break;
                                case R.id.offline:
                                    LOGGER.info("Offline Chosen");
                                    mode = SyncMode.ALL;
                                    break;
                                case R.id.dont_sync:
                                    LOGGER.info("Don't Sync Chosen");
                                    mode = SyncMode.NEVER;
                                    break;
                            }

                            ContentValues cv = new ContentValues();
                            cv.put("sync_mode", mode.getValue());
                            // The chosen mode is stored on the linked notebook row, then a sync is
                            // started so it takes effect.
                            getAccount().getWriteHelper().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, cv, "guid=?", new String[]{mLinkedNotebookGuid});

                            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "notebook {" + mLinkedNotebookGuid + "} not synced, " + getClass().getName());
                        }
                        // OK, Cancel and back all finish the activity.
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });

                return builder.create();
            }
            case 322:
                return createQuotaExceededDialog();
            case 319:
                return ContextManager.createContextEducationDialog(mActivity, 0);
            case 323: {
                return DialogUtil.createBackToWorkChatToolTipDialog(mActivity, R.string.back_to_work_chat_from_note_tooltip_title);
            }
            case 312: {
                EnmlRepairDialog enmlErrorDialog = new EnmlRepairDialog(mActivity);

                if (mScreenTitle == null) {
                    try {
                        getAccount().notes().getNoteTitle(getGuid(), mIsLinked);
                    } catch (Throwable throwable) {
                        LOGGER.error(throwable);
                    }
                }
                enmlErrorDialog.setErrorMessage(Html.fromHtml(Evernote.getEvernoteApplicationContext().getString(R.string.enml_error_usr_msg_no_title)));

                // The last-version choice is offered only when a saved last version exists.
                if (!Draft.doesLastVersionExist(getAccount(), getGuid(), mIsLinked)) {
                    enmlErrorDialog.hideLastVersionOption();
                }
                enmlErrorDialog.setCallback(new EnmlRepairDialog.RepairCallback() {
                    @Override
                    public void later() {
                        betterRemoveDialog(312);
                        finishActivity();
                    }

                    @Override
                    public void revertToPlainText() {
                        betterRemoveDialog(312);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                @Override
                                public void cancelled() {

                                }

                                @Override
                                public void result(Exception exception, Object result) {
                                    // Results can arrive after the fragment is detached; in that
                                    // case nothing is touched.
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }

                                    try {
                                        // Progress dialog 301 is removed before the exception
                                        // check, so it closes on success and failure alike.
                                        // Rethrowing routes a task error into the same
                                        // toast-and-finish path as a failing loadNote.
                                        removeDialog(301);
                                        if (exception != null) {
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOGGER.error(e);
                                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }
                            });
                            // The progress dialog is shown before the task starts so the result
                            // callback always has it to remove.
                            showDialog(301);
                            enmlAsyncTask.revertToPlainText(getAccount(), getGuid(), mIsLinked, true);
                        } catch (Exception e) {
                            LOGGER.error(e);
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                            finishActivity();
                        }
                    }

                    @Override
                    public void revertToLastVersion() {
                        betterRemoveDialog(312);
                        try {
                            EnmlAsyncTask enmlAsyncTask = new EnmlAsyncTask(getAccount(), new IAsyncTaskResult() {
                                @Override
                                public void cancelled() {

                                }

                                @Override
                                public void result(Exception exception, Object result) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }

                                    try {
                                        removeDialog(301);
                                        if (exception != null) {
                                            throw exception;
                                        }
                                        loadNote();
                                    } catch (Exception e) {
                                        LOGGER.error(e);
                                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }
                            });
                            showDialog(301);
                            enmlAsyncTask.revertToLastVersion(getGuid(), mIsLinked, true, null);
                        } catch (Exception e) {
                            LOGGER.error(e);
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                            finishActivity();
                        }
                    }
                });
                return enmlErrorDialog;
            }
            case 313: {
                ProgressDialog pg = new ProgressDialog(mActivity);
                pg.setMessage(mActivity.getString(messageId));
                pg.setIndeterminate(true);
                pg.setCanceledOnTouchOutside(false);
                // The progress dialog cannot be dismissed by the user; the code must remove it.
                pg.setCancelable(false);
                return pg;
            }
            case 314: {
                GATracker.trackPageView("/webclipper_reclip_dialog");
                final String[] items = mActivity.getResources().getStringArray(R.array.clip_again_items);
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.clip_again_title)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                String clipType = null;
                                final String item = items[which];
                                // Items are matched by their localized text. The login item swaps
                                // this dialog for 315 instead of clipping, bad-article sends
                                // "reclip_bad", and anything else sends "reclip_other".
                                if (item.equals(mActivity.getString(R.string.clip_again_requires_login))) {
                                    betterRemoveDialog(314);
                                    betterShowDialog(315);
                                } else {
                                    if (item.equals(mActivity.getString(R.string.clip_again_bad_article))) {
                                        clipType = "reclip_bad";
                                    } else {
                                        clipType = "reclip_other";
                                    }
                                    invokeClipper(clipType);
                                }
                            }
                        })
                        .create();
            }
            case 302: {
                // Without a positive message id no dialog is built.
                if (messageId > 0) {
                    // Only these errors mean the note cannot be shown, so OK or cancel closes the
                    // activity; any other error just dismisses the dialog.
                    final boolean doExit = (messageId == R.string.no_longer_have_access_to_note ||
                            messageId == R.string.permission_denied ||
                            messageId == R.string.note_not_found ||
                            messageId == R.string.note_not_found_helpful ||
                            messageId == R.string.webview_not_available);

                    return new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.note_load_error)
                            .setMessage(messageId)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    betterRemoveDialog(302);
                                    if (doExit) {
                                        finishActivity();
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    LOGGER.debug("onCancel");
                                    if (doExit) {
                                        finishActivity();
                                    }
                                }
                            })
                            .create();
                } else {
                    return null;
                }
            }
        }
        // Ids not handled here fall through to the superclass.
        return super.buildDialog(id, messageId);
    }

    /**
     * Checks attached clipper buttons.
     */

    public void checkClipperButtons() {
        // Both flags are cleared first, so the early return below and a note without a source link
        // leave no buttons.
        mNeedsViewOriginal = false;
        mNeedsReclipButton = false;
        String url = mCurrentHelper.getSourceLink(0);
        if (url != null) {
            // A source URL containing this path, in any case, gets neither button.
            if (url.toLowerCase().contains("/webclipper/android/")) {
                return;
            }
            ContentClass contentClass = mCurrentHelper.getContentClassObject(0);

            if (ContentClass.WEB_CLIP.equals(contentClass)) {
                mNeedsViewOriginal = true;
            }

            // Linked notes keep their attributes in a separate table.
            Uri uri = mIsLinked ? EvernoteContract.LinkedNoteAttributesData.CONTENT_URI : EvernoteContract.NoteAttributesData.CONTENT_URI;
            Cursor cursor = null;
            try {
                cursor = this.getAccount().getQueryHelper().query(uri, new String[]{
                                "key",
                                "value"
                        }, "guid=?",
                        new String[]{mCurrentHelper.getGuid(0)}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String key = cursor.getString(cursor.getColumnIndex("key"));
                        if ("ANDROID_CLIP_TYPE".equals(key)) {
                            final String clipType = cursor.getString(cursor.getColumnIndex("value"));
                            // An article clip gets the reclip button only when view-original was
                            // not already chosen. A local clip clears both. Only the first
                            // clip-type row counts.
                            if (!mNeedsViewOriginal && ClipInfo.ClipType.ARTICLE.getDbValue().equals(clipType)) {
                                mNeedsReclipButton = true;
                            } else if (ClipInfo.ClipType.LOCAL.getDbValue().equals(clipType)) {
                                mNeedsReclipButton = false;
                                mNeedsViewOriginal = false;
                            }
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Query errors propagate, but the cursor is still closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public final void changeNotebook(int resultCode, Intent data) {
        // The flag is cleared on every result, including cancel, so a later notebook click is
        // handled again.
        mHandlingNbClick = false;
        // On cancel or missing data the pending move is discarded.
        if (resultCode != Activity.RESULT_OK || data == null) {
            mMoveTitle = null;
            mMoveNoteGuid = null;
            mMoveNotebookGuid = null;
            return;
        }

        // Retrieve the data we need
        String noteGuid = mMoveNoteGuid;
        String currNbGuid = mMoveNotebookGuid;
        String title = mMoveTitle;
        boolean isLinked = mIsLinked;
        String newNbGuid = data.getStringExtra("EXTRA_NB_GUID");

        // mMoveNotebookGuid must be set before an OK result arrives, or this throws. Picking the
        // current notebook moves nothing.
        if (!currNbGuid.equals(newNbGuid)) {
            String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
            boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
            // The target account comes from the result intent and may differ from the current one.
            AppAccount account = Global.accountManager().getAccount(data);
            DialogHelper helper = new DialogHelper(mActivity, 828);

            getAccount().notes().moveNote(
                    mActivity, noteGuid, currNbGuid, isLinked,
                    newNbGuid, isLinkedNb, helper, title, nbTitle, account);
        }

        // Pending move state is cleared after either outcome.
        mMoveTitle = null;
        mMoveNoteGuid = null;
        mMoveNotebookGuid = null;
    }

    public final void checkLowMemoryState() {
        // Banner logic applies only while the user has not dismissed it, the sync status code is 1
        // and low memory is reported. In every other state a visible banner is hidden.
        if (!mBottomBannerDismissed && getAccount().info().getSyncStatus().getStatus() == 1 &&
                getAccount().info().getSyncStatus().getLowMemory()) {
            // A dirty note shows the banner at once, with no download.
            if (getAccount().notes().isNoteDirty(getGuid(), mIsLinked)) {
                if (!isBottomBannerVisible()) {
                    showBottomBanner(true);
                }
            } else {
                // When the note is not dirty, the download and USN comparison run on a new thread
                // so the caller does not block. The UI change goes back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Note edamNote = NoteSyncManager.getInstance().downloadNote(getAccount(), getGuid());
                            int currentUsn = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
                            LOGGER.debug("checkLowMemoryState: " +
                                    "  ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (edamNote.getUpdateSequenceNum() > currentUsn));
                            // Visibility is sampled on the worker thread, and the posted runnable
                            // flips relative to this snapshot, not to the state at the moment it
                            // runs.
                            final boolean bVisible = isBottomBannerVisible();
                            // The banner is flipped only when its visibility disagrees with
                            // whether the server copy is newer. For example, a server USN of 42
                            // against a local USN of 40 means it should show, so a hidden banner
                            // is shown. A matching state posts nothing.
                            if (bVisible != edamNote.getUpdateSequenceNum() > currentUsn) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBottomBanner(!bVisible);
                                    }
                                });
                            }
                        } catch (Throwable throwable) {
                            LOGGER.error("checkLowMemoryState: fail", throwable);
                        }
                    }
                }).start();
            }
        } else {
            if (isBottomBannerVisible()) {
                showBottomBanner(false);
            }
        }
    }
}

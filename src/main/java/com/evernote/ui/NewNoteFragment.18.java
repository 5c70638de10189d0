package com.evernote.ui;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.help.Tutorial;
import com.evernote.messages.HvaCards;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.FileUtils;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.validation.DataLossException;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

// 用于新建笔记
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    /**
     * This is the application context, so it is usable before the fragment is attached to an
     * activity.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();

    public ToolbarManager mToolbarManager;

    public boolean mAttachmentMenuOpen = false;

    public IRichViewGroup mNavigationView;

    public Uri mResultUri = null;

    public DraftResource mResultResource = null;

    /**
     * The initial -1 lets any media-store image id of 0 or more pass the id check on the first
     * capture.
     */
    public long mLastPicId = -1;

    public long mLastPicDateTaken;

    public ArrayList<String> mTagList = null;

    @State
    public boolean mUseDefaultBusinessCardNotebook = true;

    public boolean isScreenRotation = false;

    public DecryptionRequest mDecryptionRequest;

    public NoteAttachmentDialog.AttachmentType mPendingAttachmentType = null;

    public boolean mAskedForLocationPermissions = false;
    // 用于同步权限之前拿不到图片，待权限获取成功后自动重启生成
    public Intent mPendingAttachmentIntent;
    public boolean mPendingReplaceAttachmentResult;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration happens after super.onCreate so the fragment is set up before any bus
        // events reach it.
        RxBus.getInstance().register(this);
        registerListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕旋转时设置变量
        isScreenRotation = true;
        super.onConfigurationChanged(newConfig);
        refreshActionBarCustomView();
        if (mToolbarManager != null) {
            mToolbarManager.onOrientationChanged();
        }
        updateDoneDrawableVisibility(getToolbar());
    }

    @Override
    public void onCancelDecryptDialog(EditText text) {
        // Cancelling decryption drops the pending request and its target view together so neither
        // is reused by a later dialog.
        mNavigationView = null;
        mDecryptionRequest = null;
        betterRemoveDialog(3410);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 means no toast; only cases that break out of the switch reach the toast below.
        int message = -1;
        boolean ok;

        ok = resultCode == Activity.RESULT_OK;
        // canAttachFileSize: 0 means nothing to attach, -1 means the note size limit is exceeded, -2 means it can't be attached
        switch (requestCode) {
            case 1: // tags
                if (ok && (intent != null)) {
                    ArrayList<String> newTags = intent.getStringArrayListExtra("TAGS");
                    // The tag list is stored and the note marked changed only when the header
                    // reports that the tags actually differ.
                    if (mNoteHeaderView.onTagsChanged(newTags, null)) {
                        mTagList = newTags;
                        setNoteChanged();
                    }
                }
                // Posted so it runs after the result is handled; it runs even when tag picking was
                // cancelled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtil.hideKeyboardWithContentView(mActivity);
                    }
                });
                break;
            case 102: { // new snapshot
                // add this item to feature discovery list
                FeatureDiscoveryUtil.markComplete(mContext, "fd_new_photo");
                LOGGER.info("onActivityResult()::REQUEST_CODE_NEW_SNAPSHOT::resultCode=" + resultCode);
                refreshToolbar();
                Uri resultUri = null;
                if (intent != null) {
                    resultUri = intent.getData();
                    LOGGER.info("onActivityResult()initial::uri" + resultUri + " mResultUri=" + mResultUri);
                }
                long lastPicId = -1;
                long lastPicDateTaken = -1;
                Cursor lastPicCursor = null;
                if (resultUri == null) {
                    try {
                        lastPicCursor = Evernote.getEvernoteApplicationContext().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.MediaColumns._ID,
                                        MediaStore.Images.Media.DATE_TAKEN
                                }, null, null, MediaStore.MediaColumns._ID + " DESC , " + MediaStore.Images.Media.DATE_TAKEN + " DESC");
                        // Rows are sorted by _ID descending, then DATE_TAKEN descending, so the
                        // first row is the image the provider inserted last.
                        if (lastPicCursor != null && lastPicCursor.moveToFirst() && lastPicCursor.getCount() > 0) {
                            lastPicId = lastPicCursor.getLong(0);
                            lastPicDateTaken = lastPicCursor.getLong(1);
                            // DATE_TAKEN is in milliseconds, so 10000 is ten seconds: at a clock
                            // of 50,000 ms a photo taken at 39,999 is ignored and one taken at
                            // 40,000 qualifies.
                            long timeRange = System.currentTimeMillis() - 10000;
                            LOGGER.info("lastPicId=" + lastPicId + " lastPicDateTaken=" + lastPicDateTaken +
                                    " mLastPicId=" + mLastPicId + " mLastPicDateTaken=" + mLastPicDateTaken + " timeRange=" + timeRange);
                            // only take the newest picture if it was taken within the last 10 seconds
                            if (mLastPicId < lastPicId && mLastPicDateTaken < lastPicDateTaken && lastPicDateTaken >= timeRange) {
                                // The image is accepted only if both its id and its DATE_TAKEN are
                                // strictly greater than the saved markers and it falls inside the
                                // window.
                                resultUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastPicId);
                                LOGGER.info("uri found from media provider::" + resultUri);
                            }
                            // Both markers drop to 0 whenever a row was read, even if the newest
                            // image was rejected, so the next capture is filtered mostly by the
                            // 10-second window.
                            mLastPicId = 0;
                            mLastPicDateTaken = 0;
                        }
                    } catch (Exception e) {
                        // fall back to our own file below
                    } finally {
                        // The cursor is closed on every path, including when the query throws; a
                        // thrown query leaves resultUri null so mResultUri is used instead.
                        if (lastPicCursor != null) {
                            lastPicCursor.close();
                        }
                    }
                }
                long fileLength = -1;
                if (resultUri == null) {
                    resultUri = mResultUri;
                    LOGGER.debug("we have no option but our internal file.");
                } else {
                    LOGGER.info("uri was passed::checking if we can rely on our file");
                    fileLength = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), resultUri, getNoteSize(), isSpaceMember());
                    // A returned or media-store uri that cannot be attached (0, -1 or -2) is
                    // replaced by our own output file, whose size is then checked again below.
                    if (fileLength <= 0) {
                        resultUri = mResultUri;
                    }
                }
                // This also covers the case where resultUri was taken from mResultUri above,
                // because fileLength is still -1 then.
                if (fileLength <= 0) {
                    fileLength = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), resultUri, getNoteSize(), isSpaceMember());
                }
                if (fileLength == 0) {
                    LOGGER.debug("fileLength = 0, can't add picture.");
                    message = R.string.no_pic_captured;
                    // Only this failure breaks out of the switch, so the toast and trySilentSave
                    // still run.
                    break;
                } else if (fileLength == -1) {
                    // The -1, -2 and image-limit exits return early, skipping the toast,
                    // trySilentSave and super.onActivityResult, and they leave mResultUri set.
                    showNoteSizeExceededUI(resultUri);
                    return;
                } else if (fileLength == -2) {
                    return;
                } else if (!canAttachImage(fileLength)) {
                    betterShowDialog(3416);
                    return;
                }
                LOGGER.info("onActivityResult()::after uri" + resultUri + " mResultUri=" + mResultUri);
                // mResultUri is cleared only once the photo is accepted; every earlier return
                // keeps it for a later attempt.
                mResultUri = null;
                addNoteAttachmentSize("image/jpeg", fileLength);
                addAttachment(resultUri, 1, resultUri.getLastPathSegment(), "image/jpeg", fileLength);
                break;
            }

            case 109: { // new video
                FeatureDiscoveryUtil.markComplete(mContext, "fd_video_capture");
                Uri uri = null;
                LOGGER.info("onActivityResult()::REQUEST_CODE_NEW_VIDEO::resultCode=" + resultCode);
                if (resultCode != Activity.RESULT_OK) {
                    message = R.string.no_file_attached;
                    // A cancelled recording keeps mResultUri; it is cleared only after a
                    // successful attach.
                    break;
                }

                if (intent != null) {
                    uri = intent.getData();
                    LOGGER.info("onActivityResult()initial::uri" + uri + " mResultUri=" + mResultUri);
                }
                if (uri == null) {
                    uri = mResultUri;
                } else {
                    LOGGER.info("uri was passed::checking if we can rely on our file");
                    // This checks our own output file, not the returned uri. If that file is
                    // empty, the returned uri replaces mResultUri, but the attachment below still
                    // uses uri.
                    if (FileUtils.canAttachFileSize(mContext, this.getAccount().info(), mResultUri, getNoteSize(), isSpaceMember()) == 0) {
                        mResultUri = uri;
                    }
                }

                LOGGER.info("onActivityResult()::after uri" + uri + " mResultUri=" + mResultUri);

                long attachSize = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), uri, getNoteSize(), isSpaceMember());
                if (attachSize == 0) {
                    message = R.string.no_video_captured;
                    break;
                } else if (attachSize == -1) {
                    showNoteSizeExceededUI(uri);
                    return;
                } else if (attachSize == -2) {
                    // Video has no canAttachImage check, so only the note-size result can reject
                    // it.
                    return;
                }
                mResultUri = null;
                addNoteAttachmentSize("video/mp4", attachSize);
                addAttachment(uri, 3, null, "video/mp4", attachSize);
                break;
            }

            case 126: // audio file
                refreshToolbar();
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    message = R.string.no_file_attached;
                    break;
                }
                addAttachmentsFromAudioFile(intent);
                break;

            case 122: // album
                refreshToolbar();
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    message = R.string.no_file_attached;
                    break;
                }
                addAttachmentsFromAlbum(intent);
                break;

            case 123: // OCR
                refreshToolbar();
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    addAttachmentsFromOCR(intent);
                } else {
                    message = R.string.no_file_attached;
                }
                break;
            case 107: { // new markup
                refreshToolbar();

                LOGGER.info("onActivityResult()::REQUEST_CODE_NEW_MARKUP::resultCode=" + resultCode + " mResultUri=" + mResultUri);

                // The uri is copied before mResultUri is cleared, so both the size check and the
                // attach use the markup output even though the field is already null.
                final Uri originalAttachmentUri = mResultUri;
                // Check whether the file was saved
                if (resultCode == Activity.RESULT_OK) {

                    // add this item to feature discovery list
                    FeatureDiscoveryUtil.markComplete(mContext, "fd_new_skitch");
                    mResultUri = null;
                    long attachSize = FileUtils.canAttachFileSize(mContext, this.getAccount().info(), originalAttachmentUri, getNoteSize(), isSpaceMember());

                    if (attachSize == 0) {
                        message = R.string.no_file_attached;
                        break;
                    } else if (attachSize == -1) {
                        showNoteSizeExceededUI(originalAttachmentUri);
                        // Unlike the snapshot case, mResultUri is already null here, so an early
                        // return does not keep the markup file for a retry.
                        return;
                    } else if (attachSize == -2) {
                        return;
                    } else if (!canAttachImage(attachSize)) {
                        betterShowDialog(3416);
                        return;
                    }

                    addNoteAttachmentSize("image/jpeg", attachSize);
                    addAttachment(originalAttachmentUri, 8, "New Markup", "image/jpeg", attachSize);
                } else {
                    mResultUri = null;
                    message = R.string.no_file_attached;
                }
                break;
            }
            case 108: // markup
                LOGGER.info("onActivityResult()::REQUEST_CODE_MARKUP::resultCode=" + resultCode + " mResultUri=" + mResultUri);

                // Check whether the file was edited
                if (resultCode == Activity.RESULT_OK) {
                    // If the intent carries no RESOURCE extra, the replace still runs with
                    // whatever mResultResource and mResultUri already hold.
                    boolean needProcessResourceState = true;
                    if (intent != null && intent.hasExtra("RESOURCE")) {
                        String draftResourceJson = intent.getStringExtra("RESOURCE");
                        if (draftResourceJson != null) {
                            try {
                                JSONObject json = new JSONObject(draftResourceJson);
                                mResultResource = new DraftResource(json);
                                if (mResultResource.getUri() == null) {
                                    // A resource without a uri is treated like unparsable JSON: it
                                    // is reported as data loss, both pending fields are cleared
                                    // and no replace is attempted.
                                    throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                                }
                            } catch (Exception e) {
                                LOGGER.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                                SystemUtils.reportException(new DataLossException(e));
                                message = R.string.operation_failed;
                                mResultUri = null;
                                mResultResource = null;
                                needProcessResourceState = false;
                            }
                        }
                    }
                    if (needProcessResourceState) {
                        // The replace waits until it can run; if storage permission is missing,
                        // the permissions case below retries it through
                        // mPendingReplaceAttachmentResult.
                        asyncReplaceAttachmentResultWhenReady();
                    }
                } else {
                    mResultUri = null;
                    mResultResource = null;
                    message = R.string.no_file_edited;
                }
                break;
            case 3: { // change notebook
                if (intent == null) {
                    LOGGER.error("NewNoteFragment onActivityResult intent is null ");
                    return;
                }

                String coSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                // Four cases depend on the current coSpaceId and the target space: neither set is
                // a plain notebook change; only the target set moves the note into a space; only
                // the current set moves it out; both set moves it between notebooks of the same
                // space.
                if (TextUtils.isEmpty(coSpaceId)) {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        // normal notebook
                        if (changeNotebook(resultCode, intent)) {
                            // This @State flag is cleared only when changeNotebook reports
                            // success, and it survives fragment recreation.
                            mUseDefaultBusinessCardNotebook = false;
                            setNoteChanged();
                        }
                    } else {
                        // move note from private notebook to space notebook
                        final String finalCoSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                        String spaceNbGuid = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        CoSpaceNoteRequest.Companion.getInstance().moveInNote(finalCoSpaceIdToJoin, getNoteGuid(), spaceNbGuid, new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.debug("coop_space: move note from personal notebook to co_space successful. ");
                                // coSpaceId changes only when the server confirms the move; after
                                // a failure the note stays associated with its previous space.
                                coSpaceId = finalCoSpaceIdToJoin;
                                GATracker.trackEvent("SPACE", "move_note", "move_in_success");
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move note to space.");
                            }

                            @Override
                            public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.debug("coop_space: move note from personal notebook to co_space failed. ");
                            }
                        });
                    }
                } else {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        // move note out of space
                        String notebookIdToJoin = intent.getStringExtra("EXTRA_NB_GUID");
                        CoSpaceNoteRequest.Companion.getInstance().moveOutNote(coSpaceId, notebookIdToJoin, getNoteGuid(), new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.info("coop_space: move notes out of co space succeed. ");
                                GATracker.trackEvent("SPACE", "move_note", "Move_out_Success");
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_NB_TITLE")));
                                // An empty coSpaceId marks the note as outside any space, which
                                // the TextUtils.isEmpty checks above rely on.
                                coSpaceId = "";
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move notes out.");

                            }

                            @Override
                            public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.info("coop_space: move notes out of co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                            }
                        });
                    } else {
                        // move note in space
                        mNotebookName = intent.getStringExtra("EXTRA_CO_SPACE_NAME");
                        final String notebookIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        // notebookType is 0 when no target notebook id was sent and 1 otherwise.
                        final int notebookType = TextUtils.isEmpty(notebookIdToJoin) ? 0 : 1;
                        String[] noteGuids = new String[]{getNoteGuid()};
                        CoSpaceNoteRequest.Companion.getInstance().moveNoteAtSpace(coSpaceId, noteGuids, notebookIdToJoin,
                                new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        mNoteHeaderView.updateNotebookInfo(getAccount(), notebookIdToJoin,
                                                mNotebookName, mWorkspaceName, mIsLinked, notebookType);
                                        ToastUtils.showToast(getString(R.string.co_space_move_notes_tip, mNotebookName));
                                        GATracker.trackEvent("SPACE", "move_note", "Internal_Move_Success");
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                    }

                                    @Override
                                    public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                        SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                                    }
                                });
                    }
                }
                // Changing the notebook returns here, so no toast, trySilentSave or
                // super.onActivityResult runs. The note-info case below breaks instead and does
                // save.
                return;
            }
            case 116: { // note info
                if (intent == null) {
                    LOGGER.error("NewNoteFragment onActivityResult intent is null ");
                    return;
                }

                String coSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                if (TextUtils.isEmpty(coSpaceId)) {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        handleNoteInfoResult(resultCode, intent);
                    } else {
                        // move note from private notebook to space notebook
                        final String finalCoSpaceIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_ID");
                        String spaceNbGuid = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        CoSpaceNoteRequest.Companion.getInstance().moveInNote(finalCoSpaceIdToJoin, getNoteGuid(), spaceNbGuid, new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.debug("coop_space: move note from personal notebook to co_space successful. ");
                                coSpaceId = finalCoSpaceIdToJoin;
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move note to space.");
                            }

                            @Override
                            public void failed(@Nullable ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.debug("coop_space: move note from personal notebook to co_space failed. ");
                            }
                        });
                    }
                } else {
                    if (TextUtils.isEmpty(coSpaceIdToJoin)) {
                        // move note out of space
                        String notebookIdToJoin = intent.getStringExtra("EXTRA_NB_GUID");
                        CoSpaceNoteRequest.Companion.getInstance().moveOutNote(coSpaceId, notebookIdToJoin, getNoteGuid(), new IRetrofitCallback() {
                            @Override
                            public void success() {
                                LOGGER.info("coop_space: move notes out of co space succeed. ");
                                ToastUtils.showToast(
                                        getString(R.string.co_space_move_notes_tip, intent.getStringExtra("EXTRA_NB_TITLE")));
                                coSpaceId = "";
                                SyncService.startSync(new SyncService.SyncOptions(),
                                        "From move notes out.");
                            }

                            @Override
                            public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                LOGGER.info("coop_space: move notes out of co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                            }
                        });
                    } else {
                        // move note in space
                        mNotebookName = intent.getStringExtra("EXTRA_CO_SPACE_NAME");
                        final String notebookIdToJoin = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                        final int notebookType = TextUtils.isEmpty(notebookIdToJoin) ? 0 : 1;
                        String[] noteGuids = new String[]{getNoteGuid()};
                        CoSpaceNoteRequest.Companion.getInstance().moveNoteAtSpace(coSpaceId, noteGuids, notebookIdToJoin,
                                new IRetrofitCallback() {
                                    @Override
                                    public void success() {
                                        mNoteHeaderView.updateNotebookInfo(getAccount(), notebookIdToJoin,
                                                mNotebookName, mWorkspaceName, mIsLinked, notebookType);
                                        ToastUtils.showToast(getString(R.string.co_space_move_notes_tip, mNotebookName));
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                    }

                                    @Override
                                    public void failed(@NotNull ExceptionHandler.ResponseThrowable responseThrowable) {
                                        SpaceErrorToastUtils.errorToast(responseThrowable.getCode());
                                        LOGGER.info("coop_space: move notes among notebooks at the same co space failed. " + responseThrowable.getMessage() + "  code : " + responseThrowable.getCode());
                                    }
                                });
                    }
                }
                break;
            }

            case 103: // attach file
                LOGGER.info("****** onActivityResult()::REQUEST_CODE_ATTACH::resultCode=" + resultCode);
                refreshToolbar();
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    message = R.string.no_file_attached;
                    break;
                }
                addAttachmentsFromIntent(intent);
                break;
            case 2: // reminder date
                if (ok && (intent != null)) {
                    handleReminderDatePicked(intent);
                }
                // Reminder results also return early and skip the silent save and the super call.
                return;
            case 114: // edit resource
                message = handleOnEditResource(ok, intent);
                break;
            case 117: // attachment menu
                // The menu state is reset and the options menu redrawn even when the dialog was
                // cancelled.
                mAttachmentMenuOpen = false;
                ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
                refreshFormattingBar();
                if (ok && intent != null) {
                    // A missing extra is passed on as -1 to AttachmentType.of.
                    handleAttachmentType(NoteAttachmentDialog.AttachmentType.of(intent.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1)));
                }
                break;
            case 6666: // note size extension
                if (ok && intent != null) {
                    // Only code 2 shows the banner; any other value, including a missing extra
                    // (0), shows the quota dialog.
                    if (intent.getIntExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", 0) == 2) {
                        EvernoteBanner.showNoteSizeExceededBanner((EvernoteFragmentActivity) mActivity, this, mInfoCardContainer);
                    } else {
                        showQuotaExceededDialog(getAccount().info());
                    }
                }
                break;
            case 402:
            case 403: // OCR engine
                OcrEngine.getInstance().onActivityResult(mActivity, this, requestCode, resultCode, intent);
                break;
            case 110:
            case 111: // multi snapshot
                LOGGER.info("onActivityResult()::REQUEST_CODE_MULTI_SNAPSHOT::resultCode=" + resultCode);
                // The camera timestamp is recorded only after the first-launch flow is complete.
                // The HVA event is logged only the first time, while the pref does not exist yet.
                if (Pref.SKITTLE_FLE_COMPLETED.getValue()) {
                    Pref.TimePref cameraLastUsedPref = Pref.HVA_CAMERA_LAST_USED_TIMESTAMP;
                    if (!cameraLastUsedPref.exists() && HvaCards.isCardSeriesActive()) {
                        HvaCards.logEvent("camera", "satisfied");
                    }
                    cameraLastUsedPref.setToNow();
                }
                handleMultishotResponse(getAccount(), intent, resultCode, true);
                // Multishot results are fully handled by handleMultishotResponse and skip the
                // shared tail below.
                return;
            case 8290: // permissions
                if (ok && intent != null) {
                    PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) intent
                            .getSerializableExtra("EXTRA_EXPLANATION");
                    if (explanation != null) {
                        switch (explanation) {
                            case LOCATION_CALENDAR_NEW_NOTE:
                                // The flag is reset first so askForAllPermissions runs with it
                                // false.
                                mAskedForLocationPermissions = false;
                                askForAllPermissions(null);
                                break;

                            case MICROPHONE:
                            case MICROPHONE_DENIED:
                                // A pending attachment type takes precedence over starting a voice
                                // recording.
                                if (mPendingAttachmentType != null) {
                                    handleAttachmentType(mPendingAttachmentType);
                                } else if (isNewVoiceNote(getManipulateIntent())) {
                                    handleVoiceRecord();
                                }
                                break;

                            case STORAGE_ATTACHMENT:
                            case STORAGE_REQUIRED_DENIED:
                                // A pending attachment intent takes precedence over a pending
                                // replace, so only one of them is replayed per result.
                                if (mPendingAttachmentIntent != null) {
                                    addAttachmentsFromIntent(mPendingAttachmentIntent);
                                } else if (mPendingReplaceAttachmentResult) {
                                    handleReplaceAttachmentResult();
                                }
                                break;

                            case CAMERA:
                            case CAMERA_DENIED:
                                startSnapshot();
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        if (message != -1) {
            ToastUtils.showToast(message, Toast.LENGTH_SHORT);
        }

        // Runs before super.onActivityResult, and only for cases that reach the end of the switch.
        trySilentSave();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClickEditAttachment(Attachment res, boolean isLongClick) {
        if (Utils.isEvernoteUri(res.getUri())) {
            LOGGER.debug("first download viewAttachment::uri=" + res.getUri());
            // Attachments with an Evernote uri are downloaded first; only local ones open the
            // editor directly and dismiss dialog 3385.
            downloadRes(res.getUri(), true, res, isLongClick);
        } else {
            editAttachment(res); // Open edit mode
            ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
        }
    }

}

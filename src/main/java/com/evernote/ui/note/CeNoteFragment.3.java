package com.evernote.ui.note;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.tracker.GATracker;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.ExportResourcesAdapter;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper;
import com.obnevio.everconnection.R;
import com.obnevio.summary.FetchNoteShardIdCallback;
import com.obnevio.summary.SummaryCallback;
import com.obnevio.summary.SummaryManager;

import ext.android.content.ContextExtensionsKt;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {

    public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);
    public boolean mNotebookSyncError = false;
    public boolean mInEditMode = false;
    public boolean mTextTooBig = false;
    public boolean hasPublished;
    public Runnable homeAnimateRunnable;

    /**
     * Copies the saved note on a thread-pool executor. The source guid is resolved through
     * NotebookManager.getUpdatedGuid so a guid changed since the fragment loaded still points at
     * the note.
     */
    public void duplicateSavedNote(final String newTitle, final boolean isLinked, final String targetNotebookTitle, final String targetCoSpaceId, final String targetCoSpaceNotebookId) {
        DuplicateNoteAsyncTask duplicateNoteAsyncTask = new DuplicateNoteAsyncTask(
                this,
                NotebookManager.getInstance().getUpdatedGuid(getAccount(), getGuid()),
                mNotebookGuid,
                mIsLinked,
                newTitle,
                isLinked,
                targetCoSpaceId,
                targetCoSpaceNotebookId,
                new IAsyncTaskResult() {
                    @Override
                    public void cancelled() {
                        LOGGER.debug("cancelled - called");
                    }

                    @Override
                    public void result(Exception what, Object whatnot) {
                        // The result can arrive after the fragment has left its activity.
                        // Returning here keeps the toasts and getString calls from running without
                        // a host.
                        if (!isAttachedToActivity()) {
                            return;
                        }

                        if (what != null) {
                            ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
                            return;
                        }

                        // A null result with no exception shows no toast at all.
                        if (whatnot == null) {
                            return;
                        }

                        // Without a target notebook title there is nothing to name in the message,
                        // so a plain "done" toast is shown.
                        if (targetNotebookTitle == null) {
                            ToastUtils.showToast(R.string.done, Toast.LENGTH_SHORT);
                            return;
                        }

                        // The copy counts as going to a space when either space id is non-empty.
                        // That one flag picks both the analytics event and the "spaces" versus
                        // "notebook" wording.
                        boolean isToBusinessSpace = !TextUtils.isEmpty(targetCoSpaceId) || !TextUtils.isEmpty(targetCoSpaceNotebookId);
                        if (isToBusinessSpace) {
                            GATracker.trackEvent("SPACE", "copy_note", "copy_note_success");

                        }
                        ToastUtils.showToast(getString(R.string.note_duplicated, targetNotebookTitle,
                                getString(isToBusinessSpace ? R.string.spaces : R.string.notebook)), Toast.LENGTH_SHORT);
                    }
                });
        duplicateNoteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
        LOGGER.debug("exitEditMode()");
        mInEditMode = false;
        if (mEditTextContent != null) {
            // The keyboard is hidden while the content view still has focus. The selection is
            // cleared and the view blurred only after that.
            if (mEditTextContent.hasFocus() && mActivity != null && mActivity.isSoftKeyboardVisible()) {
                LOGGER.debug("exitEditMode(): hide Keyboard");
                KeyboardUtil.hideKeyboardWithView(mActivity, mEditTextContent);
            }
            mEditTextContent.setSelection(null);
            // Uno content is never left editable here. Other content stays editable unless the
            // note is read-only.
            mEditTextContent.setEditable(!mEditTextContent.isUno() && !isReadOnly());
            // Uno content leaves editing through requestEditable(false). Other content drops focus
            // with requestBlur instead.
            if (mEditTextContent.isUno()) {
                mEditTextContent.requestEditable(false);
            } else {
                mEditTextContent.requestBlur();
            }
            mEditTextContent.setShowKeyboardOnResume(false);
        }

        setIsUserEditing(false);
        refreshToolbar();
    }

    public void fetchTextInNote(@NonNull final MenuItem item) {
        // Runs on the io scheduler because it reads the note's ENML from disk. The result is
        // delivered on the main thread for the menu update.
        Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            String guid = getGuid();
            // An empty guid and a non-positive USN both end in onError. The error handler treats
            // that the same as a note with no text.
            if (TextUtils.isEmpty(guid)) {
                emitter.onError(new Throwable());
                return;
            }

            long usn = Global.accountManager().getAccount().notes().getCurrentUsn(guid);
            if (usn <= 0) {
                emitter.onError(new Throwable());
                return;
            }
            InputStreamReader read = new InputStreamReader(getAccount().getFileHelper().readNoteEnml(guid, mIsLinked));
            String text = new ENMLInfo().getTextOnly(read).toString();
            emitter.onSuccess(!TextUtils.isEmpty(text));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasTextInNote -> {
                    handleTemplateMenu(item, hasTextInNote);
                }, throwable -> {
                    LOGGER.error(throwable);
                    handleTemplateMenu(item, false);
                });
    }

    @Override
    public void focusContentFromTitle() {
        mEditTextContent.requestRTCFocusFromTitle();
    }

    /**
     * Checks reachability first, so an offline attempt fails with a toast before any shard lookup
     * starts.
     */
    public final void generateSummary() {
        if (Utils.isNetworkUnreachable(mActivity)) {
            ToastUtils.showToast(R.string.toast_generate_summary_failed);
            return;
        }
        getNoteShardId(new FetchNoteShardIdCallback() {
            @Override
            public void onFetch(@NotNull String shardId) {
                // Kept despite the @NotNull annotation. A null shard id is sent to the summary
                // request as an empty string.
                if (shardId == null) {
                    shardId = "";
                }
                NotebookUtil.LinkedNotebookInfo linkedNotebookInfo = getAccount().notebooks().getNotebookInfo(getNotebookGuid());
                // The share key is only present when the notebook resolves to linked-notebook
                // info. Otherwise null is passed.
                String openNotebookShareKey = linkedNotebookInfo != null ? linkedNotebookInfo.mShareKey : null;
                SummaryManager.INSTANCE.generateSummary(getGuid(), shardId, openNotebookShareKey, new SummaryCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showToast(R.string.toast_generate_summary_failed);
                    }

                    @Override
                    public void onSuccess(@NotNull String summary) {
                        mEditTextContent.createSummary(summary);
                    }
                });
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(R.string.toast_generate_summary_failed);
            }
        });
    }


    @Override
    public ContentClass getContentClass() {
        if (mNote == null) {
            return ContentClass.EMPTY;
        } else {
            return mNote.getContentClass();
        }
    }

    @Override
    public long getCurrentAttachmentSize() {
        long size;
        if (mEditTextContent != null && mEditTextContent.isNoteLoaded()) {
            size = mEditTextContent.getCurrentAttachmentSize();
            LOGGER.debug("USE*** richtextcomposer attachment size " + size);

        } else {
            size = super.getCurrentAttachmentSize();
            LOGGER.debug("USE*** newnotefragment attachment size " + size);
        }
        return size;

    }

    @Override
    public long getCurrentImageAttachmentSize() {
        long size;

        if (mEditTextContent != null && mEditTextContent.isNoteLoaded()) {
            size = mEditTextContent.getCurrentImageAttachmentSize();
        } else {
            size = super.getCurrentImageAttachmentSize();
        }
        return size;
    }

    @Override
    public int getDefaultMenuResId() {
        // Zero means no menu resource, so a read-only connection gets no editor menu.
        if (isConnectionReadOnly()) {
            return 0;
        }
        return R.menu.note_editor_ce;
    }

    @Override
    public String getEnml() throws IOException {
        return mNote.getEnml();
    }

    public Map<GoogleAnalyticsDimension,String> getGaTrackerNoteMap() {
        return new HashMap<GoogleAnalyticsDimension, String>() {{
            this.put(GoogleAnalyticsDimension.NOTE_ID, CeNoteFragment.this.getGuid());
        }};
    }

    @Override
    public Drawable getHomeDrawableNoRecording() {
        // The first call builds the drawable and sets its state directly, with no animation.
        if (mDoneDrawable == null) {
            mDoneDrawable = new MaterialMenuDrawable(mContext, ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.checkboxCheck), MaterialMenuDrawable.Stroke.THIN);
            setDoneIconState();
        } else {
            // The runnable is created once and reused, so removeCallbacks can find the pending
            // post by identity.
            if (homeAnimateRunnable == null) {
                homeAnimateRunnable = () -> animateDoneIconState();
            }

            // Drops any pending animation before posting, so calls within 200 ms collapse into one
            // animateDoneIconState run.
            mHandler.removeCallbacks(homeAnimateRunnable);
            mHandler.postDelayed(homeAnimateRunnable, 200);
        }
        return mDoneDrawable;
    }

    @Override
    public MaterialMenuDrawable.IconState getHomeIconState() {
        boolean showDoneIcon = mActivity.isSoftKeyboardVisible() || isUserEditing();
        // True when unsaved, non-empty edits exist and no save has just completed. The home icon
        // then stays a check even with the keyboard closed.
        boolean justClosedKeyboard = (!mModificationManager.isNoteSaved() && !isNewNoteEmpty()) && !mJustSaved.get();
        // With the ink menu active, the check is shown only when the title has focus outside edit
        // mode.
        if ((!showDoneIcon && !justClosedKeyboard) || mActionBarMenuId == mToolbarManager.getInkMenuResId()) {
            return !isInEditMode() && mEditTextTitle != null && mEditTextTitle.hasFocus() ? MaterialMenuDrawable.IconState.CHECK : MaterialMenuDrawable.IconState.ARROW;
        } else {
            return MaterialMenuDrawable.IconState.CHECK;
        }
    }

    @StringRes
    public final int getNotEditableMessage() {
        // The order of these checks sets the priority. The first reason that applies is the only
        // message returned.
        ContentClass contentClass = getContentClass();
        final boolean isChinaProfile = getAccount().info().isChinaProfile();
        // A content class that cannot be edited, or a Windows ink note, reports the content
        // class's own read-only message.
        if (!(contentClass.isEditable(false, isChinaProfile) && !mWinInkNote)) {
            return contentClass.getReadOnlyMessageId();
        } else if (mPermissions.mNoUpdateContent) {
            return R.string.note_readonly_ask_permission;
        } else if (isLockedByAnotherUser()) {
            return R.string.note_readonly_another_user;
        } else if (isDeletedNote()) {
            return R.string.note_editor_cannot_modify_deleted_file;
        } else if (isHistoryNote()) {
            return R.string.note_editor_cannot_modify_deleted_file;
        } else if (mTextTooBig) {
            return R.string.note_editor_text_size_over_limit;
        } else if (mNotebookSyncError) {
            return R.string.notebook_not_synced_error;
        } else if (getCoSpaceRole() == RoleEnum.MEMBER_READ.getRole()) {
            return R.string.co_space_note_readonly_ask_permission;
        } else if (isConnectionReadOnly()) {
            return R.string.co_space_note_readonly_ask_permission;
        } else {
            // Reached only when none of the read-only reasons apply. Internal builds throw, so
            // callers are expected to ask only about a note that cannot be edited.
            SystemUtils.throwExceptionIfInternalBuild(new IllegalStateException("The note can be edited"));
            return R.string.unknown_error;
        }
    }

    public final void getNoteShardId(@NotNull FetchNoteShardIdCallback cb) {
        // Fails at once when the note or its header view is not available, so the callback always
        // receives exactly one outcome.
        if (mNote == null || mNoteHeaderView == null) {
            cb.onFailure();
            return;
        }
        if (mNoteHeaderView.mIsSpaceNote) {
            //业务笔记
            CoSpaceHelperWrapper.INSTANCE.getShardIdBySpaceId(coSpaceId)
                    .subscribe(cb::onFetch, throwable -> {
                        cb.onFailure();
                        LOGGER.error(throwable);
                    });
        } else {
            //普通笔记
            Single.create((SingleOnSubscribe<String>) emitter ->
                    emitter.onSuccess(mNoteHeaderView
                            .getAttachments(Global.accountManager().getAccount(), getGuid(), getTitle())
                            .getShardId())
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cb::onFetch, throwable -> {
                        cb.onFailure();
                        LOGGER.error(throwable);
                    });
        }
    }

    @Override
    public String getNotebookGuid() {
        return super.getNotebookGuid();
    }


    public Drawable getPublishMenuIcon() {
        if (hasPublished) {
            return getResources().getDrawable(R.drawable.redesign_vd_note_send_published, null);
        } else {
            Drawable drawable = DrawableCompat.wrap(mContext.getResources().getDrawable(R.drawable.redesign_vd_note_send, null));
            // tint default
            DrawableCompat.setTint(drawable, isDeletedNote() ? mContext.getResources().getColor(R.color.icon_color_gray) : mContext.getResources().getColor(R.color.icon_color_green));
            return drawable;
        }
    }

    @Override
    public void getResourcesForExport(
            @NonNull ArrayList<Attachment> attachments,
            @NonNull ArrayList<ExportResourcesAdapter.ResourceItem> resources) {
        super.getResourcesForExport(attachments, resources);
        // Adds inline composer resources that are not saved yet, so they can also be exported.
        final List<DraftResource> composerResources = mEditTextContent.getInlineResources();
        if (composerResources == null) {
            return;
        }
        for (DraftResource resource : composerResources) {
            boolean found = false;
            for (Attachment newlyAddedAttachment : attachments) {
                // Attachments are matched by resource hash. A composer resource is added only when
                // no attachment has the same hash, which keeps duplicates out.
                if (Arrays.equals(newlyAddedAttachment.mResourceHash, resource.mResourceHash)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                LOGGER.debug("adding unsaved attachment to list: " + resource.getUri() + " of size " + resource.mLength);
                // Each composer resource is cast to AttachmentCe. The attachment and its export
                // row are added together, so both lists grow in step.
                attachments.add((AttachmentCe) resource);
                ExportResourcesAdapter.ResourceItem item = new ExportResourcesAdapter.ResourceItem(resource.getUri().toString(),
                        (int) resource.mLength, false);
                resources.add(item);
            }
        }
    }

    @Override
    public String getTitle() {
        return mNote.metaInfo().getTitle();
    }

    @NonNull
    public ArrayList<RightDrawerCeMenuActivity.MenuItemState> getToolbarMenuStates() {
        List<MenuItem> menuItems = ActionBarUtil.getMenuItemList(mToolbarMenu);
        // Builds one state per toolbar item, in menu order, for the right-drawer menu.
        ArrayList<RightDrawerCeMenuActivity.MenuItemState> ret = new ArrayList<>(menuItems.size());
        for (MenuItem menuItem : menuItems) {
            RightDrawerCeMenuActivity.MenuItemState menuState = new RightDrawerCeMenuActivity.MenuItemState(menuItem);
            switch (menuItem.getItemId()) {
                case R.id.undo_btn:
                case R.id.redo_btn:
                    menuState.visible = isUndoRedoSupported();
                    break;
                case R.id.convert_note_to_pdf:
                case R.id.export_res:
                case R.id.goto_note_version_list:
                    // For super notes these export and version items are disabled when the note is
                    // deleted. Otherwise they follow the item's own enabled flag.
                    if (isSuperNote()) {
                        boolean enable = menuItem.isEnabled();
                        if (isDeletedNote()) {
                            enable = false;
                        }
                        menuState.enabled = enable;
                        break;
                    }
                    menuState.enabled = menuItem.isEnabled();
                    break;
                case R.id.fit_to_screen:
                    menuState.labelOverride = menuItem.getTitle().toString();
                    break;
                case R.id.create_summary:
                    menuState.labelOverride = menuItem.getTitle().toString();
                    menuState.enabled = menuItem.isEnabled();
                    menuState.visible = menuItem.isVisible();
                    break;
                // Falls through to the shortcut cases, so templates also copy the item's enabled
                // and visible flags.
                case R.id.create_template:
                    menuState.labelOverride = menuItem.getTitle().toString();
                case R.id.create_shortcut:
                case R.id.remove_shortcut:
                    menuState.labelOverride = menuItem.getTitle().toString();
                    menuState.enabled = menuItem.isEnabled();
                    menuState.visible = menuItem.isVisible();
                    break;
                case R.id.context:
                case R.id.note_stats:
                case R.id.note_view_work_chat:
                    menuState.visible = false;
                    break;
                case R.id.add_reminder:
                    // When the role extra is absent the role defaults to owner. Reminders are
                    // disabled only for read-only space members. With no activity the state keeps
                    // the item's own values.
                    if (getActivity() != null) {
                        menuState.enabled = getActivity().getIntent().
                                getIntExtra("CO_SPACE_ROLE", RoleEnum.OWNER.getRole())
                                != RoleEnum.MEMBER_READ.getRole();
                    }
                    break;
            }
            ret.add(menuState);
        }
        return ret;

    }

    @Override
    public String getYDoc(boolean fullSaving) throws IOException {
        return mNote.getYDoc(fullSaving);
    }

}

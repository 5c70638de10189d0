/*
 * Shows a note's notebook, tag and sharing rows in a header and reacts when the user changes them.
 * Tapping the notebook row may look up linked-notebook restrictions on a background thread and
 * then opens a notebook picker. The host routes that result to onChooseNotebookActivityResult,
 * which either applies the choice locally through the pending fields and updateNotebookFields, or
 * asks the account to move the note. refreshSharing loads share state in the background and then
 * redraws the sharing and notebook rows. The constructor registers a save-done broadcast receiver,
 * which the host must later release by calling onActivityDestroy.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.android.data.Converter;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.sharing.profile.ProfileSharingUtil;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.DialogHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginUtils;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class NoteInfoHeaderView extends AbstractNoteHeaderView {
    public final View mNotebookDivider;
    public final View mTagContainer;
    public final View mAddTagButton;
    public final TextView mEditTagsTv;
    public final View mNotebookButton;
    public final View mPermissionsDivider;
    public final View mPermissionsButton;
    public final ViewGroup mTagListView;

    /**
     * Staged notebook or space choice taken from the picker result. updateNotebookFields copies it
     * into the current fields only while mPendingNotebookGuid is non-null.
     */
    public String mPendingCoSpaceID;
    public String mPendingNotebookGuid;
    public boolean mPendingNBIsLinked;
    public String mPendingNotebookName;
    /**
     * Set when a notebook tap starts. It is cleared on cancel, on error, or when the picker result
     * comes back, so repeated taps open only one picker. It is volatile because it is written from
     * the task callbacks as well as from the click handler.
     */
    public volatile boolean mHandlingNbClick = false;
    /**
     * When true, sharing is hidden and the tag and notebook rows do not respond to taps. init
     * calls refreshSharing, which reads this flag, so it must be set through setReadOnly before
     * init.
     */
    public boolean mReadOnly;

    /**
     * Opens the notebook picker for this note. It first gathers restrictions in the background
     * when the note is linked and only being viewed.
     */
    public class NotebookClickListener implements OnClickListener {

        private NotebookClickListener() {}

        @Override
        public void onClick(View v) {
            // Ignores taps while an earlier tap is still waiting on its task or on the picker.
            if (mHandlingNbClick) {
                return;
            }

            GATracker.trackEvent("note", "note_action", "change_notebook", 0L);
            mHandlingNbClick = true;
            new GenericAsyncTask<>(new IGenericAsyncTaskCallback<Integer>() {
                @Override
                public void cancelled() {
                    mHandlingNbClick = false;
                }

                @Override
                public Integer doInBackground() throws Exception {
                    // Only a linked note that is being viewed, not edited, gets its restrictions
                    // looked up. In every other case null is returned, and the picker is sent no
                    // restrictions extra.
                    if (!mIsEditing && mIsLinked) {
                        // Re-resolves mGuid through the service first, because the linked-notes
                        // query below selects rows by it.
                        mGuid = EvernoteService.getUpdatedGuid(mAccount, mGuid, 0);
                        // Reads the linked notebook guid for this note. If no row matches, the
                        // current mNotebookGuid is kept.
                        mNotebookGuid = ENQueryBuilder.qh()
                                .source(EvernoteContract.LinkedNotes.CONTENT_URI)
                                .projection("linked_notebook_guid", "title")
                                .select("guid", mGuid)
                                .fetch(mAccount)
                                .toValue(Converter.STRING)
                                .orElse(mNotebookGuid);
                        // blockingGet waits on this background thread until the restrictions are
                        // available.
                        final NotebookRestrictions nbRestrictions = PermissionsHelper.getNotebookRestrictions(mAccount, mNotebookGuid).blockingGet();
                        return LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(nbRestrictions);
                    } else {
                        return null;
                    }
                }

                @Override
                public void result(Exception exception, Integer nbRestrictions) {
                    // A failure resets the guard so the user can tap again, and no picker is
                    // opened.
                    if (exception != null) {
                        mHandlingNbClick = false;
                        return;
                    }
                    // EXTRA_SHOW_CO_SPACE_ONLY is true for every role except none and owner.
                    // EXTRA_SPACE_DISABLE carries mIsLinked only when the note has no space id: a
                    // linked note outside any space gets true, while a note inside a space gets
                    // false.
                    Intent i = new Intent(mActivity, NotebookPickerActivity.class)
                            .putExtra("EXTRA_SELECTED_NB_GUID", mNotebookGuid)
                            .putExtra("EXTRA_NOTES_MOVE_COUNT", 1)
                            .putExtra("EXTRA_SHOW_CO_SPACE", true)
                            .putExtra("EXTRA_SHOW_CO_SPACE_ONLY", mCoSpaceRole == RoleEnum.ROLE_NONE.getRole() || mCoSpaceRole == RoleEnum.OWNER.getRole() ? false : true)
                            .putExtra("EXTRA_CURRENT_CO_SPACE_ID", mCoSpaceId)
                            .putExtra("EXTRA_SPACE_DISABLE", TextUtils.isEmpty(mCoSpaceId) ? mIsLinked : false);
                    // Owner and both manager roles also get the manager-space and
                    // current-space-only flags.
                    if (mCoSpaceRole == RoleEnum.OWNER.getRole() || mCoSpaceRole == RoleEnum.MANAGER_CONTENT.getRole() || mCoSpaceRole == RoleEnum.MANAGER.getRole()) {
                        i.putExtra("EXTRA_SHOW_MANAGER_SPACE", true);
                        i.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true);
                    }
                    if (nbRestrictions != null) {
                        i.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", nbRestrictions);
                    }
                    // Uses request code 3. The host must pass the result to
                    // onChooseNotebookActivityResult, which is also where mHandlingNbClick is
                    // cleared.
                    mActivity.startActivityForResult(i, 3);
                }
            }).launch(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Inflates the header layout into this view and wires the permissions button. It also caches
     * the row views and registers the save-done receiver, which must be released later with
     * onActivityDestroy.
     */
    public NoteInfoHeaderView(Activity activity, @NonNull AppAccount aaccount) {
        super(activity, aaccount);

        final View v = mActivity.getLayoutInflater().inflate(R.layout.note_info_header_layout, this);

        mPermissionsButton = v.findViewById(R.id.btn_permissions);
        mPermissionsDivider = v.findViewById(R.id.btn_permissions_divider);
        mPermissionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing requires a verified phone. Unverified users get a dialog instead of the
                // message composer.
                LoginUtils.isMobileVerified(mActivity, new LoginUtils.IIdentityVerified() {
                    @Override
                    public void unverified() {
                        LoginUtils.showUnbindMobileForShareDialog(mActivity);
                    }

                    @Override
                    public void verified() {
                        final boolean isProfileSharingSupported = ProfileSharingUtil.isProfileSharingSupported(mAccount);
                        // mFragment and its arguments must already be set through setFragment
                        // before this button is tapped, because they are dereferenced here.
                        final boolean isShared = mFragment.getArguments().getBoolean("EXTRA_IS_SHARED");
                        final boolean isSpaceNote = mFragment.getArguments().getBoolean("EXTRA_IS_SPACE_NOTE");
                        // Opens the composer with the note as the attachment, using request code
                        // 8.
                        mActivity.startActivityForResult(new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                                .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                                .setNoteGuid(mGuid)
                                .setNotebookGuid(mNotebookGuid)
                                .setIsLinked(mIsLinked)
                                .setIsBusiness(mAccount.isBusinessContext())
                                .setAttachmentTitle(mNoteTitle)
                                .setIsProfile(isProfileSharingSupported)
                                .setIsShared(isShared)
                                .setIsSpaceNote(isSpaceNote)
                                .build(),
                            8);
                    }
                });
            }
        });

        mTagContainer = v.findViewById(R.id.tags_container);
        mAddTagButton = v.findViewById(R.id.btn_tags);
        mEditTagsTv = v.findViewById(R.id.tv_edit_tags);

        mNotebookButton = v.findViewById(R.id.btn_notebook);
        mNotebookDivider = v.findViewById(R.id.btn_notebook_divider);
        mNotebookNameTv = (TextView) v.findViewById(R.id.notebook_name);
        mNotebookNameTvLabel = (ImageView) v.findViewById(R.id.notebook_name_tag);
        mNotebookNameTvLabelCoSpace = (ImageView) v.findViewById(R.id.notebook_name_tag_cospace);

        mTagListView = (ViewGroup) v.findViewById(R.id.tag_list);

        // Listens for finished note saves, so that a move which gives the note a new guid can be
        // followed.
        final IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        mActivity.registerReceiver(mNoteMoveBroadcastReceiver, filter);
    }

    /**
     * Removes the listener, turns off clickability and clears the background of a row that must
     * stay inert.
     */
    private void setNotClickable(View view) {
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void init(NotesHelper helper, Intent intent, Intent callingIntent) {
        super.init(helper, intent, callingIntent);
        refreshSharing();
    }

    @Override
    public void initTagViews() {
        // Single-note and public shares hide the tag row. Otherwise the list is rebuilt with one
        // inflated item per tag. When mCurrentTagList is null, the existing items are left as they
        // are.
        if (isNoteFromSingleNoteShare() || isNotePublicShared()) {
            mTagContainer.setVisibility(View.GONE);
        } else {
            mTagContainer.setVisibility(View.VISIBLE);
            if (mCurrentTagList != null) {
                mTagListView.removeAllViews();
                final LayoutInflater inflater = mActivity.getLayoutInflater();
                for (String tag : mCurrentTagList) {
                    final View view = inflater.inflate(R.layout.note_info_tag, mTagListView, false);
                    final TextView text = (TextView) view.findViewById(R.id.tag_text_title);
                    text.setText(tag);
                    mTagListView.addView(view);
                }
            }
        }

        // Tag editing is disabled when the view is read-only or the permissions forbid setting
        // tags, and the label changes to match.
        if (mReadOnly || (mPermissions != null && mPermissions.mNoSetTags)) {
            setNotClickable(mAddTagButton);
            mEditTagsTv.setText(R.string.tags);
        } else {
            mAddTagButton.setOnClickListener(addTagClickListener);
            mEditTagsTv.setText(R.string.edit_tags);
        }
    }

    /**
     * Must be called once the activity is destroyed, because the constructor registered the
     * receiver on that activity.
     */
    public void onActivityDestroy() {
        mActivity.unregisterReceiver(mNoteMoveBroadcastReceiver);
    }

    public void onChooseNotebookActivityResult(int resultCode, Intent data, Intent callingIntent) {
        // Cleared before the result code is checked, so a cancelled picker still allows another
        // tap.
        mHandlingNbClick = false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String selectedNotebestGuid = data.getStringExtra("EXTRA_NB_GUID");
            GATracker.trackEvent("SPACE", "move_note", "move_in_success");
            // An empty notebook guid means a space was chosen. The space's default notebook is
            // staged as unlinked and applied at once, and then processCoSpaceUpdate runs.
            if (TextUtils.isEmpty(selectedNotebestGuid)) {
                String selectedSpaceID = data.getStringExtra("EXTRA_CO_SPACE_ID");
                String spaceName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                String defaultNbGuid = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                mPendingCoSpaceID = selectedSpaceID;
                mPendingNotebookName = spaceName;
                mPendingNotebookGuid = defaultNbGuid;
                mPendingNBIsLinked = false;

                mNotebookChanged = true;
                updateNotebookFields();
                processCoSpaceUpdate(callingIntent);

            } else {
                // Picking the note's current notebook does nothing. A different notebook, or any
                // notebook when none is set, is staged.
                if (mNotebookGuid == null || !mNotebookGuid.equals(selectedNotebestGuid)) {
                    mPendingNotebookGuid = selectedNotebestGuid;
                    mPendingNBIsLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    mPendingNotebookName = data.getStringExtra("EXTRA_NB_TITLE");

                    AppAccount newAccount = Global.accountManager().getAccount(data);

                    // While viewing, the move is handed to the account's notes, passing the
                    // helper's first title or an empty string when there is no helper. The staged
                    // values wait for the save-done receiver to apply them. While editing, the
                    // change is applied locally and copied into callingIntent.
                    if (!mIsEditing) {
                        final DialogHelper dialogHelper = new DialogHelper((EvernoteFragmentActivity) mActivity, 305);
                        mAccount.notes().moveNote(mActivity, mGuid,
                            mNotebookGuid, mIsLinked, mPendingNotebookGuid, mPendingNBIsLinked, dialogHelper,
                            (null == notesHelper ? "" :  notesHelper.getTitle(0)),
                            mPendingNotebookName, newAccount);

                    } else {
                        mNotebookChanged = true;
                        updateNotebookFields();
                        // The account is written into callingIntent only when the picker result
                        // carried one.
                        if (newAccount != null) {
                            Global.accountManager().putAccount(callingIntent, newAccount);
                        }
                        processNotebookUpdate(callingIntent);
                    }

                    // Re-queries share state, since it depends on the notebook guid and linked
                    // flag that may just have changed.
                    refreshSharing();
                }
            }
        }
    }

    /**
     * Saves the tag list and notebook state under fixed keys, together with the two changed flags.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("TAGS", mCurrentTagList);
        outState.putString("NOTEBOOK_GUID", mNotebookGuid);
        outState.putBoolean("IS_LINKED_NB", mIsLinked);
        outState.putString("NOTEBOOK_NAME", mNotebookName);
        outState.putBoolean("NB_CHANGED", mNotebookChanged);
        outState.putBoolean("TAGS_CHANGED", mTagsChanged);
    }

    @Override
    public void refreshNoteSharingView() {
        // The sharing row is shown only when the single-note share permissions can be modified.
        if (mCanStopSharing) {
            setNoteSharingVisibility(View.VISIBLE);
        } else {
            setNoteSharingVisibility(View.GONE);
        }

        // Shared notes hide the tag container and its divider.
        if (isNoteFromSingleNoteShare() || isNotePublicShared()) {
            findViewById(R.id.tags_container).setVisibility(View.GONE);
            findViewById(R.id.tags_container_divider).setVisibility(View.GONE);
        }
    }

    public void refreshNotebookView() {
        // Shared notes hide the notebook row. Otherwise the row is shown, and it is clickable
        // unless the view is read-only or the permissions forbid changing the notebook. Each call
        // installs a fresh listener.
        if (isNoteFromSingleNoteShare() || isNotePublicShared()) {
            mNotebookButton.setVisibility(View.GONE);
            mNotebookDivider.setVisibility(View.GONE);
        } else {
            mNotebookButton.setVisibility(View.VISIBLE);
            mNotebookDivider.setVisibility(View.VISIBLE);
            if (mReadOnly || (mPermissions != null && mPermissions.mNoSetNotebook)) {
                setNotClickable(mNotebookButton);
            } else {
                mNotebookButton.setOnClickListener(new NotebookClickListener());
            }
        }
    }

    @Override
    public void refreshSharing() {
        // Read-only mode skips the query entirely and hides the sharing row.
        if (mReadOnly) {
            setNoteSharingVisibility(View.GONE);
            return;
        }
        new GenericAsyncTask<Void>(new IGenericAsyncTaskCallback<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                // Both values are computed on the background thread and stored in fields that the
                // UI runnable reads afterwards.
                mShareTypes = mAccount.notes().getNoteShareTypes(mGuid, mNotebookGuid, mIsLinked);
                mCanStopSharing = mAccount.notes().canModifySingleNoteSharePermissions(mGuid);
                return null;
            }

            @Override
            public void result(Exception ex, Void arg) {
                // On an error the views keep their current state.
                if (ex != null) {
                    return;
                }

                if (mActivity != null) {
                    // The view updates are posted through runOnUiThread, so they run on the main
                    // thread whichever thread delivers the result.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isNoteSingleShared() || isNotePublicShared()) {
                                refreshNoteSharingView();
                            } else {
                                setNoteSharingVisibility(View.GONE);
                            }

                            refreshNotebookView();
                        }
                    });
                }
            }

            @Override
            public void cancelled() {
            }
        }).launch();
    }

    public final BroadcastReceiver mNoteMoveBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to save-done broadcasts for this note's old guid with note_type 4. It
            // applies any notebook choice staged by the picker result and adopts the new guid. If
            // the broadcast names a different account, it leaves the screen through onBackPressed.
            if (intent != null && intent.getAction().equals("com.obnevio.everconnection.action.SAVE_NOTE_DONE")
                    && TextUtil.equals(intent.getStringExtra("old_guid"), mGuid) && intent.getIntExtra("note_type", 0) == 4) {
                updateNotebookFields();
                mGuid = intent.getStringExtra("note_guid");
                if (intent.hasExtra("is_linked_flag")) {
                    mIsLinked = intent.getBooleanExtra("is_linked_flag", false);
                }
                final AppAccount account = Global.accountManager().getAccount(intent);
                if (account == null || mAccount.equals(account)) {
                    return;
                }
                mActivity.onBackPressed();
            }
        }
    };

    @Override
    public void refreshTagViews(ArrayList<String> tags) {
        // Replaces the tag list and rebuilds the tag row from it.
        mTagListView.removeAllViews();
        mCurrentTagList = tags;
        initTagViews();
    }

    public void updateNotebookFields() {
        // Does nothing without a staged notebook guid. After copying, the staged guid, name and
        // linked flag are reset, so a second call has no effect.
        if (mPendingNotebookGuid != null) {
            mCoSpaceId = mPendingCoSpaceID;
            mNotebookGuid = mPendingNotebookGuid;
            mNotebookName = mPendingNotebookName;
            mIsLinked = mPendingNBIsLinked;
            mNotebookNameTv.setText(mNotebookName);
            mPendingNotebookGuid = null;
            mPendingNotebookName = null;
            mPendingNBIsLinked = false;
        }
    }

    public void setFragment(EvernoteFragment noteInfoFragment) {
        mFragment = noteInfoFragment;
    }

    public void setReadOnly(boolean isReadOnly) {
        mReadOnly = isReadOnly;
    }

    /**
     * The permissions button and its divider always share one visibility.
     */
    public void setNoteSharingVisibility(int visibility) {
        mPermissionsButton.setVisibility(visibility);
        mPermissionsDivider.setVisibility(visibility);
    }
}

/*
 * Base class for the header that shows a note's notebook name, workspace name, tags and sharing
 * state. init fills the fields from intent extras and falls back to the notes helper's first note
 * when an extra is missing. It then builds permissions and the old and current tag lists, and
 * updates the notebook views. Tag edits start from addTagClickListener, which opens
 * TagEditActivity with request code 1. onTagsChanged then compares the new tags with
 * mCurrentTagList. processTagsUpdate either hands the result back through setResult while editing,
 * or calls the tag update service directly. Subclasses must assign the notebook views before init
 * runs, because updateNotebookViews dereferences them.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.TextUtil;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.note.SuperNoteFragment;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Abstract view to display the Header of a single note or several notes at the same time .
 * Provides Notebook name, Workspace name and tags views.
 */
public abstract class AbstractNoteHeaderView extends LinearLayout {

    public static final Logger LOGGER = Logger.getLogger(AbstractNoteHeaderView.class);
    /**
     * Non-null only while a receiver is registered; registerShareUpdateReceiver uses it as its
     * guard.
     */
    public BroadcastReceiver mSingleNoteShareUpdateReceiver;

    public String mNotebookName;
    public String mWorkspaceName;
    public String mNoteTitle;
    public String mGuid;
    public int mNoteType;
    public String mNotebookGuid;
    public Activity mActivity;
    public EvernoteFragment mFragment;
    public boolean mIsLinked; // if the header belongs to a note from a linked notebook
    public boolean mIsPublicShared; // if the note has been shared publicly
    /**
     * These three flags are overwritten from intent extras in initFromIntent and decide what init
     * does after building the tag list.
     */
    public boolean mIsEditing = false;
    public boolean mNotebookChanged = false;
    public boolean mTagsChanged = false;
    public AppAccount mAccount;
    public TextView mNotebookNameTv;
    public ImageView mNotebookNameTvLabel;
    public ImageView mNotebookNameTvLabelCoSpace;
    public String mCoSpaceId;
    /**
     * Overwritten from the EXTRA_SHOW_CO_SPACE_ONLY extra, defaulting again to ROLE_NONE.
     */
    public int mCoSpaceRole = RoleEnum.ROLE_NONE.getRole();
    /**
     * Holds the tags being edited, always built as a copy of mOldTagList. The old list stays as
     * the baseline sent to the tag update service.
     */
    public ArrayList<String> mCurrentTagList;
    public ArrayList<String> mOldTagList;
    public NotesHelper notesHelper;
    /**
     * Starts empty, so every share predicate below returns false until it is filled.
     */
    public Set<NotesHelper.ShareType> mShareTypes = EnumSet.noneOf(NotesHelper.ShareType.class);
    public Permissions mPermissions;
    public boolean mCanStopSharing;
    public boolean mUserRoleAllowShareInSpace;
    /**
     * Set to -1 when the ExtraThreadId extra is absent.
     */
    public long mMessageThreadId;

    public AbstractNoteHeaderView(Activity activity, @NonNull AppAccount account) {
        // Without a fragment, the tag editor result goes to the activity instead.
        this(activity, null, account);
    }

    public AbstractNoteHeaderView(Activity activity, EvernoteFragment fragment, @NonNull AppAccount account) {
        super(activity);
        this.mActivity = activity;
        this.mFragment = fragment;
        this.mAccount = account;
    }

    public abstract void initTagViews();

    public abstract void refreshTagViews(ArrayList<String> tagsNames);

    public abstract void refreshSharing();

    public abstract void refreshNoteSharingView();

    /**
     * Does nothing until init has set a helper.
     */
    public void clean() {
        if (notesHelper != null) {
            notesHelper.clean();
        }
    }

    public boolean hasNotebookName() {
        return !TextUtil.isEmpty(mNotebookName);
    }

    public boolean isWorkspace() {
        return !TextUtil.isEmpty(mWorkspaceName);
    }

    /**
     * Initialize note header view properties with data from intent extra.
     *
     * @param helper notes helper for the displayed note(s)
     * @param extras note parameters
     * @param intent the intent holding the new tags and notebook updates
     */
    @CallSuper
    public void init(NotesHelper helper, Intent extras, Intent intent) {
        // The helper must be stored first, because initPermissions, initFromIntent and initTagList
        // all read notesHelper.
        this.notesHelper = helper;
        mIsLinked = helper instanceof LinkedNotesHelper;
        if (extras != null) {
            // A note counts as publicly shared if the flag extra is set or the intent data is a
            // valid public note URL.
            mIsPublicShared = extras.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false) || PublicNoteUrl.isValid(extras.getData());
        }
        // Runs before initFromIntent, so permissions use the linked flag taken from the helper
        // type, not the IS_LINKED_NB extra.
        initPermissions(mIsLinked, extras);
        initFromIntent(extras);
        ArrayList<String> tags = null;
        if (extras != null) {
            // "TAGS" takes priority. processTagsUpdate writes that key, so an intent returned from
            // an edit is read back the same way.
            tags = extras.hasExtra("TAGS")
                    ? extras.getStringArrayListExtra("TAGS")
                    : extras.getStringArrayListExtra("TAG_NAME_LIST");
        }
        // Depends on mIsEditing, which initFromIntent has just set; swapping these calls would
        // ignore the editing tags.
        initTagList(tags);
        updateNotebookViews();
        if (mTagsChanged) {
            // Passes the freshly rebuilt mCurrentTagList, so the views and result reflect the tags
            // from the extras.
            processTagsUpdate(mCurrentTagList, intent);
        }
        if (mNotebookChanged) {
            processNotebookUpdate(intent);
        }
    }

    /**
     * Initialize note properties from intent extras, falling back to the notes helper
     *
     * @param extras note parameters
     */
    public final void initFromIntent(Intent extras) {
        // Returns early and keeps every field's earlier value when either source is missing.
        if (extras == null || notesHelper == null) {
            return;
        }
        // The extra overrides the value derived from the notes helper
        if (extras.hasExtra("IS_LINKED_NB")) {
            mIsLinked = extras.getBooleanExtra("IS_LINKED_NB", false);
        }
        boolean hasNotes = !notesHelper.isEmpty();
        String notebookName = extras.getStringExtra("NOTEBOOK_NAME");
        if (notebookName == null && hasNotes) {
            notebookName = notesHelper.getNotebook(0);
        }
        // Only fills an empty name, so a name already set by an earlier init survives later calls.
        if (TextUtils.isEmpty(mNotebookName) && notebookName != null) {
            mNotebookName = notebookName;
        }

        // Has no helper fallback, so the workspace name becomes null when the extra is missing and
        // isWorkspace returns false.
        mWorkspaceName = extras.getStringExtra("WORKSPACE_NAME");

        mGuid = extras.getStringExtra("NOTE_GUID");
        if (mGuid == null && hasNotes) {
            mGuid = notesHelper.getGuid(0);
        }

        mNoteTitle = extras.getStringExtra("NOTE_TITLE");
        if (mNoteTitle == null && hasNotes) {
            mNoteTitle = notesHelper.getTitle(0);
        }

        mNotebookGuid = extras.getStringExtra("NOTEBOOK_GUID");
        // The lookup order is NOTEBOOK_GUID, then LINKED_NOTEBOOK_GUID for linked notes only, then
        // the helper's first note.
        if (mNotebookGuid == null && mIsLinked) {
            mNotebookGuid = extras.getStringExtra("LINKED_NOTEBOOK_GUID");
        }
        if (mNotebookGuid == null && hasNotes) {
            mNotebookGuid = notesHelper.getNotebookGuid(0);
        }

        mMessageThreadId = extras.getLongExtra("ExtraThreadId", -1);

        mIsEditing = extras.getBooleanExtra("IS_EDITING", false);
        mNotebookChanged = extras.getBooleanExtra("NB_CHANGED", false);
        mTagsChanged = extras.getBooleanExtra("TAGS_CHANGED", false);

        mCoSpaceRole = extras.getIntExtra("EXTRA_SHOW_CO_SPACE_ONLY", RoleEnum.ROLE_NONE.getRole());
        mCoSpaceId = extras.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
    }


    public final void initPermissions(boolean linked, Intent extras) {
        // A permissions bundle in the extras wins. A null bundle falls through to computing them
        // from the helper.
        if (extras != null && extras.hasExtra("PERMISSIONS")) {
            Bundle permissionsBundle = extras.getBundleExtra("PERMISSIONS");
            if (permissionsBundle != null) {
                mPermissions = Permissions.fromBundle(permissionsBundle);
                return;
            }
        }
        // Linked notes also apply their notebook's restrictions. An empty or missing helper gives
        // read-only permissions.
        if (notesHelper != null && notesHelper.getCount() > 0) {
            mPermissions = PermissionsHelper.getPermissions(
                    notesHelper.getNoteRestrictions(0),
                    linked ? LinkedNotebookRestrictionsUtil.getNotebookRestrictions(notesHelper.getNotebookRestrictions(0)) : null,
                    linked);
        } else {
            mPermissions = PermissionsHelper.buildReadOnlyPermissions();
        }
    }

    public boolean isNoteFromSingleNoteShare() {
        // Requires the single-share recipient type without notebook-share recipient. For example,
        // {SINGLE_SHARE_RECIPIENT, NOTEBOOK_SHARE_RECIPIENT} gives false.
        return mShareTypes.contains(NotesHelper.ShareType.SINGLE_SHARE_RECIPIENT)
                && !mShareTypes.contains(NotesHelper.ShareType.NOTEBOOK_SHARE_RECIPIENT);
    }

    public boolean isNotePublicShared() {
        return mIsPublicShared;
    }

    public boolean isNoteSingleShared() {
        return mShareTypes.contains(NotesHelper.ShareType.SINGLE_SHARE_RECIPIENT)
                || mShareTypes.contains(NotesHelper.ShareType.SINGLE_SHARE_OWNER);
    }

    public boolean isNotebookShared() {
        return mShareTypes.contains(NotesHelper.ShareType.NOTEBOOK_SHARE_OWNER)
                || mShareTypes.contains(NotesHelper.ShareType.NOTEBOOK_SHARE_RECIPIENT);
    }

    /**
     * Initialize tag list with data coming from server and currently saved tags
     *
     * @param tags tags to use while editing, may be null
     */
    public void initTagList(ArrayList<String> tags) {
        initTagList(tags, false);
    }

    public void initTagList(ArrayList<String> tags, boolean bNewNoteTagsAllowedToBeEmpty) {

        // Editing with tags from the intent uses those tags. Otherwise it uses the first note's
        // tags. If neither applies, any list from a previous call is kept.
        if (mIsEditing && tags != null) {
            mOldTagList = tags;
        } else if (notesHelper != null && notesHelper.getCount() > 0) {
            mOldTagList = notesHelper.getTags(0);
        }
        // Fall back to the current tag list (or an empty one) if no old list was found
        if (mOldTagList == null) {
            // When new-note tags may be empty, the fallback is an empty list even if current tags
            // exist.
            if (mCurrentTagList != null && !bNewNoteTagsAllowedToBeEmpty) {
                mOldTagList = new ArrayList<String>(mCurrentTagList);
            } else {
                mOldTagList = new ArrayList<String>();
            }
        }
        // A separate copy, so edits to the current list leave the baseline untouched.
        mCurrentTagList = new ArrayList<String>(mOldTagList);

        // Called only after both lists exist, since the subclass views read them.
        initTagViews();
    }

    /**
     * Refreshes tag name list data and views
     */
    public boolean onTagsChanged(ArrayList<String> tags, Intent intent) {
        // Updates the flag even when nothing changed. A later false result clears an earlier true.
        mTagsChanged = tagsChanged(tags);
        if (mTagsChanged) {
            processTagsUpdate(tags, intent);
        }

        return mTagsChanged;
    }

    public void setIsEditing(boolean bEditing) {
        mIsEditing = bEditing;
    }


    public void refreshUserRoleAllowsShare() {
        // Looks up the user's role in the space that holds the note identified by mGuid.
        CoSpaceNoteHelperWrapper.INSTANCE.getRoleInSpaceByNoteId(mGuid).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer role) throws Exception {
                int roleValue = role;
                // roles 0 to 3 allow sharing inside the space
                mUserRoleAllowShareInSpace = roleValue == 0 || roleValue == 1 || roleValue == 2 || roleValue == 3;
                // Needs a non-null fragment, so this method depends on the constructor that takes
                // one.
                mFragment.refreshToolbar();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only logged, and mUserRoleAllowShareInSpace keeps its previous value.
                LOGGER.e("refreshUserRoleAllowsShare - failed to get role in space", throwable);
            }
        });
    }

    /**
     * Helper method which checks if two set of tag lists are identical or not
     *
     * @param tagList the new tag list
     * @return true if the tag list differs from the current one
     */
    public final boolean tagsChanged(ArrayList<String> tagList) {
        // Did we add a tag name to the list? or delete any tag name?
        if (mCurrentTagList == null) {
            // With no current list, any non-null new list counts as a change.
            return tagList != null;
        } else {
            // The lists are compared as sets through containsAll, so order and duplicates are
            // ignored: [a,b] and [b,a,a] count as unchanged. A null new list counts as a change.
            return tagList == null
                    || !mCurrentTagList.containsAll(tagList) || !tagList.containsAll(mCurrentTagList);
        }
    }

    public void processNotebookUpdate(Intent intent) {
        // Returns the chosen notebook to the launching screen as extras on an OK result.
        intent.putExtra("NB_CHANGED", mNotebookChanged);
        intent.putExtra("EXTRA_NB_GUID", mNotebookGuid);
        intent.putExtra("EXTRA_IS_LINKED_NB", mIsLinked);
        intent.putExtra("EXTRA_NB_TITLE", mNotebookName);

        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    public void processCoSpaceUpdate(Intent intent) {
        // Reuses mNotebookName as the space name and mNotebookGuid as the notebook id in the
        // result.
        intent.putExtra("NB_CHANGED", mNotebookChanged);
        intent.putExtra("EXTRA_CO_SPACE_ID", mCoSpaceId);
        intent.putExtra("EXTRA_CO_SPACE_NAME", mNotebookName);
        intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", mNotebookGuid);
        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    public void processTagsUpdate(ArrayList<String> tagList, Intent intent) {
        refreshTagViews(tagList);

        // While editing, the tags go back to the caller through the activity result. With a null
        // intent the result carries no data.
        if (mIsEditing) {
            if (intent != null) {
                intent.putExtra("TAGS_CHANGED", true);
                intent.putStringArrayListExtra("TAGS", mCurrentTagList);
            }
            mActivity.setResult(Activity.RESULT_OK, intent);
        } else {
            // Outside editing, the tag change is saved at once. The notebook guid is passed only
            // for linked notes.
            mAccount.tags().invokeTagUpdateService(mActivity, mGuid, mOldTagList,
                    mCurrentTagList, mIsLinked ? mNotebookGuid : null);
        }
    }

    public void updateNotebookViews() {
        if (hasNotebookName()) {
            mNotebookNameTv.setText(mNotebookName);
            mNotebookNameTv.setVisibility(View.VISIBLE);
            // Exactly one of the two label icons is shown, chosen by whether a co-space id is set.
            // Without a notebook name only the text is hidden and the labels keep their state.
            mNotebookNameTvLabel.setVisibility(TextUtils.isEmpty(mCoSpaceId) ? View.VISIBLE : View.GONE);
            mNotebookNameTvLabelCoSpace.setVisibility(!TextUtils.isEmpty(mCoSpaceId) ? View.VISIBLE : View.GONE);
            mNotebookNameTvLabelCoSpace.setImageResource(R.drawable.ic_cospace);
        } else {
            mNotebookNameTv.setVisibility(View.GONE);
        }
    }


    /**
     * Click listener that opens the tag editor
     */
    public final OnClickListener addTagClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Super notes record a separate analytics event that includes the note id.
            if (mFragment instanceof SuperNoteFragment) {
                GATracker.trackEventWithCustomDimensions("supernote", "note_editor_action", "click_tag", Collections.singletonMap(GoogleAnalyticsDimension.NOTE_ID, mGuid));
            } else {
                GATracker.trackEvent("note", "note_action", "add_tag", 0L);
            }

            Intent intent = new Intent();
            intent.putExtra("GUID", mGuid);
            intent.putExtra("TAG_LIST", mCurrentTagList);

            if (mIsLinked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", mNotebookGuid);
            }

            intent.setClass(mActivity, TagEditActivity.class);

            if (mFragment != null) {
                // Request code 1 identifies the tag editor result. It goes to the fragment when
                // there is one, otherwise to the activity.
                mFragment.startActivityForResult(intent, 1);
            } else {
                mActivity.startActivityForResult(intent, 1);
            }
        }
    };

    public void registerShareUpdateReceiver(IntentFilter filter) {
        // Prevents a second registration while one receiver is still active.
        if (mSingleNoteShareUpdateReceiver != null) {
            return;
        }
        mSingleNoteShareUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshSharing();
                // One-shot: the receiver unregisters itself after the first broadcast and clears
                // the field, so it can be registered again later.
                mActivity.unregisterReceiver(this);
                mSingleNoteShareUpdateReceiver = null;
            }

        };
        mActivity.registerReceiver(mSingleNoteShareUpdateReceiver, filter);
    }

    public void unRegisterShareUpdateReceiver() {
        if (mSingleNoteShareUpdateReceiver != null && mActivity != null) {
            // Any exception is swallowed, and the field is cleared only when unregistering
            // succeeds.
            try {
                mActivity.unregisterReceiver(mSingleNoteShareUpdateReceiver);
                mSingleNoteShareUpdateReceiver = null;
            } catch (Exception e) {
                // do nothing, maybe unregistered already.
            }
        }
    }

}

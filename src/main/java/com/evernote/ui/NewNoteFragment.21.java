package com.evernote.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ToastUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Abstract base for note editing screens, parameterised by the rich-text composer type held in
 * mEditTextContent. It saves and restores editor, attachment, post-it, lock and notebook state
 * across instance-state saves.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    // ---- constants and timing ----

    public static final Logger LOGGER = Logger.getLogger( "NewNoteFragment" );

    /**
     * Specifies how long we will wait after last edit event received to start save
     */
    public static final long DEFERRED_SAVE_DELAY = TimeUnit.MINUTES.toMillis( 1L );

    // ---- TextComposer (the rich-text editor) ----

    public TextComposer mEditTextContent;
    public IRichViewGroup mNavigationView;
    /**
     * -1 means no navigation view position has been recorded.
     */
    public int mNavigationViewId = -1;
    public ToolbarManager mToolbarManager;

    // ---- save guid cache ----

    @com.evernote.android.state.State
    public String mSaveGuidOnSuccess = null;

    // ---- result tracking ----

    public boolean mPendingReplaceAttachmentResult;
    /**
     * -1 means no picture result has been recorded yet.
     */
    public long mLastPicId = -1L;
    public long mLastPicDateTaken;
    public long mResultModifiedTimeStamp;
    public Uri mResultUri = null;
    public DraftResource mResultResource = null;
    public Uri mSourceUri = null;

    // ---- voice recording lock ----

    public volatile boolean mbVoiceRecording;

    // ---- clicked attachment (context menu) ----

    public Attachment mClickedAttachment;
    public boolean mClickedAttachmentDuplicate;

    // ---- note size ----

    public long mCurrentContentSize;

    // ---- location ----

    public boolean mAskedForLocationPermissions = false;

    // ---- external camera flag ----

    public boolean mAskedForExternalStorageForCamera = false;

    // ---- postit ----

    public Map<Integer, PostItSettingsActivity.PostItInfo> mPostitInfoMap;
    public int mPostItCount = 0;
    public int mPostItMappedNotebook = -1;
    public boolean mPostItLogoAttached = false;

    // ---- notelock ----

    public Intent mNoteLockIntent;
    public Bundle mNotelockIntentBundle;
    public boolean mNoteLockDraftInitialized;
    public boolean mNotelockSavedInstanceCalled;

    // ---- permissions ----

    public boolean mSkipLocationAndCalendarPermission;

    // ---- pending attachment intent ----

    public Intent mPendingAttachmentIntent;
    public NoteAttachmentDialog.AttachmentType mPendingAttachmentType = null;
    public boolean mPendingEditResource;
    public Intent mPendingEditResourceIntent;

    // ---- tag list ----

    public ArrayList<String> mTagListOriginal = null;
    public ArrayList<String> mTagList = null;

    public String mNotebookGuid = null;
    public NotebookRestrictions mNotebookRestrictions = null;

    //savedstates
    public boolean mNewNote;
    public boolean mIsSilentUpload = false;
    public boolean mbIsExistingNote;
    public boolean mbIsSearchPressed;
    public boolean mHideHelp;
    public long mMessageThreadId;
    public String mSalesforceUrl;
    public DecryptionRequest mDecryptionRequest;

    // ---- draft ----

    public Draft mDraftNote = null;

    /**
     * Never null. It starts as Position.EMPTY rather than null.
     */
    @NonNull
    public com.evernote.location.Position mPosition = com.evernote.location.Position.EMPTY;
    public boolean mDeferNextSave = false;
    public boolean mShowDialogAgain = false;
    public boolean mbIsSimpleRichText = false;
    public boolean mbIntermediateChangesSaved = false;
    public boolean mbIsNoteLoaded = false;

    public AutoTitle mAutoTitle = null;

    public boolean mAskForAllPermissionsAfterReturn;

    // ---------------------------------------------------------------------------------------------
    // State saving
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState( Bundle saveState ) {
        LOGGER.info( "onSaveInstanceState()::Start::mIsSilentUpload=" + mIsSilentUpload );

        // Returning before super.onSaveInstanceState means a silent upload writes nothing into the
        // bundle, not even the base fragment's state.
        if ( mIsSilentUpload ) {
            return;
        }

        super.onSaveInstanceState( saveState );
        saveState.putBoolean( "SI_IS_NEW_NOTE_EMPTY", isNewNoteEmpty() );
        saveState.putParcelable( "SI_INTENT", mIntent );

        saveState.putString( "SI_SAVE_GUID_ON_SUCCESS", mSaveGuidOnSuccess );

        saveState.putBoolean( "SI_ASKED_LOCATION_PERMISSIONS", mAskedForLocationPermissions );
        saveState.putBoolean( "SI_ASK_FOR_ALL_PERMISSIONS_RESUME", mAskForAllPermissionsAfterReturn );
        saveState.putBoolean( "SI_SKIP_LOCATION_CALENDAR_PERMISSION", mSkipLocationAndCalendarPermission );
        saveState.putBoolean( "SI_PENDING_REPLACE_ATTACHMENT_RESULT", mPendingReplaceAttachmentResult );
        saveState.putBoolean( "SI_PENDING_EXTERNAL_CAMERA_OPEN", mAskedForExternalStorageForCamera );

        // The key is written only when a type is set, so a missing key on restore means no pending
        // attachment type.
        if ( mPendingAttachmentType != null ) {
            saveState.putInt( "SI_PENDING_ATTACHMENT_TYPE", mPendingAttachmentType.getValue() );
        }
        if ( mPendingAttachmentIntent != null ) {
            saveState.putParcelable( "SI_PENDING_ATTACHMENT_INTENT", mPendingAttachmentIntent );
        }
        if ( mPendingEditResourceIntent != null ) {
            saveState.putParcelable( "SI_PENDING_EDIT_RESOURCE_INTENT", mPendingEditResourceIntent );
        }
        saveState.putBoolean( "SI_PENDING_EDIT_RESOURCE", mPendingEditResource );
        saveState.putBoolean( "SI_NOTE_CHANGED_IN_LAST_INSTANCE", mbIntermediateChangesSaved );

        saveState.putLong( "SI_NOTE_ATTACHMENT_SIZE", getCurrentAttachmentSize() );
        saveState.putLong( "SI_NOTE_IMAGE_ATTACHMENT_SIZE", getCurrentImageAttachmentSize() );
        saveState.putLong( "SI_NOTE_CONTENT_SIZE", mCurrentContentSize );
        // update tag list
        saveState.putStringArrayList( "TAG_LIST", mTagList );
        saveState.putStringArrayList( "TAG_LIST_ORIGINAL", mTagListOriginal );
        saveState.putBoolean( "SI_NEW_NOTE", mNewNote );
        saveState.putBoolean( "SI_IS_DELETED", isDeletedNote() );
        // The duplicate flag is saved only together with its attachment, so a restored flag
        // without an attachment cannot occur.
        if ( mClickedAttachment != null ) {
            saveState.putParcelable( "SI_ATTACH_DIALOG_ATTACHMENT", mClickedAttachment );
            saveState.putBoolean( "SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE", mClickedAttachmentDuplicate );
        }
        if ( mPostitInfoMap != null ) {
            saveState.putBundle( "SI_POST_IT_MAP", PostItSettingsActivity.buildBundlefromMap(
                mPostitInfoMap ) );
        }
        // -1 means no mapped notebook, and the key is left out in that case.
        if ( mPostItMappedNotebook != -1 ) {
            saveState.putInt( "SI_POSIT_NB_MAPPED_TAG", mPostItMappedNotebook );
        }
        saveState.putInt( "SI_POST_IT_COUNT", mPostItCount );
        saveState.putBoolean( "SI_POST_IT_LOGO_ATTACHED", mPostItLogoAttached );

        // scoop up the title text and store it
        if ( mEditTextTitle != null ) {
            // The title is trimmed, so surrounding whitespace does not survive a restore.
            saveState.putString( "TITLE", mEditTextTitle.getText().toString().trim() );
        } else {
            LOGGER.warn( "onSaveInstanceState(): mEditTextTitle is null" );
        }

        // save the state of the note body
        if ( mEditTextContent != null ) {
            onEditTextContentSaveInstanceState( saveState );
        } else {
            LOGGER.warn( "onSaveInstanceState(): mEditTextContent is null" );
        }

        // notebook data
        saveState.putString( "NOTEBOOK_GUID", mNotebookGuid );
        saveState.putBoolean( "biz_nb", mIsBusinessNote );
        if ( mNotebookRestrictions != null ) {
            saveState.putInt( "nb_perm", LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(
                mNotebookRestrictions ) );
        }
        saveState.putBoolean( "SI_IS_LINKED", mIsLinked );
        saveState.putBoolean( "IS_EDIT", mbIsExistingNote );
        // Toolbar expansion is stored only when the rich-text toolbar is usable and the manager
        // exists, so a restore has to handle a missing key.
        if ( canUseRichTextToolbar() && mToolbarManager != null ) {
            // Save toolbar state
            boolean expanded = !mToolbarManager.isRichTextBarHidden();
            saveState.putBoolean( "TOOLBAR_EXPAND", expanded );
        }
        saveState.putParcelable( "SI_REMINDER", mReminder );
        saveState.putBoolean( "SI_IS_NOTE_LOADED", mbIsNoteLoaded );
        LOGGER.info( "mbIsNoteLoaded=" + mbIsNoteLoaded + "::getGuid()=" + getGuid() + "::mDraftNote=" + mDraftNote );

        // Store GUID to be sure we know what we edit
        // If note exists, GUID is set
        // If not but has draft, get it from draft
        saveState.putString( "SI_GUID", getGuid() != null ? getGuid()
            : ( mDraftNote != null && !isNewNoteEmpty() ? mDraftNote.getMetaInfo().getGuid() :
            null ) );
        saveState.putLong( "MESSAGE_THREAD_ID", mMessageThreadId );
        saveState.putBoolean( "SI_IS_SRT", mbIsSimpleRichText );
        saveState.putBoolean( "IS_EDIT", mbIsExistingNote );
        // Save note lock state
        if ( mNoteLockState.mIsLockable ) {
            // Saving also updates these lock fields. mNoteLockDraftInitialized records whether a
            // draft existed at the moment of saving.
            mNotelockSavedInstanceCalled = true;
            saveState.putBoolean( "lockable", true );
            mNoteLockDraftInitialized = mDraftNote != null;
            LOGGER.debug( "lock:onSaveInstance called draft init =" + mNoteLockDraftInitialized );
            saveState.putBoolean( "draft_init", mNoteLockDraftInitialized );

            if ( mNoteLockIntent != null ) {
                saveState.putParcelable( "lock_intent", mNoteLockIntent );
            }
            if ( mNotelockIntentBundle != null ) {
                saveState.putParcelable( "lock_saved_bundle", mNotelockIntentBundle );
            }
        }

        if ( isUserEditing() ) {
            // Reschedule the deferred save
            mDeferNextSave |= mEditTextContent != null && mEditTextContent.isIsInkEditorOpen();

            LOGGER.debug( "Waiting " + DEFERRED_SAVE_DELAY + "ms before saving" );
            // Removing pending 210 messages before posting keeps only one deferred save queued, so
            // each call restarts the one-minute (60000 ms) wait instead of stacking saves.
            mHandler.removeMessages( 210 );
            mHandler.sendEmptyMessageDelayed( 210, DEFERRED_SAVE_DELAY );
        }
        // The flag is cleared on every call, whether or not the user was editing, so it does not
        // carry over into the next instance-state save.
        mDeferNextSave = false;

        saveState.putString( "SI_PICTURE_URI", mResultUri == null ? null : mResultUri.toString() );
        saveState.putString( "SI_PICTURE_SOURCE_URI", mSourceUri == null ? null : mSourceUri.toString
            () );
        saveState.putParcelable( "SI_SOURCE_RESOURCE", mResultResource );
        saveState.putBoolean( "SI_HIDE_HELP", mHideHelp );
        // Saving data collected by autotitle
        if ( mAutoTitle != null ) {
            mAutoTitle.onSaveInstanceState( saveState );
        }
        // if the progress dialog is showing, dismiss it and remember to show it again
        if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
            mProgressDialog.dismiss();
            mShowDialogAgain = true;
        }
        // -1 and 0 match Activity.RESULT_OK and RESULT_CANCELED, recording whether the note
        // changed.
        saveState.putInt( "SI_RESULT", isNoteChanged() ? -1 : 0 );
        saveState.putLong( "SI_PICTURE_LAST_ID", mLastPicId );
        saveState.putLong( "SI_PICTURE_LAST_DATE_TAKEN", mLastPicDateTaken );
        saveState.putLong( "MODIFIED_TIMESTAMP", mResultModifiedTimeStamp );
        saveState.putString( "SI_SALES_FORCE_URL", mSalesforceUrl );
        if ( mDecryptionRequest != null ) {
            saveState.putParcelable( "SI_DECRYPTION_REQUEST", mDecryptionRequest );
        }
        // mEditTextContent is read here without its own null check, so this relies on it being set
        // whenever mNavigationView is.
        if ( mNavigationView != null ) {
            mNavigationViewId = mEditTextContent.getViewPositionIndex( mNavigationView );
            saveState.putInt( "SI_NAVIGATION_VIEW_POS", mNavigationViewId );
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean onSearchRequested() {
        // Only the first search press exits and lets the search go ahead by returning false. Later
        // presses are consumed, and nothing here resets the flag.
        if ( !mbIsSearchPressed ) {
            mbIsSearchPressed = true;
            handleExitActivity();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onSharedPreferenceChangedEvent( SharedPreferences prefs, String key ) {
        if ( "SYNC_STATUSE".equals( key ) || "SYNC_STATUS_FLAGS".equals( key ) ) {
            // The banner update is posted to mHandler rather than done inside the preference
            // callback.
            mHandler.post( new Runnable() {
                @Override
                public void run() {
                    updateTopBanner();
                }
            } );
        }
    }

    @Override
    public void onStop() {
        LOGGER.debug( "onStop()" );
        super.onStop();

        EvernoteFragmentActivity activity = (EvernoteFragmentActivity) mActivity;
        // There is no autosave while the activity is finishing or a voice recording is in
        // progress. Only a CeNoteFragment in edit mode saves here.
        if ( !activity.isFinishing() && !mbVoiceRecording ) {
            LOGGER.debug( "User backgrounded App or tapped on another screen exiting the NewNoteFragment" );
            // onStop(): autosave when user moves to another screen and we are in edit mode
            if ( isInEditMode() && this instanceof CeNoteFragment ) {
                saveIntermediate( true, false, true, null );
            }
        }

        betterRemoveDialog( 829 );
        betterRemoveDialog( 826 );

        betterRemoveDialog( 3377 );
        betterRemoveDialog( 3378 );
        betterRemoveDialog( 3379 );
        betterRemoveDialog( 3380 );
        betterRemoveDialog( 3388 );
        UpsellDialogActivity.setShowingDialog( false );
        if ( mNoteHeaderView != null ) {
            mNoteHeaderView.dismissReminderMenu();
        }
        ToastUtils.cancelAllToasts();

    }

    /**
     * The callback runs before the progress dialog is hidden. An exception from the callback
     * propagates and skips the hide, but failures while hiding are caught.
     */
    public final void onStopRecordActionEnd( Runnable onStopRecordActionEnd ) {
        if ( onStopRecordActionEnd != null ) {
            onStopRecordActionEnd.run();
        }

        try {
            hideProgressDialog();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void openDetailedInfos() {

        Intent intent = new Intent();
        intent.setClass( mActivity, NavigationManager.NoteInfo.getActivityClass() );

        GATracker.trackEvent( "note", "note_action", "note_info", 0L );

        intent.setData( getNoteUri() );
        intent.putExtra( "IS_EDITING", true );
        intent.putExtra( "NOTE_GUID", getGuid() );
        if ( mPermissions != null ) {
            intent.putExtra( "PERMISSIONS",
                    Permissions.toBundle( mPermissions ) );
        }
        // A non-empty co-space notebook id takes precedence over mNotebookGuid.
        intent.putExtra( "NOTEBOOK_GUID", TextUtils.isEmpty( coSpaceNotebookId ) ? mNotebookGuid : coSpaceNotebookId );
        intent.putExtra( "NOTEBOOK_NAME", mNotebookName );
        intent.putExtra( "TAGS", mTagList );
        com.evernote.location.Position position = getPosition( mPosition );
        intent.putExtra( "POSITION", position );
        intent.putExtra( "NOTE_TITLE", getNoteTitle().mNoteTitle );
        intent.putExtra( "ExtraThreadId", mMessageThreadId );
        intent.putExtra( "EXTRA_READ_ONLY", isDeletedNote() );
        // A share count of 1 counts as not shared. Only 2 or more sets the flag.
        boolean isShare = mNoteHeaderView.getNoteShareCount() > 1;
        intent.putExtra( "EXTRA_IS_SHARED", isShare );
        intent.putExtra( "EXTRA_IS_SPACE_NOTE", mNoteHeaderView.mIsSpaceNote );
        intent.putExtra( "EXTRA_IS_DELETED_NOTE", isDeletedNote() );
        intent.putExtra( "EXTRA_IS_PUBLIC_SHARED_NOTE", isViewPublicSharedNote() );
        intent.putExtra( "EXTRA_SHOW_CO_SPACE_ONLY", getCoSpaceRole() );
        intent.putExtra( "EXTRA_CURRENT_CO_SPACE_ID", coSpaceId );
        startActivityForResult( intent, 116 );

    }

    // ---------------------------------------------------------------------------------------------
    // Intent parsing
    // ---------------------------------------------------------------------------------------------

    public List<DraftResource> parseResourcesFromBundle( Bundle extras ) {
        //check if contains attachments
        if ( !extras.containsKey( Intent.EXTRA_STREAM ) ) {
            // Returns null when the extra is absent, but returns an empty list when it is present
            // and nothing could be attached.
            return null;
        }

        List<DraftResource> draftResources = new ArrayList<DraftResource>();

        // The single and multiple forms are read in separate try blocks, so a failure on the
        // single form still lets the list form be tried.
        try {
            //parse single resource
            Uri uri = (Uri) extras.getParcelable( Intent.EXTRA_STREAM );
            LOGGER.info( "Intent received to share uri: " + ( uri == null ? "null" : uri.toString() ) );
            if ( prepareToAttachFileIfPossible( uri, null ) ) {
                draftResources.add( new DraftResource( uri, null, null ) );
            }
        } catch ( Exception ex ) {
            LOGGER.error( "Error reading resources from incoming intent.", ex );
        }

        try {
            //parse multiple resources if single didn't fly
            if ( draftResources.size() == 0 ) {
                ArrayList<Parcelable> parcelables = extras.getParcelableArrayList( Intent.EXTRA_STREAM );
                if ( parcelables != null ) {
                    for ( Parcelable parcelable : parcelables ) {
                        // An element that is not a Uri throws here. The catch below then stops the
                        // loop, but resources already added are kept.
                        Uri uri = (Uri) parcelable;
                        LOGGER.info( "Intent received to share multiple uri: " + ( uri == null ? "null" : uri.toString() ) );
                        if ( prepareToAttachFileIfPossible( uri, null ) ) {
                            draftResources.add( new DraftResource( uri, null, null ) );
                        }
                    }
                }
            }
        } catch ( Exception ex ) {
            LOGGER.error( "Error reading resources from incoming intent.", ex );
        }

        return draftResources;
    }

    public void pauseTimer() {
        // Only pending 203 messages are removed. A queued deferred save (210) is unaffected.
        mHandler.removeMessages( 203 );
    }

    public final Uri prefixWithFileSchemeIfNecessary( @Nullable Uri uri ) {
        if ( uri != null ) {
            try {
                File file = new File( uri.toString() );
                if ( file.exists() ) {
                    return Uri.fromFile( file );
                }
            } catch ( Exception e ) {
                LOGGER.error( "Couldn't read uri " + uri, e );
            }
        }

        return uri;
    }
}

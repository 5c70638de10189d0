package com.evernote.ui;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.audio.record.RecordingController;
import com.evernote.audio.record.RecordingControllerSuperNote;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.Tutorial;
import com.evernote.note.NoteIntent;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.EmptyObserver;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.IntentUtil;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemService;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceMemberHelperWrapper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.note.SuperNoteFragment;
import java.util.ArrayList;
import java.util.Map;

/**
 * Base editor fragment for creating and editing a note, generic over the rich text composer it
 * hosts. It listens for its own global layout changes and acts as the toolbar switcher and
 * tutorial handler.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public String mNoteTitleHint = null;

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public ViewGroup mLayout;

    public ToolbarManager mToolbarManager;

    public ViewGroup mNoteToolbarHolder;

    public long mTimeLastUserEvent;

    public TextComposer mEditTextContent;

    public int mLastSIResult = 0;

    public ViewGroup mWhyHtmlEdit;

    public TextView mHdrTitleStatus;

    public boolean mIsNoteLockablePassed;

    public boolean mPageCameraEnabled;

    public boolean mVideoCaptureEnabled;

    public boolean mbIsExistingNote;

    public String mNotebookGuid = null;

    public NotebookRestrictions mNotebookRestrictions = null;

    public boolean mbIntermediateChangesSaved = false;

    public boolean mNewNote;

    public ServiceLevel mServiceLevel = ServiceLevel.BASIC;

    public boolean mPendingReplaceAttachmentResult;

    public BaseRecordingController mRecordingController;

    public boolean mNoteLockDraftInitialized;

    public int mNotelockUserid;

    public boolean mHideHelp;

    public AutoTitle mAutoTitle = null;

    public boolean mbGenerateAutoTitle = false;

    public boolean mAskedForLocationPermissions = false;

    public KeyboardUtil.LoggedInputMethodManager mInputMM = null;

    public long mCurrentContentSize;

    public StretchScrollView mMainScrollView;

    public int mPostItMappedNotebook = -1;

    public int mPostItCount = 0;

    public boolean mPostItLogoAttached = false;

    public Map<Integer, PostItSettingsActivity.PostItInfo> mPostitInfoMap;

    public boolean mAskForAllPermissionsAfterReturn;

    public Attachment mClickedAttachment;

    public boolean mClickedAttachmentDuplicate;

    public long mCurrentAttachmentSize;

    public long mCurrentImageAttachmentSize;

    public DecryptionRequest mDecryptionRequest;

    public long mLastPicDateTaken;

    public long mMessageThreadId;

    public IRichViewGroup mNavigationView;

    public Intent mNoteLockIntent;

    public Bundle mNotelockIntentBundle;

    public boolean mNotelockSavedInstanceCalled;

    public Intent mPendingAttachmentIntent;

    public boolean mPendingEditResource;

    public Intent mPendingEditResourceIntent;

    public long mResultModifiedTimeStamp;

    public String mSalesforceUrl;

    public boolean mSkipLocationAndCalendarPermission;

    public Uri mResultUri = null;

    public DraftResource mResultResource = null;

    public Uri mSourceUri = null;

    public long mLastPicId = -1L;

    public int mNavigationViewId = -1;

    public ArrayList<String> mTagListOriginal = null;

    public ArrayList<String> mTagList = null;

    public boolean mbIsSimpleRichText = false;

    public NoteAttachmentDialog.AttachmentType mPendingAttachmentType = null;

    public boolean mAskedForExternalStorageForCamera = false;

    public NewNoteFragment<TextComposer>.ExtendedRichTextComposerWatcher mRichTextWatcher;

    /**
     * Out-parameter for AutoTitle.generateAutoTitle: the caller passes an empty instance and reads
     * mNoteTitle back from it afterwards.
     */
    public static class NoteTitle {
        public String mNoteTitle;
        public int mNoteTitleQuality;
        public boolean mNoteTitleQualitySet;
    }

    /**
     * Builds the editor view and wires its listeners, then either restores state from
     * savedInstanceState or starts from the intent. It always returns mLayout, including the early
     * returns when a login is launched or continueInitAfterLoginCheck() fails; in those cases no
     * note is initialized.
     */
    @Override
    public ViewGroup init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When logged out, the activity is finished but the rest of init still runs, and
        // mServiceLevel keeps its BASIC default.
        if (getAccount().isLoggedIn()) {
            mServiceLevel = getAccount().info().getServiceLevel();
        } else {
            ((EvernoteFragmentActivity) mActivity).finish();
        }

        mLayout = (ViewGroup) inflater.inflate(mainLayoutId(), container, false);
        Toolbar toolbar = (Toolbar) mLayout.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);

        mInfoCardContainer = (FrameLayout) mLayout.findViewById(R.id.info_card_container);

        // The interceptor host is either the inflated layout itself or its R.id.root child. Either
        // one is cast to InterceptableRelativeLayout.
        View rootContainer = mLayout instanceof InterceptableRelativeLayout ? mLayout : mLayout.findViewById(R.id.root);
        if (rootContainer != null) {
            ((InterceptableRelativeLayout) rootContainer).setTouchInterceptor(new TouchInterceptor() {

                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    // Records the time of every touch on the editor. Returning false never
                    // consumes the event, so children still receive it.
                    mTimeLastUserEvent = System.currentTimeMillis();
                    return false;
                }
            });
        }

        // Written immediately, ahead of the canUseRichTextToolbar() checks further down.
        if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
            Pref.RICH_TEXT_TOOLBAR_ENABLED.setValueImmediate(true);
        }

        // Inflated twice so the custom view and the title view are separate instances. Neither is
        // attached to the container here.
        mToolbarCustomView = (LinearLayout) inflater.inflate(R.layout.note_ab_custom_view, container, false);
        mToolbarCustomTitleView = (LinearLayout) inflater.inflate(R.layout.note_ab_custom_view, container, false);

        initVersionHistoryHeaderView();

        createNoteHeaderView();

        setPermissions(new Permissions());

        mMainScrollView = (StretchScrollView) mLayout.findViewById(R.id.new_note_scrollview);
        // Must run before the mEditTextContent calls below, which set up the toolbar and the
        // watcher.
        initEditTextContent(mLayout);
        mEditTextTitle.setClipboardListener(new EvernoteEditText.ClipboardListener() {

            @Override
            public boolean paste(CharSequence text, EvernoteEditText view, int selMin, int selMax) {
                // A styled paste has its spans removed from the pasted Spannable itself, then the
                // plain text replaces the selection. Returning true means the paste was handled
                // here. A Spannable with no spans, any other CharSequence type, or an exception
                // all return false, which leaves the paste to the default behaviour.
                try {   //Strip span's if we are pasting into title
                    if (text instanceof Spannable) {
                        Spannable pastedText = (Spannable) text;
                        Object[] allSpans = pastedText.getSpans(0, text.length(), Object.class);
                        if ((allSpans != null) && (allSpans.length > 0)) {
                            for (Object span : allSpans) {
                                pastedText.removeSpan(span);
                            }
                            mEditTextTitle.getText().replace(selMin, selMax, pastedText);
                            return true;
                        }
                    } else if (text instanceof String) {
                        mEditTextTitle.getText().replace(selMin, selMax, (String) text);
                        return true;
                    }
                } catch (Throwable throwable) {
                    LOGGER.error("title paste", throwable);
                }
                return false;
            }

            // Returning false leaves copy to the default handling.
            @Override
            public boolean copy(SpannableStringBuilder text, EvernoteEditText view) {
                return false;
            }

            // Returning false leaves cut to the default handling.
            @Override
            public boolean cut(SpannableStringBuilder text, EvernoteEditText view) {
                return false;
            }

        });

        mEditTextTitle.setNextFocusForwardId(R.id.note_content);

        mEditTextTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // Both Next and Done on the soft keyboard move focus into the content instead of
                // closing the keyboard.
                if ((action == EditorInfo.IME_ACTION_NEXT)
                        || (action == EditorInfo.IME_ACTION_DONE)) {
                    focusContentFromTitle();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Hardware Tab key moves focus from the title to the content
        mEditTextTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down moves focus, so a single Tab press moves it once; the key-up event
                // is not consumed.
                if ((keyCode == KeyEvent.KEYCODE_TAB) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    focusContentFromTitle();
                    return true;
                }
                return false;
            }
        });

        mNoteToolbarHolder = (ViewGroup) mLayout.findViewById(R.id.note_toolbar_holder);

        // mToolbarManager is only assigned here. Later uses, such as the restore below, are
        // guarded by the same check.
        if (canUseRichTextToolbar()) {
            mToolbarManager = mEditTextContent.getToolbarManager();
            mToolbarManager.setHoldingFragment(mNoteToolbarHolder, this);
        }
        mEditTextContent.setRichTextWatcher(mRichTextWatcher);
        // Makes the content view at least one screen tall, measured in pixels of the current
        // display.
        mEditTextContent.setMinimumHeight(((EvernoteFragmentActivity) mActivity).getResources().getDisplayMetrics().heightPixels);

        // Both capture flags start false and are only ever switched on.
        if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.VIDEO_CAPTURE, getAccount())) {
            mVideoCaptureEnabled = true;
        }
        if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.PAGE_CAMERA, getAccount())) {
            mPageCameraEnabled = true;
        }
        mHdrTitleStatus = (TextView) mLayout.findViewById(R.id.hdr_title);

        mModificationManager.setSaveAndContinueEnabled(false);

        //Hide note actionbar
        mNoteToolbarHolder.setVisibility(View.GONE);

        //Init recorder
        if (this instanceof SuperNoteFragment) {
            mRecordingController = new RecordingControllerSuperNote(this, mLayout.findViewById(R.id.container_record));
        } else {
            TextView timerView = (TextView) inflater
                    .inflate(R.layout.record_timer, mToolbarCustomView, false);
            mRecordingController = new RecordingController(timerView, true);
        }

        mViewPresenceLayout = buildPresenceLayout(3383);
        mViewPresenceLayout.setGravity(Gravity.RIGHT);

        // An intent already held by the fragment takes precedence over the hosting activity's
        // intent.
        Intent intent = mIntent != null ? mIntent : ((EvernoteFragmentActivity) mActivity).getIntent();
        if (intent.hasExtra("NOTE_STOREURL")) {
            setNoteStoreUrl(intent.getStringExtra("NOTE_STOREURL"));
        }

        mWhyHtmlEdit = (ViewGroup) mLayout.findViewById(R.id.why_html_edit);
        if (mWhyHtmlEdit != null) {
            mWhyHtmlEdit.setOnClickListener(mBtnClickListener);
        }

        // Both co-space lookups are asynchronous, so the role, and coSpaceId when it came from the
        // note, may be set after init returns.
        coSpaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        coSpaceNotebookId = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        setGuid(NoteIntent.of(intent).getNoteGuid());
        if (TextUtils.isEmpty(coSpaceId)) {
            CoSpaceNoteHelperWrapper.INSTANCE.getRoleAndSpaceIdByNoteId(getNoteGuid()).subscribe(new EmptyObserver<kotlin.Pair<Integer, String>>() {
                @Override
                public void onNext(kotlin.Pair<Integer, String> integerStringPair) {
                    setCoSpaceRole(integerStringPair.getFirst().intValue());
                    coSpaceId = integerStringPair.getSecond();
                }
            });
        } else {
            CoSpaceMemberHelperWrapper.INSTANCE.getRoleBySpaceId(coSpaceId).subscribe(new EmptyObserver<Integer>() {

                @Override
                public void onNext(Integer integer) {
                    setCoSpaceRole(integer);
                }
            });
        }

        // Defaults to -1 when the extra is absent. A restored state overwrites it further down.
        mMessageThreadId = intent.getLongExtra("ExtraThreadId", -1);
        // Records whether the lock extra was present at all, separately from its value.
        mIsNoteLockablePassed = intent.hasExtra("note_lock");
        mNoteLockState.mIsLockable = intent.getBooleanExtra("note_lock", false);
        if (mNoteLockState.mIsLockable) {
            // The user id is only read for lockable notes; otherwise it stays 0.
            mNotelockUserid = intent.getIntExtra("note_lock_userid", 0);
        }

        // Starts with an empty list. A restore replaces it with the saved list, which is null if
        // that key was never saved.
        mTagList = new ArrayList<>();
        setListeners();

        //Auto title
        mAutoTitle = new AutoTitle();

        mAutoTitle.setRefreshListner(new AutoTitle.RefreshListner() {

            @Override
            public void refresh() {
                // The refresh is posted to mHandler rather than run on the caller's thread.
                mHandler.sendEmptyMessage(207);
            }
        });

        mbGenerateAutoTitle = AutoTitle.isEnabled(mContext);
        mInputMM = SystemService.inputMethodManager(mContext);
        setupDragListeners();
        // When login has to be launched, the note is not initialized at all.
        boolean launchingLogin = !Utils.isLoggedInOrLaunchLogin(mActivity, 104, ((EvernoteFragmentActivity) mActivity).isInvokefromThirdParty());
        if (launchingLogin) {
            return mLayout;
        } else if (!continueInitAfterLoginCheck()) {
            return mLayout;
        }
        // An empty saved bundle is handled like a fresh start, through handleIntent().
        if ((savedInstanceState != null) && !savedInstanceState.isEmpty()) {
            LOGGER.info("init()::Reading from savedInstanceState()");
            mIntent = savedInstanceState.getParcelable("SI_INTENT");
            mHandler.removeMessages(210);
            setDeletedNote(savedInstanceState.getBoolean("SI_IS_DELETED"));
            mNewNote = savedInstanceState.getBoolean("SI_NEW_NOTE");
            mCurrentAttachmentSize = savedInstanceState.getLong("SI_NOTE_ATTACHMENT_SIZE");
            mCurrentImageAttachmentSize = savedInstanceState.getLong("SI_NOTE_IMAGE_ATTACHMENT_SIZE");
            mCurrentContentSize = savedInstanceState.getLong("SI_NOTE_CONTENT_SIZE");
            mbIsExistingNote = savedInstanceState.getBoolean("IS_EDIT");
            mLastSIResult = savedInstanceState.getInt("SI_RESULT");
            if (canUseRichTextToolbar() && !savedInstanceState.getBoolean("TOOLBAR_EXPAND")) {
                mToolbarManager.hideRichTextToolbar();
            }
            mbIntermediateChangesSaved = savedInstanceState.getBoolean("SI_NOTE_CHANGED_IN_LAST_INSTANCE");
            mAskedForLocationPermissions = savedInstanceState.getBoolean("SI_ASKED_LOCATION_PERMISSIONS", false);
            mAskForAllPermissionsAfterReturn = savedInstanceState.getBoolean("SI_ASK_FOR_ALL_PERMISSIONS_RESUME", false);
            mSkipLocationAndCalendarPermission = savedInstanceState.getBoolean("SI_SKIP_LOCATION_CALENDAR_PERMISSION", false);
            mPendingReplaceAttachmentResult = savedInstanceState.getBoolean("SI_PENDING_REPLACE_ATTACHMENT_RESULT", false);
            mPendingAttachmentType = NoteAttachmentDialog.AttachmentType.of(savedInstanceState.getInt("SI_PENDING_ATTACHMENT_TYPE", -1));
            mPendingAttachmentIntent = savedInstanceState.getParcelable("SI_PENDING_ATTACHMENT_INTENT");
            mPendingEditResourceIntent = savedInstanceState.getParcelable("SI_PENDING_EDIT_RESOURCE_INTENT");
            mPendingEditResource = savedInstanceState.getBoolean("SI_PENDING_EDIT_RESOURCE");
            mAskedForExternalStorageForCamera = savedInstanceState.getBoolean("SI_PENDING_EXTERNAL_CAMERA_OPEN", false);
            // A missing key is treated as an empty new note.
            boolean isNewNoteEmpty = savedInstanceState.getBoolean("SI_IS_NEW_NOTE_EMPTY", true);
            mNotelockSavedInstanceCalled = false;

            // The saved lockable flag overrides the value read from the intent above.
            mNoteLockState.mIsLockable = savedInstanceState.getBoolean("lockable");
            if (mNoteLockState.mIsLockable) {
                mNoteLockDraftInitialized = savedInstanceState.getBoolean("draft_init");
                mNoteLockIntent = savedInstanceState.getParcelable("lock_intent");
                mNotelockIntentBundle = savedInstanceState.getParcelable("lock_saved_bundle");
            }
            mReminder = IntentUtil.getParcelable(savedInstanceState, "SI_REMINDER", new Reminder());
            mClickedAttachment = savedInstanceState.getParcelable("SI_ATTACH_DIALOG_ATTACHMENT");
            mClickedAttachmentDuplicate = savedInstanceState.getBoolean("SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE", false);
            Bundle mapBundle = savedInstanceState.getBundle("SI_POST_IT_MAP");
            if (mapBundle != null) {
                mPostitInfoMap = PostItSettingsActivity.buildMapfromBundle(mapBundle);
            }

            mPostItMappedNotebook = savedInstanceState.getInt("SI_POSIT_NB_MAPPED_TAG", -1);
            // Restoring the title must not fire its text-change listeners.
            mEditTextTitle.setTextWithoutTriggeringTextChangedListeners(savedInstanceState.getString("TITLE"));

            // An explicit title hint wins over the auto title, and the auto title is only used as
            // a hint when it is non-empty.
            if (!TextUtils.isEmpty(mNoteTitleHint)) {
                mEditTextTitle.setHint(mNoteTitleHint);
            } else if (mbGenerateAutoTitle) {
                mAutoTitle.onRestoreInstanceState(savedInstanceState);
                NoteTitle nt = new NoteTitle();
                mAutoTitle.generateAutoTitle(mContext, false, nt, getContentClass() == ContentClass.MINDMAP);
                String autoTitle = nt.mNoteTitle;
                if (!TextUtils.isEmpty(autoTitle)) {
                    mEditTextTitle.setHint(autoTitle);
                }
            }

            mTagList = savedInstanceState.getStringArrayList("TAG_LIST");
            mTagListOriginal = savedInstanceState.getStringArrayList("TAG_LIST_ORIGINAL");
            String saveInstanceResult = savedInstanceState.getString("SI_PICTURE_URI");
            if (!TextUtils.isEmpty(saveInstanceResult)) {
                mResultUri = Uri.parse(saveInstanceResult);
            }
            mResultResource = savedInstanceState.getParcelable("SI_SOURCE_RESOURCE");
            // -1 when no timestamp was saved.
            mResultModifiedTimeStamp = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1);
            String saveInstanceSource = savedInstanceState.getString("SI_PICTURE_SOURCE_URI");
            mHideHelp = savedInstanceState.getBoolean("SI_HIDE_HELP");
            if (!TextUtils.isEmpty(saveInstanceSource)) {
                mSourceUri = Uri.parse(saveInstanceSource);
            }

            mLastPicDateTaken = savedInstanceState.getLong("SI_PICTURE_LAST_DATE_TAKEN");
            mLastPicId = savedInstanceState.getLong("SI_PICTURE_LAST_ID");
            mPostItCount = savedInstanceState.getInt("SI_POST_IT_COUNT", 0);
            mPostItLogoAttached = savedInstanceState.getBoolean("SI_POST_IT_LOGO_ATTACHED");
            setNotebookGuid(savedInstanceState.getString("NOTEBOOK_GUID"));
            mIsBusinessNote = savedInstanceState.getBoolean("biz_nb");
            // 0 means no permissions were saved, and mNotebookRestrictions stays null.
            int nbPerm = savedInstanceState.getInt("nb_perm");
            if (nbPerm != 0) {
                mNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(nbPerm);
            }
            mIsLinked = savedInstanceState.getBoolean("SI_IS_LINKED");
            setGuid(savedInstanceState.getString("SI_GUID"));
            mMessageThreadId = savedInstanceState.getLong("MESSAGE_THREAD_ID");
            mbIsSimpleRichText = savedInstanceState.getBoolean("SI_IS_SRT");
            setNotebookName(mNotebookGuid);
            boolean mbIsNoteLoaded = savedInstanceState.getBoolean("SI_IS_NOTE_LOADED");
            LOGGER.info("init()::Instance::mbIsEditNote="
                    + mbIsExistingNote
                    + "::getGuid()="
                    + getGuid()
                    + "::newNoteEmpty="
                    + isNewNoteEmpty
                    + "::mbIsSimpleRichText="
                    + mbIsSimpleRichText
                    + "::wasNoteLoaded="
                    + mbIsNoteLoaded);

            // Four cases: a new or an existing note, each either reloaded from saved state or
            // initialized again. An existing note that was not loaded is initialized from the
            // manipulate intent's action; any other action initializes nothing.
            if (isNewNoteEmpty) {
                if (mbIsNoteLoaded) {
                    initNewNoteFromSavedInstance(savedInstanceState);
                } else {
                    initNewNote(intent);
                }
            } else {
                if (mbIsNoteLoaded) {
                    initExistingNoteFromSavedInstance(savedInstanceState, true);
                } else {
                    Intent manipulateIntent = getManipulateIntent();
                    String action = manipulateIntent.getAction();
                    if ("com.obnevio.everconnection.action.EDIT_NOTE".equals(action)) {
                        initExistingNote(null);
                    } else if ("com.obnevio.everconnection.action.UPDATE_NOTE".equals(action)) {
                        initExistingNote(manipulateIntent);
                    }
                }
            }

            mSalesforceUrl = savedInstanceState.getString("SI_SALES_FORCE_URL");
            mDecryptionRequest = savedInstanceState.getParcelable("SI_DECRYPTION_REQUEST");

            // -1 means no navigation view. The view is looked up only after the note has been
            // initialized above.
            mNavigationViewId = savedInstanceState.getInt("SI_NAVIGATION_VIEW_POS", -1);
            if (mNavigationViewId != -1) {
                mNavigationView = mEditTextContent.getViewfromPosition(mNavigationViewId);
            }

        } else {
            handleIntent();
        }

        return mLayout;
    }

}

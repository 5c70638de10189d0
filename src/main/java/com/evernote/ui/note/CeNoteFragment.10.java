package com.evernote.ui.note;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.annotation.SupportLibHack;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.richtext.FindInNoteProvider;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ExportResourcesAdapter;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.validation.ValidationResult;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.Map;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {
    public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);

    public EditSkittle mEditSkittleSlideLayout;

    public boolean mInEditMode = false;

    public void startConvertNoteToRte(final boolean bGoBack, final boolean goCreateNew) {
        // Conversion needs a sync, so it fails at once with a network message when offline.
        if(com.evernote.ui.helper.Utils.isNetworkUnreachable(getContext())) {
            showConvertRTEFailedDialog(com.obnevio.everconnection.R.string.convert_rte_failed_network);
        } else {
            syncNote(bGoBack, goCreateNew, new NoteSyncCallback() {
                @Override
                public void onSuccess() {
                    // The note is set up again only after the sync has succeeded.
                    ceReSetup("Convert note to rte.", true, true);
                }
            });
        }
    }

    @Override
    public void viewAttachment(Attachment resource){
        // withState defaults to true.
        super.viewAttachment(resource, true);
    }

    @Override
    public void viewAttachment(Attachment resource,boolean withState){
        // needDownload defaults to false.
        super.viewAttachment(resource, withState, false);
    }

    @Override
    public void viewAttachment(final Attachment attachment, final boolean isView, final boolean needDownload) {
        // A non-Evernote URI means the attachment is not stored yet; it is saved and synced first,
        // then its URI is rebuilt from the resource guid.
        if (!com.evernote.ui.helper.Utils.isEvernoteUri(attachment.getUri())) {
            LOGGER.debug("viewAttachment(): save first before viewing attachment");
            // A draft is created so saveAndSync has something to save; a failure here is only
            // logged and the save is still attempted.
            if (mDraftNote == null) {
                try {
                    createDraftObject(false);
                } catch (Exception e) {
                    LOGGER.error("viewAttachment()", e);
                }
            }
            // The attachment has to be saved before it can be viewed
            final Runnable onSuccessRunnable = new Runnable() {
                @Override
                public void run() {
                    updateResourceGuid(attachment);
                    // If no guid was found, the attachment keeps its original URI.
                    if (attachment.mGuid != null) {
                        Uri uri = EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(),
                                isLinked(), attachment.mGuid);
                        attachment.setUri(uri);
                    }
                    // CeNoteFragment.super skips this override, so viewing does not loop back into
                    // the save-first branch.
                    CeNoteFragment.super.viewAttachment(attachment, isView, needDownload);
                }
            };
            saveAndSync(false, onSuccessRunnable, new MyBgSyncSaveCallbackExtended() {
                @Override
                public void onSaveAborted(ValidationResult result) {
                    LOGGER.debug("lock:handleNoteLockTimeout::onSaveAborted");
                    if (result != null) {
                        ValidationResult.ResultType resultType = result.resultType;
                        // An empty note or an unchanged note cannot be saved, but the attachment
                        // is already stored, so both count as success and the viewer opens anyway.
                        if (resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE
                                || resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED) {
                            dismissDialog();
                            onSuccessRunnable.run();
                        }
                        // Any non-null result returns here, so only a null result reaches the base
                        // handler and its generic "not saved" toast.
                        return;
                    }
                    super.onSaveAborted(result);
                }
            }, com.obnevio.everconnection.R.string.saving_note);
        } else {
            LOGGER.debug("viewAttachment()");
            super.viewAttachment(attachment, isView, needDownload);
        }
    }

    public void startEditing(Runnable onSuccess, boolean isEnterEditModeAction) {
        LOGGER.debug("startEditing()");

        // Edit mode is entered only once; later calls skip the appearance and toolbar refresh.
        if(isEnterEditModeAction && !mInEditMode) {
            LOGGER.debug("startEditing(): entering edit mode");
            mInEditMode = true;
            if(isUserEditing()) {
                updateEditSkittleAppearance();
            }
            refreshInternalToolbar();
        }

        // The early return happens only when a draft exists; a null draft falls through so the
        // draft is loaded again below.
        if (isUserEditing()) {
            LOGGER.debug("startEditing(): mIsUserEditing is true, exiting method");
            // In rare case that mDraftNote is null when editing a note, the draft is loaded again below.
            if (mDraftNote != null) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
                return;
            } else {
                LOGGER.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this");
            }
        }

        if (mActivity instanceof TabletMainActivity) {
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible()) {
                        TabletMainActivity tabletMainActivity = (TabletMainActivity) mActivity;
                        RichTextComposerCe editor = mEditTextContent;
                        editor.webViewRequestFocus(false);
                        tabletMainActivity.setFullScreenMode(true);
                    }

                    if (mEditSkittleSlideLayout != null) {
                        mEditSkittleSlideLayout.hide();
                    }
                }
            };

            // The request changes views, so it is posted to the handler when called off the main
            // thread.
            if (com.evernote.ui.helper.Utils.isMainThread()) {
                request.run();
            } else {
                mHandler.post(request);
            }
        }

        // lock note if it is lockable and not an RTE note
        if(mNoteLockState.mIsLockable && !isRteNote()) {
            LOGGER.debug("startEditing(): Can acquire note lock. Acquiring note lock ...");

            // request the note lock
            getAccount().getNoteLockManager().acquireLock(getGuid(), mIsLinked, mIsBusinessNote, mNoteLockStatusCallback);
        }

        // Now that we have checked lock, create a draft.
        if (mDraftNote == null) {
            LOGGER.debug("startEditing(): draft is null, loading draft");
            initializeDraft(onSuccess);
        } else {
            if (onSuccess != null) {
                onSuccess.run();
            }
        }

        setIsUserEditing(true);
    }


    @Override
    public void startEditing(NoteIntent intent, Map<String, Attachment> lostAttachmentsMap) {
        super.startEditing(intent, lostAttachmentsMap);

        // Only one notice is shown, in this order of priority: conflict, quota (not for space
        // members), then ENML size.
        if (!TextUtils.isEmpty(mConflictNoteGuid)) {
            showNoteConflictBanner();
        } else if(NoteStateMask.isExceededQuota(mNoteStateMask) && !isSpaceMember()){
            // normal user
            showQuotaExceededUi(getAccount().info());
        } else if(NoteStateMask.isExceededEnmlSize(mNoteStateMask)){
            showEnmlLengthExceededDialog();
        }
    }

    public final void setIsUserEditing(boolean isUserEditing) {
        setIsUserEditing(isUserEditing, false, false);
    }

    public interface NoteSyncCallback {
        void onSuccess();
    }

    @Override
    public Dialog buildNoteLockInUseDialog(){
        return  buildNoteLockInUseDialog(3378);
    }

    @Override
    public ArrayList<Attachment> getResourcesForExport() {
        ArrayList<Attachment> resources = new ArrayList<>();
        getResourcesForExport(resources, new ArrayList<ExportResourcesAdapter.ResourceItem>());
        return resources;
    }

    @Override
    public boolean isSafeAudioRecordingActivity(int activityType) {
        // Only activity types 1 and 2 count as safe during recording.
        return activityType == 2 || activityType == 1;
    }

    @Override
    public boolean hideMenuDuringRecording() {
        return false;
    }

    public boolean playAudioNative() {
        return true;
    }

    /**
     * Left empty, so this fragment never schedules the periodic USN check.
     */
    @Override
    public void schedulePeriodicUsnCheckIfNeeded() {

    }

    @Override
    public String getFragmentName() {
        return "CeNoteFragment";
    }

    /**
     * Save callback that runs onSuccess once the save, and the sync when one was asked for, has
     * completed; several callbacks end in finishProcess.
     */
    public class MyBgSyncSaveCallbackExtended extends Draft.BgSyncSaveCallbackExtended {

        public boolean cancelled = false;
        public boolean sync;
        public Runnable onSuccess;
        public ProgressDialog dialog;

        public MyBgSyncSaveCallbackExtended(){
            super(Evernote.getEvernoteApplicationContext(), getGuid());
        }

        public void dismissDialog(){
            // Any failure while dismissing is logged, not thrown, so the completion path
            // continues.
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
                LOGGER.error("Dismissing dialog",t);
            }
        }

        public void finishProcess(){
            // The dialog is always dismissed, but onSuccess runs only if cancel() was not called.
            dismissDialog();
            if (!cancelled) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        }

        public void init(Runnable onSuccess, boolean sync, ProgressDialog dialog){
            this.onSuccess = onSuccess;
            this.sync = sync;
            this.dialog = dialog;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onSaveFinish() {
            LOGGER.debug("saveAndSync::onSaveFinished");
            mbIsExistingNote = true;
            // When a sync was requested, completion waits for onSyncFinished or onBgSyncFinished
            // instead.
            if (!sync) {
                finishProcess();
            }
        }

        @Override
        public void onSaveAborted(ValidationResult result) {
            LOGGER.debug("saveAndSync::onSaveAborted");
            dismissDialog();
            // A null result has no message of its own, so a fixed string is shown.
            if (result == null) {
                ToastUtils.showToast(com.obnevio.everconnection.R.string.not_saved_note_editor_message);
            } else {
                ToastUtils.showToast(result.errorMessage);
            }
        }

        @Override
        public void onSaveSkipped() {
            LOGGER.debug("saveAndSync::onSaveSkipped");
            finishProcess();
        }

        @Override
        public void onSyncFinished() {
            LOGGER.debug("saveAndSync::onSyncFinished");
            finishProcess();
        }

        @Override
        public void onBgSyncFinished(Intent data) {
            // Uploading a new note can give it a new guid, so both the old and the new guid are
            // passed on.
            final String newGuid = data.getStringExtra("guid");
            final String oldGuid = data.getStringExtra("old_guid");

            // The result is handled on the main thread because it changes fragment state and may
            // run onSuccess; the Boolean value itself is ignored.
            handleCurrentNoteUploaded(oldGuid, newGuid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // The new-note flag is cleared so onNewNoteUploaded runs only once per note.
                    if (isNewNote()) {
                        setIsNewNote(false);
                        onNewNoteUploaded();
                    }
                    finishProcess();
                }
            });
        }

        @Override
        public void onBgSyncAborted() {
            // An aborted background sync only closes the dialog; onSuccess is not run.
            LOGGER.debug("saveAndSync::onBgSyncAborted " + SystemUtils.getCurrentStackTraceAsString(5));
            dismissDialog();
        }
    }

    public boolean interceptNoteShare() {
        return false;
    }

    public class NetworkChangedReceiver extends BroadcastReceiver {

        private NetworkChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment is detached are ignored, since mActivity
            // is used below.
            if (!isAdded()) {
                return;
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // The summary is refreshed on every connectivity broadcast, even when there is no
                // active network.
                updateSummaryState();

                if (networkInfo != null) {
                    networkInfo.isAvailable();
                }
            }
        }
    };

    //***************************FIND IN NOTE***************************

    /**
     * Controls the find in note search view of the toolbar and shows the search word index and result count
     */
    public class FindInNoteControl implements TextWatcher, View.OnClickListener, MenuItem.OnActionExpandListener {
        public static final String SI_FIND_IN_NOTE_SEARCH = "SI_FIND_IN_NOTE_SEARCH";
        public static final String SI_CURRENT_WORD_INDEX = "SI_CURRENT_WORD_INDEX";
        public static final String SI_TOTAL_MATCHING_TERMS = "SI_TOTAL_MATCHING_TERMS";

        public int mCurrentWordIndex;
        public int mTotalMatchingTerms;
        public String mSearchTerm;
        public MenuItem mSearchMenuItem;
        public TextView mFindCountView;
        public View mSearchInNoteView;
        public EditText mFindNoteSearchBox;
        public FindInNoteProvider.Listener mFindCallback;
        public Menu mOptionsMenu;

        /**
         * set to true if on next menu item expansion, we should request keyboard focus
         * and place cursor in the search box: this is the case when the FindInNoteControl view
         * has just been created, as opposed to only just restored.  If only restored the user was
         * most likely stepping through instances of the search term and does not wish to jump
         * to editing the term in the search box
         */
        public boolean mRequestFocusOnExpand;

        /**
         * State comes from the keys written by onSaveInstanceState, with an empty term and zero
         * counts by default; mEditTextContent must already exist.
         */
        public FindInNoteControl(Bundle args) {
            if (args != null) {
                mSearchTerm = args.getString(SI_FIND_IN_NOTE_SEARCH, "");
                mCurrentWordIndex = args.getInt(SI_CURRENT_WORD_INDEX, 0);
                mTotalMatchingTerms = args.getInt(SI_TOTAL_MATCHING_TERMS, 0);
            } else {
                mSearchTerm = "";
                mCurrentWordIndex = 0;
                mTotalMatchingTerms = 0;
            }
            mFindCallback = new FindInNoteProvider.Listener() {
                @Override
                public void onFindResultReceived(int currentIndex, int matchingTerms, boolean range) {
                    updateFindCount(currentIndex, matchingTerms);
                }
            };
            mEditTextContent.setFindListener(mFindCallback);
        }

        //manages save state of menu item and links onto bound menu
        public void attachToMenu(Menu menu) {
            mOptionsMenu = menu;
            MenuItem searchItem = menu.findItem(com.obnevio.everconnection.R.id.search_in_note);
            // A menu without the search item leaves the control unattached.
            if (searchItem == null) {
                return;
            }
            attachToMenuItem(searchItem);
            if (mFindingInNote) {
                showOnlyFindNoteMenuItem(menu, searchItem);
            }
        }

        public void showOnlyFindNoteMenuItem(Menu menu, MenuItem menuItem) {
            ActionBarUtil.hideAllItems(menu);
            menuItem.setVisible(true);
        }

        //manages save state in initializing view and hooking on listeners
        public void attachToMenuItem(MenuItem foundNoteItem) {
            // Comparing by identity avoids adding the listeners twice when the same item is
            // attached again.
            if (mSearchMenuItem == foundNoteItem) {
                //already attached, no work needed -- note attach happens on menu recreation
                return;
            }

            mSearchMenuItem = foundNoteItem;
            mSearchInNoteView = foundNoteItem.getActionView();
            mFindCountView = (TextView) mSearchInNoteView.findViewById(com.obnevio.everconnection.R.id.find_count);

            // A saved count is shown again only if there were matches.
            if (mTotalMatchingTerms > 0) {
                updateFindCount(mCurrentWordIndex, mTotalMatchingTerms);
            }

            mFindNoteSearchBox = (EditText)mSearchInNoteView.findViewById(com.obnevio.everconnection.R.id.note_search_text_box);
            // The listener is removed while the saved term is restored, so setText does not start
            // a new search.
            mFindNoteSearchBox.removeTextChangedListener(this);
            mFindNoteSearchBox.setText(mSearchTerm);

            mFindNoteSearchBox.addTextChangedListener(this);
            mFindNoteSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // IME "next" jumps to the next match, and returning true keeps focus from
                    // moving on.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        mEditTextContent.findNext(true);
                        return true;
                    }
                    return false;
                }
            });

            int[] searchMenuButtonIds = {
                    com.radaee.R.id.up, com.obnevio.everconnection.R.id.down, com.obnevio.everconnection.R.id.x
            };
            for (int id : searchMenuButtonIds) {
                mSearchInNoteView.findViewById(id).setOnClickListener(this);
            }

            foundNoteItem.setOnActionExpandListener(this);
        }

        //collapses search menu item and closes menu
        public void collapse() {
            if (mSearchMenuItem != null) {
                mSearchMenuItem.collapseActionView();
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == com.radaee.R.id.up) {
                KeyboardUtil.hideKeyboardWithContentView(mActivity);
                mEditTextContent.findNext(false);
            } else if (id == com.obnevio.everconnection.R.id.down) {
                KeyboardUtil.hideKeyboardWithContentView(mActivity);
                mEditTextContent.findNext(true);
            } else if (id == com.obnevio.everconnection.R.id.x) {
                //user pressed the clear button
                mFindNoteSearchBox.setText("");
                updateFindCount(0, 0);
            }
        }

        public void performFind(String searchString) {
            mSearchTerm = searchString;
            // An empty term clears the highlights and the count instead of being sent to find.
            if (mSearchTerm.isEmpty()) {
                mEditTextContent.findClear();
                updateFindCount(0, 0);
            } else {
                mEditTextContent.find(mSearchTerm);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String search = editable.toString();
            // This guard also stops a restored or unchanged term from running the search again.
            if (mSearchTerm.equals(search)) {
                //the search term is the same, no work to do
                return;
            }
            performFind(search);
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            LOGGER.debug("FindInNoteControl -- onMenuItemActionCollapse");
            mFindingInNote = false;
            mEditTextContent.findClear();
            // The refresh is posted rather than run inline, so it happens after the collapse
            // returns.
            restoreToolbarMenuItems(); // Refresh toolbar.
            updateEditSkittleAppearance();
            ActionBarUtil.refreshToolbarShadow(mActivity, CeNoteFragment.this);
            KeyboardUtil.hideKeyboardWithContentView(mActivity);
            return true;
        }

        @SupportLibHack
        public void restoreToolbarMenuItems() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshToolbar();
                }
            });
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            LOGGER.debug("FindInNoteControl -- onMenuItemActionExpand");
            mFindingInNote = true;
            updateEditSkittleAppearance();
            ActionBarUtil.refreshToolbarShadow(mActivity, CeNoteFragment.this);

            // On expand the previous term is searched again so its highlights come back.
            if (!TextUtils.isEmpty(mSearchTerm)) {
                performFind(mSearchTerm);
            }

            if (mRequestFocusOnExpand) {
                //restore focus to the search edit box for fast editing navigation
                mFindNoteSearchBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        mEditTextContent.clearFocusFromWebView();
                        //focus the search box after a delay
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                com.evernote.ui.helper.Utils.focusOnEditText(mFindNoteSearchBox);
                                //selects all text for fast editing
                                Selection.selectAll(mFindNoteSearchBox.getText());
                            }
                        }, 200);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        view.removeOnAttachStateChangeListener(this);
                    }
                });
                // The flag is reset so that only this expansion requests focus.
                mRequestFocusOnExpand = false;
            }
            return true;
        }

        public void onSaveInstanceState(Bundle outState) {
            outState.putString(SI_FIND_IN_NOTE_SEARCH, mSearchTerm);
            outState.putInt(SI_CURRENT_WORD_INDEX, mCurrentWordIndex);
            outState.putInt(SI_TOTAL_MATCHING_TERMS, mTotalMatchingTerms);
        }

        public void requestFocusOnNextExpand() {
            mRequestFocusOnExpand = true;
        }

        public void updateFindCount(int wordIndex, int totalMatchingTerms) {
            // With no term the count is forced to zero, whatever the editor reported.
            if (mSearchTerm == null || mSearchTerm.isEmpty()) {
                wordIndex = 0;
                totalMatchingTerms = 0;
            }
            mTotalMatchingTerms = totalMatchingTerms;
            mCurrentWordIndex = wordIndex;
            // The index is 0-based and the display is 1-based: index 2 of 5 matches shows "3 / 5".
            // A negative index or zero matches shows nothing.
            if (mCurrentWordIndex >= 0 && mTotalMatchingTerms > 0) {
                mFindCountView.setText((mCurrentWordIndex + 1) + " / " + mTotalMatchingTerms);
            } else {
                mFindCountView.setText("");
            }
        }
        /**
         *
         * @param item menu item associated with find in note
         */
        public void startFindInNote(MenuItem item) {
            // An explicit start asks for keyboard focus; the no-argument version does not, because
            // it only resumes a search.
            requestFocusOnNextExpand();
            startFindInNoteInternal(item);
        }

        public void startFindInNote() {
            if (mSearchMenuItem != null){
                startFindInNoteInternal(mSearchMenuItem);
            } else {
                LOGGER.warn("No last known find in note item, cannot start find in note");
            }
        }

        public void startFindInNoteInternal(MenuItem item) {
            BreadcrumbLogger.logEvent("Find in note mode started in CE");
            attachToMenuItem(item);
            // An expanded item needs no work; otherwise it is expanded here and not left to the
            // menu listeners.
            if (item.isActionViewExpanded()) {
                return;
            }

            //explicitly stating menu item must be expanded, menu listeners
            //are not guaranteed to be called and cannot trust they will
            item.expandActionView();
            //explicitly hide the other menu items so that only the find in note item is shown
            showOnlyFindNoteMenuItem(mOptionsMenu, item);
        }
    }

}

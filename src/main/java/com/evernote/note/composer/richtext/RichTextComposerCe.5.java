package com.evernote.note.composer.richtext;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.android.ce.EditorManager;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.ContentChangedCeEvent;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.CeResourceCache;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeInterface;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.note.composer.richtext.ce.CeUndoManager;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.richtext.ce.FakeScrollbar;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.JSONBuilder;
import com.evernote.util.SoftKeyboardStateHelper;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.mindmap.MindMapFragment;
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter;
import com.obnevio.note.composer.richtext.ce.event.IContentChangedEventListener;
import com.obnevio.supernote.note.SuperNoteFragment;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import org.json.JSONObject;

// CE specific code
public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeInterface, CeCommandDialog.CeCommandDialogCallback, SoftKeyboardStateHelper.SoftKeyboardStateListener, IContentChangedEventListener, CeJavascriptBridge.TrackerDelegate {

    public static final Logger LOGGER = Logger.getLogger(RichTextComposerCe.class);

    public final CeEventRouter mCeEventRouter;
    public final CeUndoManager mUndoManagerCe;
    public FakeScrollbar mFakeScrollbar;

    // CE specific controls
    @Nullable
    public CeJavascriptBridge mBridge;

    @Nullable
    public CeWebView mWebView;

    public int mCharsWithSpacesCount;

    public ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener;

    public View.OnKeyListener mKeyListener;

    public SoftKeyboardStateHelper mKeyboardViewTreeObserver;

    public ViewGroup mNoteHeaderContainer;

    public ContentLoadingState mLoadingState = ContentLoadingState.INIT;

    /**
     * A value of -1 means no header height has been measured yet.
     */
    public int mNoteHeaderContainerHeight = -1;

    public CeResourceCache mResources = new CeResourceCache();

    public String mSelection = null;

    public boolean mIsEmpty = true;

    public boolean mInError = false;

    /**
     * This is set to keep the next content change from touching the undo and redo state.
     */
    public boolean mDontRefreshUndoOnNextContentChanged = false;

    public CompositeDisposable mDisposable = new CompositeDisposable();

    public HashMap<String, PublishSubject<Float>> progressSubjectMap = new HashMap<>();

    @Inject
    public EditorManager mEditorManager;

    public Editor mEditor;

    public enum ContentLoadingState {
        INIT,
        STARTED,
        SHOW_PROGRESS,
        SHOW_INTEMEDIATE_DIALOG,
        CONTINUE_AFTER_INTEMEDIATE_DIALOG,
        SHOW_ERROR_DIALOG,
        COMPLETED
    }

    /**
     * A MindMapFragment counts as a mind map even when mEditor is a different editor.
     */
    public boolean isMindmap() {
        if (mFragment instanceof MindMapFragment) {
            return true;
        }

        return mEditor == Editor.MIND_MAP;
    }

    @Override
    public boolean isUno() {
        // This requires mEditor to be set.
        return mEditor.isUno();
    }

    public final Boolean isSupernote() {
        return mFragment instanceof SuperNoteFragment;
    }

    public final boolean isRteNote() {
        return (mFragment instanceof SuperNoteFragment && ((SuperNoteFragment) mFragment).isRteNote());
    }

    public final boolean isPenKitContentClass() {
        return mFragment != null && mFragment.getContentClass() != null && ContentClass.PEN_KIT_NOTE.value().equals(mFragment.getContentClass().value());
    }

    public boolean mShowKeyboardOnResume = true;

    public boolean isNoteLoaded() {
        // RTE notes count as loaded whatever the loading state is.
        return (mFragment != null && mFragment.isRteNote()) || mLoadingState == ContentLoadingState.COMPLETED;
    }

    public final boolean isWebUrl(final Uri uri) {
        if(uri == null) {
            return false;
        }
        // Any URI whose text starts with "http" matches, which includes https.
        return uri.toString().startsWith("http");
    }

    /**
     * This does nothing when there is no web view or the composer is in error. Internal builds
     * load the editor dynamically, and all others load the bundled file URL.
     */
    public void loadEmptyUrl() {
        if (!isWebViewAvailable()) {
            return;
        }

        if (mWebView != null) {
            if (Global.features().isUserInternalBuild()) {
                // Load dynamic editor
                mEditorManager.loadDynamicEditor(mEditor, mWebView);
            } else {
                // Load local editor asset
                mWebView.loadUrl(mEditor.getFileUrl());
            }
        }
    }


    public boolean isWebViewAvailable() {
        return mWebView != null && !mInError;
    }



    /**
     * This is skipped entirely when no bridge is available, and it marks the note as non-empty
     * before loading starts.
     */
    public final void loadContent(final CeJavascriptCommand.Builder builder, @Nullable final Map<String, Attachment> attachments, final MetaInfo metaInfo, final RichTextComposer.SetRichTextCallback callback) {
        if (!isBridgeAvailable()) {
            return;
        }

        mIsEmpty = false;

        switchContentLoadingState(ContentLoadingState.INIT);

        if (attachments != null) {
            // The copy keeps the input order, but its values are the same Attachment objects, so
            // setUri also changes the caller's attachments.
            final Map<String, Attachment> cast = new LinkedHashMap<>(attachments);

            // When the cache already holds an attachment with the same hash, its URI is reused, so
            // previously resolved URIs survive a reload.
            for (final String key : cast.keySet()) {
                final List<Attachment> list = mResources.getAttachmentByHash(key);
                if (list != null && !list.isEmpty()) {
                    cast.get(key).setUri(list.get(0).getUri());
                }
            }

            mResources.putAll(cast);
        }

        LOGGER.debug("****** loadContent(): Content loading...");

        // RTE notes skip the bridge entirely and complete at once, and the success callback runs
        // before the progress dialog is hidden.
        if ((mFragment != null && mFragment.isRteNote())) {
            switchContentLoadingState(ContentLoadingState.COMPLETED);

            if (callback != null) {
                callback.setRichTextSuccess();
            }

            mFragment.hideProgressDialog();
            return;
        }

        // The NOTE metadata command is sent before the content command, and the state moves to
        // STARTED only after it is queued.
        mBridge.execCommand(new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.NOTE).data(JSONBuilder.start().put("metadata", buildMetadata(metaInfo))));
        switchContentLoadingState(ContentLoadingState.STARTED);
        mBridge.execCommand(builder, true, new com.evernote.util.function.Consumer<Integer>() {
            @Override
            public void accept(final Integer id) {
                // A test preference can delay completion, and zero or a negative delay runs
                // onNoteLoaded immediately.
                final long delay = Pref.Test.DELAY_CE_NOTE_CONTENT_LOAD_MS.getValue();
                if (delay > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onNoteLoaded(id);
                        }
                    }, delay);
                } else {
                    onNoteLoaded(id);
                }
            }

            protected void onNoteLoaded(final Integer id) {
                updateCount(new Runnable() {
                    @Override
                    public void run() {
                        // Notes over 500000 characters, not counting exactly 500000, are locked
                        // against editing, but loading still continues.
                        if (mCharsWithSpacesCount > 500000) {
                            LOGGER.info("Locking note, too long for editing: " + mCharsWithSpacesCount + " characters");
                            GATracker.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", mCharsWithSpacesCount);
                            mFragment.setTextTooBig();
                        }

                        LOGGER.debug("we get resources from the client out of order and without CE references, get them from CE");

                        // Resources are fetched back from the editor only after the count is
                        // updated, and the loading state reaches COMPLETED only inside that
                        // callback.
                        refreshResources(true, new com.evernote.util.function.Consumer<String>() {
                            @Override
                            public void accept(final String s) {
                                try {
                                    LOGGER.debug("****** loadContent(): Content loaded! selection:" + mSelection);
                                    switchContentLoadingState(ContentLoadingState.COMPLETED);

                                    final String extra = mActivity.getIntent().getStringExtra("EXTRA_KEY");

                                    // When a search term was passed in the intent, success is
                                    // reported only after the search finishes.
                                    if (extra != null) {
                                        doSearch(extra, new com.evernote.util.function.Consumer<String>() {
                                            @Override
                                            public void accept(String str) {
                                                if (callback != null) {
                                                    callback.setRichTextSuccess();
                                                }
                                            }
                                        });
                                    } else if (callback != null) {
                                        callback.setRichTextSuccess();
                                    }

                                    final boolean forceEdit = mActivity.getIntent().hasExtra("force_edit");
                                    final boolean inEditMode = mFragment.isInEditMode();
                                    final boolean cursorStuffed = mSelection != null;
                                    LOGGER.debug("****** loadContent(): " + forceEdit + "/" + inEditMode + "/" + cursorStuffed + "/" + mShowKeyboardOnResume);

                                    // UNO ignores a stored selection when deciding whether to focus the editor
                                    final boolean openKeyboard = isUno() ? (forceEdit || inEditMode) : (forceEdit || inEditMode || cursorStuffed);

                                    // The keyboard opens only on the first load after resume,
                                    // because mShowKeyboardOnResume is cleared whether or not
                                    // focus was requested.
                                    if (openKeyboard) {
                                        if (mShowKeyboardOnResume) {
                                            requestRTCFocusOnContentLoaded();
                                        }
                                    }
                                    mShowKeyboardOnResume = false;
                                } finally {
                                    mFragment.hideProgressDialog();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode() && mFragment != null) {
            final View rootView = mFragment.getView();
            if (rootView != null) {
                mNoteHeaderContainer = (ViewGroup) rootView.findViewById(R.id.note_header_container);
            }
            if (mNoteHeaderContainer != null) {
                mNoteHeaderContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Height in dp is truncated and then increased by one, so 300 px at
                        // density 2.0 gives 151. Heights are never negative, so the result is at
                        // least 1, and the first layout always differs from the initial -1 and
                        // updates the editor offset.
                        int heightDp = (int) ((bottom - top) / com.evernote.ui.helper.Utils.getDisplayDensity()) + 1;
                        if (heightDp != mNoteHeaderContainerHeight) {
                            mNoteHeaderContainerHeight = heightDp;
                            updateEditorOffset();
                        }
                    }
                });
            }
            if (rootView != null) {
                mFakeScrollbar = (FakeScrollbar) rootView.findViewById(R.id.fake_scrollbar);
                if (mFakeScrollbar != null) {
                    if (isWebViewAvailable()) {
                        mWebView.setFakeScrollbar(mFakeScrollbar);
                    }
                }
            }
        }

        if (mWebView != null && mKeyListener != null) {
            mWebView.setOnKeyListener(mKeyListener);
        }
    }

    @Override
    public void onCeEvent(@NonNull CeEvent event) {
        mCeEventRouter.route(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LOGGER.debug("****** onConfigurationChanged(): " + mSelection);

        // Only tablets restore the last selection after a configuration change, and the 100 ms
        // delay lets the new layout settle first.
        if (TabletUtil.isTablet() && mSelection != null) {
            final JSONObject data = JSONBuilder.build("restoreLastSelection", Boolean.TRUE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRTEFocus(data, false, new com.evernote.util.function.Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            mWebView.requestFocus();
                        }
                    });
                }
            }, 100L);
        }
        isAnimationEnd.set(true);
    }

    @Override
    public void onContentChanged(@Nullable ContentChangedCeEvent event) {
        LOGGER.debug("onContentChanged(): Starting...");

        if (mFragment instanceof CeNoteFragment && ((CeNoteFragment) mFragment).isReadOnly()) {
            LOGGER.debug("onContentChanged(): Abort for readonly note.");
            return;
        }

        // The old state is captured before setChanged, so the non-UNO branch enables undo and
        // refreshes the toolbar only on the first change.
        final boolean oldState = mIsChanged;
        setChanged(true, false);
        mFragment.resetAutoSaveTask();

        if (isUno()) {
            boolean toolbarChanged = false;
            // The flag suppresses the undo and redo refresh for exactly one content change, and it
            // is cleared whether or not it was set.
            if (!mDontRefreshUndoOnNextContentChanged) {
                // The non-short-circuit |= makes sure setRedoAvailable runs even when
                // setUndoAvailable already reported a change.
                toolbarChanged |= mUndoManagerCe.setUndoAvailable(true);
                toolbarChanged |= mUndoManagerCe.setRedoAvailable(false);
                if (toolbarChanged) {
                    mFragment.refreshToolbar();
                }
            }
            mDontRefreshUndoOnNextContentChanged = false;
        } else {
            if (!oldState) {
                mUndoManagerCe.setUndoAvailable(true);
                mFragment.refreshToolbar();
            }
        }

        // A null event or a failing isEmpty leaves mIsEmpty at its previous value.
        try {
            if (event != null) {
                mIsEmpty = event.isEmpty();
            }
        } catch (Exception ignore) {

        }

        LOGGER.debug("onContentChanged(): done!");

        refreshCreateTemplateEnabled();
    }

    @Override
    public void onDelete() {
        updateStats();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mActivity != null) {
            final ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
            if (mKeyboardViewTreeObserver != null && rootView != null) {
                ViewUtil.removeOnGlobalLayoutListener(rootView.getChildAt(0).getViewTreeObserver(), mKeyboardViewTreeObserver);
                // Nulling the field means a second detach does not try to remove the listener
                // again.
                mKeyboardViewTreeObserver = null;
            }
            // The focus listener is removed only when the web view is present and not in error.
            if (mFocusChangeListener != null && isWebViewAvailable()) {
                mWebView.getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusChangeListener);
                mFocusChangeListener = null;
            }
        }

        if (mWebView != null) {
            mWebView.setOnKeyListener(null);
        }
        // clear() rather than dispose() keeps the container usable for subscriptions added after a
        // later reattach.
        mDisposable.clear();
    }

    // Forwards a progress value to the subject registered for the given code, if any
    public final void noNextProgressPublish(String code, Float progress) {
        // Progress for a code with no registered subject is dropped.
        PublishSubject<Float> previousSubject = progressSubjectMap.get(code);
        if (previousSubject != null) {
            previousSubject.onNext(progress);
        }

    }

}

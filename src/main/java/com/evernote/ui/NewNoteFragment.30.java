package com.evernote.ui;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialCards;
import com.evernote.location.Address;
import com.evernote.note.Note;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.NoteModificationManager;
import com.evernote.note.composer.RichLink;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteContent;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.EvernoteJavascriptInterface;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.SystemService;
import com.evernote.util.TextUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for creating a new note or editing an existing note.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public int mNoteStateMask;

    public Context mContext = Evernote.getEvernoteApplicationContext();
    public Note mNote;
    public boolean mbIsExistingNote;
    public boolean mNewNote;
    public ViewGroup mLayout;
    public WebView mWebView;
    public StretchScrollView mMainScrollView;
    public TextComposer mEditTextContent;
    public RichTextComposerNative mEditBox;
    public IRichViewGroup mNavigationView;
    public RichLink mClickedRichLink;
    public RichTextComposer.OptionSelectedCallback mRichLinkOptionCallback;
    public boolean mContentChanged;
    public ArrayList<String> mTagList = null;
    public String mNotebookGuid = null;
    public String mSourceUrl = null;
    public String mSourceApplication;
    public final Object mLock = new Object();
    public int mEditTextIndex = -1;
    @NonNull
    public com.evernote.location.Position mPosition = com.evernote.location.Position.EMPTY;
    @NonNull
    public Address mAddress = Address.EMPTY;
    public boolean mIsLocationSet;
    public boolean mbTitleChanged = false;
    public boolean mbGenerateAutoTitle = false;
    public AutoTitle mAutoTitle = null;
    public Runnable mOneTimeTodoAddedCallback;
    public Attachment mClickedAttachment;
    public volatile Location mCurrentLocation;

    public boolean isSafeActivity(int requestCode) {
        return (requestCode == 117
                || requestCode == 103
                || requestCode == 3
                || requestCode == 116
                || requestCode == 2
                || requestCode == 1);
    }

    public boolean isSafeAudioRecordingActivity(int requestCode) {
        return false;
    }

    @Override
    public String getGaName() {
        return "NewNoteFragment";
    }

    @LayoutRes
    public abstract int mainLayoutId();

    @Override
    public boolean shouldShowTopBanner() {
        return true;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    public int quotaExceededDialogId() {
        return 3425;
    }

    public abstract boolean isUserEditing();

    @VisibleForTesting
    public abstract boolean hasEditorImplLoadedNote();

    /**
     * Whether note content is read-only.
     */
    public abstract boolean isReadOnly();

    public abstract boolean handleReadOnlyNote();

    public abstract void handleNoLockOnResume();

    public boolean handleCustomSave() {
        return false;
    }

    public void stopShowKeyboard() {
    }

    @Override
    public boolean isRteNote() {
        return false;
    }

    public boolean isSuperNote() {
        return false;
    }

    public boolean isInEditMode() {
        return true;
    }

    public boolean isHistoryNote() {
        return false;
    }

    public boolean isUndoRedoSupported() {
        return true;
    }

    public boolean hideMenuDuringRecording() {
        return true;
    }

    public boolean shouldFinishActivityOnEditFinished() {
        return true;
    }

    public String getSnapShot() {
        return "";
    }

    public abstract Drawable getHomeDrawableNoRecording();

    @Override
    public boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    public abstract void setupDragListeners();

    public abstract void shouldShowClipperUpsell(Runnable runnable);

    public abstract void showDecryptedText(String text) throws Exception;

    public void onServiceLevelChanged() {
    }

    public void initRteToast() {

    }

    public final void showSharePrompt() {
    }

    public void setRichTextFromNoteDone() {

    }

    ///////////////////////////////////////////////////////
    // HELPER CLASSES
    ////////////////////////////////////////////////////////

    public class DefaultDraftInterface implements DraftSaveInterface {

        @Override
        public void getMetaInfo(MetaInfo metaInfo) {
            LOGGER.debug("getMetaInfo()");

            // Read before the save state is set to SAVING. The value is used further down to drop
            // the SKITCH content class once note fields have been edited.
            final boolean isNoteFieldChanged = mModificationManager.hasNoteChanged();
            mModificationManager.setSaveState(NoteModificationManager.SaveState.SAVING);

            //updating location
            if (mIsLocationSet) {
                metaInfo.setPosition(mPosition).setAddress(mAddress);
                if (!Evernote.isPublicBuild())
                    LOGGER.debug("getMetaInfo, mIsLocationSet: true, " + mPosition + ", " + mAddress);
            } else if (!mbIsExistingNote) {
                try {
                    LocationManager locationManager = SystemService.locationManager(mContext);
                    if (locationManager != null) {
                        LOGGER.debug("getMetaInfo()::locationManagerNotNull");
                        // Location updates stop once a save begins. A fix that arrives after this
                        // point is not written to this draft.
                        locationManager.removeUpdates(mLocationListener);
                        // mCurrentLocation is volatile, so it is copied once. The null check and
                        // the use then see the same fix.
                        Location location = mCurrentLocation;
                        if (location != null) {
                            metaInfo.setPosition(com.evernote.location.Position.fromLocation(location)).setAddress(mAddress);
                            if (!Evernote.isPublicBuild())
                                LOGGER.debug("getMetaInfo, mIsLocationSet: false, mbIsEditNote: false, Latitude:" + location.getLatitude() + ", Longitude:" + location.getLongitude() + ", " + mAddress);
                        }
                    }
                } catch (SecurityException e) {
                    LOGGER.error("initLocationUpdates() Security Exception::error" + e.toString(), e);
                } catch (Exception e) {
                    LOGGER.error("metaInfo", e);
                }
            }

            // When the note is linked and the target guid is the owner guid of the note's current
            // linked notebook, no notebook move or space change is recorded. Any lookup failure
            // leaves this false, and the normal handling below runs.
            boolean linkedNotebooksOk = false;
            try {
                if (isLinked() && !(TextUtils.equals(metaInfo.getNotebookGuid(), mNotebookGuid))) {
                    // Check if old or new notebook is owned by current linked notebook owner
                    LinkedNotebookLinkInfo linkedLinkedNotebook = getAccount().notebooks().getLocalLinkedNotebookLinkInfo(metaInfo.getNotebookGuid());
                    if (linkedLinkedNotebook != null && TextUtil.equals(linkedLinkedNotebook.ownerNotebookGuid, mNotebookGuid)) {
                        linkedNotebooksOk = true;
                    }
                }
            } catch (Exception ex) {
                // Ignore
            }

            if (!linkedNotebooksOk) {
                // A space change takes precedence over a plain target notebook. The target is set
                // only when the guid actually differs.
                if (willChangeNotebookSpace(metaInfo)) {
                    metaInfo.setNotebookSpaceChange(mNotebookGuid, mIsLinked);
                } else {
                    if (!TextUtils.equals(metaInfo.getNotebookGuid(), mNotebookGuid)) {
                        metaInfo.setTargetNotebook(mNotebookGuid, mIsLinked);
                    }
                }
            }

            metaInfo.setSourceUrl(mSourceUrl);
            Intent intent = ((EvernoteFragmentActivity) mActivity).getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                if (bundle.containsKey("SOURCE_APP")) {
                    metaInfo.setSourceApplication(bundle.getString("SOURCE_APP"));
                }

                // Super, RTE super, pen kit and mindmap classes are never replaced by the class
                // carried in the launching intent.
                if (metaInfo.getContentClass() != ContentClass.RTE_SUPER_NOTE && metaInfo.getContentClass() != ContentClass.SUPER_NOTE && metaInfo.getContentClass() != ContentClass.PEN_KIT_NOTE && metaInfo.getContentClass() != ContentClass.MINDMAP) {
                    metaInfo.setContentClass(ContentClass.of(bundle));
                }

                if (bundle.containsKey("NOTEAPPDATA_KEY")
                        && bundle.containsKey("NOTEAPPDATA_VALUE")) {
                    String noteappdata_value = bundle.getString("NOTEAPPDATA_VALUE");
                    String noteappdata_key = bundle.getString("NOTEAPPDATA_KEY");
                    if (!TextUtils.isEmpty(noteappdata_value) && !TextUtils.isEmpty(noteappdata_key)) {
                        // With a content class present, its value is used as the app data key
                        // instead of the key from the intent. Both extras must be non-empty, or
                        // nothing is stored.
                        String key = metaInfo.getContentClass().isEmpty() ? noteappdata_key : metaInfo.getContentClass().value();
                        metaInfo.putAppDataMapValue(key, noteappdata_value);
                        LOGGER.debug("note app data is set=");
                    }
                }
            }
            // Runs after the intent handling, so an edited note never keeps the SKITCH class, even
            // when the intent supplied it.
            if (isNoteFieldChanged && ContentClass.SKITCH.equals(metaInfo.getContentClass())) {
                metaInfo.setContentClass(ContentClass.EMPTY);
            }
            // A source application from the intent takes precedence; the field is only the
            // fallback.
            if (metaInfo.getSourceApplication() == null) {
                metaInfo.setSourceApplication(mSourceApplication);
            }

            NoteTitle noteTitle = getNoteTitle();
            metaInfo.setTitle(noteTitle.mNoteTitle);
            // Quality comes from getNoteTitle when it supplies one. A title the user changed gets
            // -1. Otherwise the existing quality is left alone.
            if (noteTitle.mNoteTitleQualitySet) {
                metaInfo.setTitleQuality(noteTitle.mNoteTitleQuality);
            } else if (mbTitleChanged) {
                metaInfo.setTitleQuality(-1);
            }
            metaInfo.setReminder(mReminder);

            metaInfo.setNoteStateMask(mNoteStateMask);

            metaInfo.setConflictNoteGuid(mConflictNoteGuid);
        }

        @Override
        public List<DraftResource> getResources() {
            LOGGER.debug("getResources()");
            List<DraftResource> inlineResources = mEditTextContent.getInlineResources();
            return inlineResources;
        }

        @Override
        public Uri getSourceENMLUri() throws IOException {
            LOGGER.debug("getSourceENMLUri()");
            if (mEditTextContent != null) {
                mEditTextContent.getVisibility();
            }
            return null; //not handled here
        }

        @Override
        public NoteContent getSourceUriPair() throws IOException {
            LOGGER.debug("getSourceENMLUri()");
            TextComposer richTextLayout = mEditTextContent;
            // ENML is produced only while the composer is visible. A null result leaves content to
            // other sources.
            if (richTextLayout != null && richTextLayout.getVisibility() == View.VISIBLE) {
                return mEditTextContent.getCompleteENML(mNote.getContentClass() == ContentClass.RTE_SUPER_NOTE);
            }
            return null; //not handled here
        }

        @Override
        public List<String> getTags() {
            LOGGER.debug("getTags()");
            //noinspection unchecked
            return new ArrayList(mTagList);
        }

        @Override
        public boolean isContentChanged() {
            LOGGER.debug("DraftInterface: isContentChanged : mNewNote = " + mNewNote
                    + ", mContentChanged = " + mContentChanged);
            // A new note always counts as changed, so its first draft is saved even with no edits.
            if (mNewNote || mContentChanged) {
                return true;
            }

            if (mEditTextContent != null && mEditTextContent.isChanged()) {
                LOGGER.debug("DraftInterface: isContentChanged : mEditTextContent.isChanged() = true");
                return true;
            }
            return (mEditBox != null ? mEditBox.isChanged() : false);
        }
    }

    /**
     * mNoteTitleQuality is applied only when mNoteTitleQualitySet is true.
     */
    public static class NoteTitle {
        public String mNoteTitle;
        public int mNoteTitleQuality;
        public boolean mNoteTitleQualitySet;
    }

    public interface InitNoteCallback {
        public void onSuccess();
    }

    public class NoteWebViewClient extends RenderAwareWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Checked once outside the lock to skip the work after detach. Checked again inside,
            // because detach can happen before the lock is taken.
            if (!isAttachedToActivity()) {
                return;
            }
            synchronized (mLock) {
                if (isAttachedToActivity()) {
                    setNoteIsLoaded();
                }

                hideProgressDialog();
            }
            super.onPageFinished(view, url);
            // After a 100 ms delay the web view takes focus, scrolls back to the top and hides the
            // edit box. This runnable does not recheck attachment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.requestFocus();
                    if (mMainScrollView != null) {
                            mMainScrollView.setScrollY(0);
                    }
                    mLayout.requestLayout();
                    mEditBox.setVisibility(View.GONE);
                }
            }, 100);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // While attached, every URL load is cancelled, so the page never navigates away. After
            // detach the WebView handles the load itself.
            synchronized (mLock) {
                if (!isAttachedToActivity()) {
                    return false;
                }
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (!isAttachedToActivity()) {
                return;
            }
            synchronized (mLock) {
                // The progress dialog is hidden even when the fragment detached after the first
                // check. Only the error dialog needs the fragment attached.
                hideProgressDialog();
                if (isAttachedToActivity()) {
                    RenderAwareWebViewClient.LOGGER.error("onReceivedError()::errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                    showNoteCannotOpenError();
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Bridge called from page script to open the native edit box for one text block of the
     * rendered note.
     */
    public class JSEditBlock extends EvernoteJavascriptInterface {

        @JavascriptInterface
        public void edit(final String indexStr, final String text, final String parent, final String weight,
                         final String decoration, final String styleStr) {
            // JavascriptInterface methods run on a WebView background thread. All view work is
            // posted to the UI handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A true result means the current edit box was handled, and this request is
                    // dropped.
                    if (handleExitEditBox(true)) {
                        return;
                    }
                    try {
                        // An index that fails to parse keeps the previous mEditTextIndex.
                        mEditTextIndex = Integer.parseInt(indexStr);
                    } catch (Exception e) {
                        LOGGER.error("", e);
                    }
                    showEditBox(mEditTextIndex == -2 || mEditTextIndex == -1);
                    if (!TextUtils.isEmpty(text)) {
                        Spannable spannable = (Spannable) Html.fromHtml(text);
                        final int len = spannable.length();
                        // Each style applies to the whole text when either the CSS value or the
                        // parent tag matches. Inclusive spans let characters typed at either edge
                        // inherit the style.
                        if ("bold".equalsIgnoreCase(weight) || "b".equalsIgnoreCase(parent)) {
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if ("italic".equalsIgnoreCase(styleStr) || "i".equalsIgnoreCase(parent)) {
                            spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        if ("underline".equalsIgnoreCase(decoration) || "u".equalsIgnoreCase(parent)) {
                            spannable.setSpan(new UnderlineSpan(), 0, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        // On failure the box is reset and the text set once more. A second failure
                        // is not caught.
                        try {

                            mEditBox.setSimpleText(spannable);
                        } catch (Exception e) {
                            LOGGER.error("EvernoteJavascriptInterface", e);
                            mEditBox.reset();
                            mEditBox.setSimpleText(spannable);
                        }
                    }
                }
            });
        }
    }

    public class ExtendedRichTextComposerWatcher implements RichTextComposer.RichTextComposerWatcher {

        @Override
        public boolean onResourceViewGroupClick(final Attachment attachment) {
            return onResourceViewGroupClick(attachment, false);
        }

        @Override
        public boolean onResourceViewGroupClick(final Attachment attachment, boolean posSelected) {
            // The clicked attachment is kept for later dialogs. Returning false does not mark the
            // click consumed.
            mClickedAttachment = attachment;
            viewAttachment(attachment, posSelected);
            return false;
        }

        @Override
        public boolean onResourceViewGroupLongClick(Attachment attachment) {
            mClickedAttachment = attachment;
            GATracker.trackEvent(
                    "internal_android_click", "NewNoteFragment",
                    "attachmentDialogOpen", 0);
            betterShowDialog(3385);
            return true;
        }

        @Override
        public void save() {
            GATracker.trackEvent("internal_android_option", "NewNoteFragment", "saveContinue:k", 1);
            saveIntermediate(true, false, null);
        }

        @Override
        public void done() {
            onHomeIconClicked();
        }

        /**
         * For RTE notes a text-only change from the old edit box does not mark the note changed.
         * Any other change does.
         */
        @Override
        public void changed(boolean textOnly, boolean oldEditBox) {
            if (isRteNote()) {
                if (!textOnly) {
                    setNoteChanged();
                } else if (!oldEditBox) {
                    setNoteChanged();
                }
            } else {
                setNoteChanged();
            }
        }

        @Override
        public void todoAdded() {
            TutorialCards.updateFeatureUsed(mActivity, TutorialCards.Feature.CHECKLIST, true);
            // The to-do flag feeds the generated title, and the handler message recomputes it.
            if (mbGenerateAutoTitle) {
                mAutoTitle.mHasToDo = true;
                mHandler.sendEmptyMessage(207);
            }
            // The callback runs at most once and is then cleared.
            if (mOneTimeTodoAddedCallback != null) {
                mOneTimeTodoAddedCallback.run();
                mOneTimeTodoAddedCallback = null;
            }
        }

        @Override
        public void todoRemoved() {
            if (mbGenerateAutoTitle) {
                mAutoTitle.mHasToDo = false;
                mHandler.sendEmptyMessage(207);
            }
        }

        @Override
        public boolean onShowOptions(RichLink richLink, RichTextComposer.OptionSelectedCallback callback) {
            mClickedRichLink = richLink;
            mRichLinkOptionCallback = callback;
            betterShowDialog(3435);
            return true;
        }

        @Override
        public void attachmentChanged() {
            // Resources arrive asynchronously. With auto title on, the title is rebuilt. Otherwise
            // a Ce composer only refreshes the options menu.
            if (mbGenerateAutoTitle || mEditTextContent instanceof RichTextComposerCe) {
                mEditTextContent.getInlineResources(new com.evernote.util.function.Consumer<List<DraftResource>>() {
                    @Override
                    public void accept(List<DraftResource> draftResources) {
                        if (mbGenerateAutoTitle) {
                            mAutoTitle.resetAttachment(draftResources);
                            mHandler.sendEmptyMessage(207);
                        } else {
                            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
                        }
                    }
                });
            }
        }

        @Override
        public void showRichViewGroupDeleteConfirmation(IRichViewGroup richViewGroup) {
            mNavigationView = richViewGroup;
            betterShowDialog(3411);
        }

        @Override
        public void decryptText(IRichViewGroup richView, EvernoteEncryptedTextSpan span, int id, int weight) {
            // Encrypted text is decrypted only by the native composer.
            throw new UnsupportedOperationException("native only");
        }
    }
}

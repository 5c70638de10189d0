/*
 * A NewNoteFragment variant for the native rich-text composer. It always reports editing mode, is
 * never read-only, and treats the editor as already loaded. It attaches two drag-and-drop
 * listeners: URI drops on the scroll view, and text or URI drops on the edit box. Both route URIs
 * through handleDragAndDropUri. Before loading, it gathers linked-notebook restrictions and then
 * either shows the locked-by-another-user dialog or tries to take the note lock. Decrypting a text
 * span is a two-step exchange. The watcher's decryptText stores the request and the span range and
 * opens a dialog. showDecryptedText later writes the plain text back into that range, and the
 * range survives recreation via the saved-instance bundle.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.core.content.ContextCompat;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.clipper.ClipperUtil;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.SystemUtils;
import com.evernote.util.ossupport.OnDragListenerHelper;
import com.evernote.util.ossupport.SupportOnDragListener;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class NativeEditorNoteFragment extends NewNoteFragment<RichTextComposerNative> {
    public static final Logger LOGGER = Logger.getLogger(NativeEditorNoteFragment.class);

    /**
     * Bundle keys under which the encrypted span range is saved and restored.
     */
    public static final String SI_ENCRYPTED_SPAN_START = "SI_ENCRYPTED_SPAN_START";
    public static final String SI_ENCRYPTED_SPAN_END = "SI_ENCRYPTED_SPAN_END";

    /**
     * Character range of the encrypted span being decrypted. It is set by
     * NativeRichTextComposerWatcher.decryptText and read by showDecryptedText.
     */
    public int mEncryptedSpanStart;
    public int mEncryptedSpanEnd;

    public NativeEditorNoteFragment() {
        // Installs the native watcher, so decrypt requests from the composer reach this fragment's
        // span fields.
        mRichTextWatcher = new NativeRichTextComposerWatcher();
    }

    /**
     * Registered on the scroll view for text/uri-list drops. Each item with a URI is attached in
     * turn. The returned value is the result of the last item that had a URI. For example,
     * [attached, failed] returns false, and a list with no URIs returns false.
     */
    public final SupportOnDragListener mDragListener = new SupportOnDragListener() {
        @Override
        public boolean onDropEvent(List<OnDragListenerHelper.ClipData> dataList) {
            LOGGER.debug("mDragListener.onDropEvent():: " + dataList);
            if (null == dataList) {
                return false;
            }

            boolean result = false;
            for (OnDragListenerHelper.ClipData dragDropData : dataList) {
                if (dragDropData.uri == null) {
                    LOGGER.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.");
                    continue;
                }

                LOGGER.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + dragDropData.uri);
                // Uses the clip text as the attachment title, or else the current time in
                // milliseconds as a string, such as "1700000000000".
                final String title = null != dragDropData.text ? dragDropData.text.toString() : "" + System.currentTimeMillis();
                result = handleDragAndDropUri(dragDropData.mimeType, title, dragDropData.uri);
            }
            LOGGER.debug("mDragListener.onDropEvent():: returning " + result);

            // The analytics event is sent only when the returned result is true.
            if (result) {
                GATracker.trackEvent("internal_android", getGaName(), "MultiWindowDragAndDrop", 0);
            }
            return result;
        }
    };

    /**
     * Registered on the edit box for text/plain drops, and only acts while mbIsSimpleRichText is
     * true.
     */
    public final SupportOnDragListener mEditBoxDragListener = new SupportOnDragListener() {
        @Override
        public boolean onDropEvent(List<OnDragListenerHelper.ClipData> dataList) {
            LOGGER.debug("mEditBoxDragListener.onDropEvent():: " + dataList);

            if (!mbIsSimpleRichText) {
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.");
                return false;
            }

            if (null == dataList) {
                return false;
            }

            String text = null;
            List<Uri> uris = new ArrayList<>();
            List<String> mimeTypes = new ArrayList<>();

            // Items with non-blank text are treated as text; only items without usable text
            // contribute URIs. When several items carry text, the last one wins. The URI and MIME
            // lists stay index-aligned.
            for (OnDragListenerHelper.ClipData dragDropData : dataList) {
                if (dragDropData.text != null && !dragDropData.text.toString().trim().isEmpty()) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found text");
                    text = dragDropData.text.toString();
                } else if (dragDropData.uri != null) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found URI.");
                    mimeTypes.add(dragDropData.mimeType);
                    uris.add(dragDropData.uri);
                }
            }

            boolean result = false;

            if (text != null) {
                // We have text, we append to the edit text, regardless of any URIs in the data list.
                result = ((RichTextComposerNative)mEditTextContent).appendText(text);
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: attaching text");
            }
            else if (!uris.isEmpty()) {
                // Handle resources/URIs one by one.
                for (int i = 0; i < uris.size(); i++) {
                    result = handleDragAndDropUri(mimeTypes.get(i), "attachment", uris.get(i));
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: attaching uri");
                }
            }
            else {
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: nothing to attach");
            }

            if (result) {
                GATracker.trackEvent("internal_android", getGaName(), "MultiWindowDragAndDrop", 0);
            }

            LOGGER.debug("mEditBoxDragListener.onDropEvent():: returning " + result);
            return result;
        }
    };

    /**
     * Attaches the dropped uri; a uri list type is resolved to the uri's own type first.
     *
     * @return if the uri has been successfully loaded
     */
    public boolean handleDragAndDropUri(String mimeType, String title, Uri uri) {
        boolean result = false;

        LOGGER.debug("handleDragAndDropUri():: attempting to attach " + uri);
        // For a uri-list, the content resolver supplies the real MIME type of the URI. Otherwise
        // the given type is used unchanged.
        final String type = "text/uri-list".equals(mimeType) ? mActivity.getContentResolver().getType(uri) : mimeType;
        if (prepareToAttachFileIfPossible(uri, type)) {
            // Reached only if prepareToAttachFileIfPossible accepts the URI and type; otherwise
            // the method returns false.
            addAttachment(uri, 0, title, type, -1L);
            result = true;
            LOGGER.debug("mDragListener.onDropEvent():: attach success.");
        }

        return result;
    }

    @Override
    public boolean checkNoteLockBeforeLoad(Intent noteLockIntent) {
        mNoteLockIntent = noteLockIntent;
        if (mIsLinked) {
            // If a note is linked, check for a business notebook and retrieve the notebook's restriction flags
            final NotebookUtil.SelectedLinkedNotebookInfo info = getAccount().notebooks().getSelectiveLinkedNotebookInfo(mNotebookGuid);
            if (info != null) {
                if (info.mBusinessNotebook) {
                    mIsBusinessNote = true;
                }
                mNotebookRestrictions = info.mNotebookRestrictions;
            }
        }
        if (isLockedByAnotherUser()) {
            // The dialog is shown from a posted Runnable, so the fragment may have detached by the
            // time it runs. The attachment check prevents showing the dialog on a missing
            // activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    hideProgressDialog();
                    betterShowDialog(3378);
                }
            });
            LOGGER.debug("lock: showing user lock dlg");
            return true;
        } else {
            tryToAcquireLock(true);
            return true;
        }
    }

    @Override
    public void discardChangesAndExitEditMode() {
        LOGGER.debug("discardChangesAndExitMode()");
        // Leaves edit mode before finishing the activity.
        exitEditMode();
        finishActivity();
    }

    @Override
    public Drawable getHomeDrawableNoRecording() {
        // Clears mDoneDrawable and returns the checkmark as the home icon.
        mDoneDrawable = null;
        return ContextCompat.getDrawable(mActivity, R.drawable.vd_checkmark);
    }

    @Override
    public boolean handleReadOnlyNote() {
        // Logs the top five stack frames to show who reached this path, then shows an error. It
        // returns false.
        LOGGER.debug("handleReadOnlyNote(): " + SystemUtils.getCurrentStackTraceAsString(5, true));
        showError(R.string.note_not_editable);
        return false;
    }

    @Override
    public void handleNoLockOnResume() {
        // The lock is only requested once the draft is initialized; otherwise nothing is acquired
        // on resume.
        if (mNoteLockDraftInitialized) {
            LOGGER.debug("lock:onResume() not locked, acquire");
            tryToAcquireLock(false);
        } else {
            LOGGER.debug("lock:onResume() Draft not initialized yet, don't get the lock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restore the bundle data
        if (null != savedInstanceState) {
            // Restored before super.onCreateView, so the span range is in place before the base
            // fragment builds its views.
            mEncryptedSpanStart = savedInstanceState.getInt(SI_ENCRYPTED_SPAN_START);
            mEncryptedSpanEnd = savedInstanceState.getInt(SI_ENCRYPTED_SPAN_END);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SI_ENCRYPTED_SPAN_START, mEncryptedSpanStart);
        outState.putInt(SI_ENCRYPTED_SPAN_END, mEncryptedSpanEnd);
    }

    @Override
    public void refreshNoteFromServer() {
        // Throws unconditionally in this native fragment.
        throw new IllegalStateException("This should not be called in native mode");
    }

    @Override
    public void setupDragListeners() {

        // The scroll view may be null, so its listener is optional. The edit box always gets one.
        if (null != mMainScrollView) {
            OnDragListenerHelper.setOnDragListener(mMainScrollView, mDragListener, new String[]{"text/uri-list"});
        }

        OnDragListenerHelper.setOnDragListener(mEditTextContent, mEditBoxDragListener, new String[]{"text/plain"});
    }

    @Override
    public void showDecryptedText(String decryptedText) throws Exception {
        // Uses the view group and range recorded by the watcher's decryptText.
        mEditTextContent.addDecryptedText(mNavigationView, mEncryptedSpanStart, mEncryptedSpanEnd, decryptedText);
    }

    @Override
    public void shouldShowClipperUpsell(final Runnable showRunnable) {
        // Exits early unless the note's ENML contains something matching Patterns.WEB_URL. A null
        // result from getENML counts as empty text.
        RichTextComposerCe.ContentFromCe contentFromCe = mEditTextContent.getENML();

        String text = (contentFromCe == null) ? "" : contentFromCe.enml;
        if (TextUtils.isEmpty(text) || !Patterns.WEB_URL.matcher(text).find()) {
            return;
        }

        // The clip-note check runs on a new thread. showRunnable is posted back through mHandler
        // only when the account has no clip notes. Otherwise the CLIPPER_UPSELL_SHOWN preference
        // is set to true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ClipperUtil.accountHasClipNotes(getAccount())) {
                    mHandler.post(showRunnable);
                } else {
                    LOGGER.debug("shouldShowClipperUpsell - accountHasClipNotes() returned true");
                    Preferences.writeBoolean("CLIPPER_UPSELL_SHOWN", true);
                }
            }
        }).start();
    }

    @Override
    public boolean isUserEditing() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean hasEditorImplLoadedNote() {
        return true;
    }

    @Override
    @MenuRes
    public int getDefaultMenuResId() {
        return R.menu.note_editor;
    }

    @Override
    @LayoutRes
    public int mainLayoutId() {
        return R.layout.new_note_layout;
    }

    @Override
    public String getFragmentName() {
        return "NativeEditorNoteFragment";
    }

    /**
     * Hooks decryption into the native composer watcher. The constructor is private, so instances
     * come only from the fragment constructor.
     */
    public final class NativeRichTextComposerWatcher extends ExtendedRichTextComposerWatcher {

        private NativeRichTextComposerWatcher() {
            super();
        }

        @Override
        public void decryptText(IRichViewGroup iRichViewGroup, EvernoteEncryptedTextSpan span, int start, int end) {
            // Stores the request and target range, then opens dialog 3410. The decrypted text
            // arrives later through showDecryptedText.
            mDecryptionRequest = new DecryptionRequest(span.mEncryptedText,
                    span.mCipher,
                    span.mHint);
            mNavigationView = iRichViewGroup;
            mEncryptedSpanStart = start;
            mEncryptedSpanEnd = end;
            showDialog(3410);
        }
    }
}

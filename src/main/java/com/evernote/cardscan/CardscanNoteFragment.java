/*
 * Note editor for business-card notes: after the base editor builds its views, it hides the
 * standard text content and puts a CardscanBizCardView into the business-card container, which
 * then supplies the ENML, the inline resources and the changed state for drafts and saves.
 * Attachments, the rich-text toolbar and undo/redo are switched off. On save, the card view's ENML
 * is written to the note's content file before the base class save runs.
 */
package com.evernote.cardscan;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.MenuRes;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class CardscanNoteFragment extends NativeEditorNoteFragment {
    public static final Logger LOGGER = Logger.getLogger("CardscanNoteFragment");
    public static final String GA_NAME = "CardscanNoteFragment";

    /**
     * Created in initEditTextContent and null until then. initEditTextContentFromSavedInstance
     * uses it with no null check, so initEditTextContent must have run first.
     */
    public CardscanBizCardView mEditBizCardContent;

    public static CardscanNoteFragment newInstance() {
        return new CardscanNoteFragment();
    }

    /**
     * Uses the business-card option menu in place of the standard editor menu.
     */
    @Override
    @MenuRes
    public int getOptionMenuResId() {
        return R.menu.cardscan_menu;
    }

    @Override
    public ViewGroup getEditTextContentView() {
        // Makes the base class treat the business-card view as the editable content area.
        return mEditBizCardContent;
    }

    @Override
    public void initEditTextContent(final ViewGroup entryView) {
        super.initEditTextContent(entryView);

        // The base call has just set up the standard text content; hiding it leaves the card view
        // as the only visible editor.
        mEditTextContent.setVisibility(View.GONE);
        mEditBizCardContent = new CardscanBizCardView(mActivity);
        mEditBizCardContent.setContainingFragment(this);

        ViewGroup container = (ViewGroup) entryView.findViewById(R.id.biz_card_note_content);
        container.setVisibility(View.VISIBLE);
        container.addView(mEditBizCardContent);
    }

    @Override
    public void initEditTextContentFromSavedInstance(Bundle savedInstanceState, final boolean recreateLinearLayout) {
        super.initEditTextContentFromSavedInstance(savedInstanceState, recreateLinearLayout);

        mEditTextContent.setVisibility(View.GONE);
        // The fragment is passed along with the bundle so the restored view is linked to it, as it
        // is in initEditTextContent.
        mEditBizCardContent.initializeFromSavedState(savedInstanceState, this);

        mEditBizCardContent.setViewingMode(false);

        // Content comes straight from the saved bundle, so the note is marked loaded here without
        // a separate load step.
        setNoteIsLoaded();
    }

    @Override
    public boolean isNoteChanged() {
        // Change detection goes to the card view, so any edit made in the hidden standard text
        // view is not counted.
        return mEditBizCardContent.isChanged();
    }

    @Override
    public DraftSaveInterface newSaveDraftInterface() {
        // Draft saving takes the ENML, the resources and the changed flag from the card view, not
        // from the standard composer.
        return new NewNoteFragment<RichTextComposerNative>.DefaultDraftInterface() {
            @Override
            public Uri getSourceENMLUri() throws IOException {
                // An IOException from building the ENML URI propagates to the draft saver.
                return mEditBizCardContent.getCompleteENML();
            }

            @Override
            public List<DraftResource> getResources() {
                return mEditBizCardContent.getInlineResources();
            }

            @Override
            public boolean isContentChanged() {
                return mEditBizCardContent.isChanged();
            }
        };
    }

    @Override
    public void onEditTextContentSaveInstanceState(final Bundle outState) {
        mEditBizCardContent.onSaveInstanceState(outState);
    }

    @Override
    public void onHomeIconClicked() {
        GATracker.trackEvent("internal_android_option", GA_NAME, "done", 0);

        // The home icon saves the note rather than simply leaving it.
        handleSave();
    }

    @Override
    public boolean canAttachFile(Uri path, String mime, long fileSize) {
        // Cardscan note does not allow attaching any files
        return false;
    }

    @Override
    public boolean canUseRichTextToolbar() {
        return false;
    }

    @Override
    public boolean isUndoRedoSupported() {
        return false;
    }

    @Override
    public void startSimpleRichTextEditing(final NoteIntent intent, Map<String, Attachment> attachmentMap) {
        // Any failure, including null draft content, is logged and swallowed, which leaves the
        // card view in editing mode and possibly partly filled.
        try {
            mEditBizCardContent.setViewingMode(false);

            final String rawText = mDraftNote.getContent();
            mEditBizCardContent.setRichText(rawText, attachmentMap, this);
            // The content size is the raw content's character count; for example, 120 characters
            // of raw ENML give 120.
            setNoteContentSize(rawText.length());

            refreshToolbar();
        } catch (Exception e) {
            LOGGER.error("error while initializing simple rich text content.", e);
        }
    }

    @Override
    public void handleSave() {
        // ENML is written only when the card view exists and is visible; otherwise control goes
        // straight to tracking and the base save.
        if (mEditBizCardContent != null && mEditBizCardContent.getVisibility() == View.VISIBLE) {

            showProgressDialog();

            GATracker.trackEvent("internal_android_click", GA_NAME, "editBoxSave", 0);

            final String enml = mEditBizCardContent.getENML();

            // A null ENML means the card has no content; the progress dialog shown above is hidden
            // before returning, and no save happens.
            if (enml == null) {
                LOGGER.debug("handleSave(): note is empty");
                hideProgressDialog();
                ToastUtils.showToast(mActivity.getString(R.string.note_is_empty), Toast.LENGTH_SHORT);
                return;
            }

            // Write the edited ENML into the note's content file
            Uri contentUri = EvernoteContract.Notes.CONTENT_URI_ACTIVE;
            // Notes in linked notebooks keep their content under the linked-notes URI instead of
            // the active-notes URI.
            if (isLinked()) {
                contentUri = EvernoteContract.LinkedNotes.CONTENT_URI;
            }
            // Appends the GUID and "/content.enml" to the content URI and keeps only the URI path;
            // a GUID "abc" gives a path ending in "/abc/content.enml".
            final File file = new File(Uri.withAppendedPath(contentUri, getNoteGuid() + "/content.enml").getPath());
            mEditBizCardContent.writeENMLToFile(getNoteGuid(), file, enml);
            // Flags the note as changed so the save below stores the newly written content.
            setNoteChanged();
        }

        GATracker.trackEvent("internal_android_click", GA_NAME, "save", 0);
        refreshToolbar();
        saveNote(false, true);
    }
}

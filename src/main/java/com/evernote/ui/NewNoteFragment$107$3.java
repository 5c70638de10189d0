package com.evernote.ui;

import android.net.Uri;

import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.FileUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.note.SuperNoteFragment;

import java.io.IOException;

/**
 * NewNoteFragment$107 posts this to mHandler once a non-empty audio file exists. It inserts that
 * file into the note, or shows the size-limit UI instead.
 */
public class NewNoteFragment$107$3 implements Runnable {

    public final NewNoteFragment$107 recordTask;

    public final Uri fileUri;

    public final String title;

    public final long fileLength;

    public NewNoteFragment$107$3(NewNoteFragment$107 recordTask, Uri fileUri, String title, long fileLength) {
        this.recordTask = recordTask;
        this.fileUri = fileUri;
        this.title = title;
        this.fileLength = fileLength;
    }

    @Override
    public void run() {
        NewNoteFragment fragment = this.recordTask.fragment;

        fragment.hideRecordLayout();

        try {
            String mimeType = fragment.getVideoRecordMimeType();
            Attachment attachment = new Attachment(fragment.mContext, fileUri, 2, title, mimeType, fileLength, null, null);
            if (fragment instanceof SuperNoteFragment) {
                attachment.setMark(this.recordTask.fragment.mRecordingController.getMarks());
            }
            // At the size limit nothing is inserted. The stop action still ends with the original
            // callback.
            if (FileUtils.isArriveMax(this.recordTask.fragment.getAccount().info(), this.recordTask.fragment.getNoteSize(), this.recordTask.fragment.isSpaceMember())) {
                fragment.showNoteSizeExceededUI(fileUri);
                fragment.onStopRecordActionEnd(this.recordTask.onDoneCallback);
            } else if (this.recordTask.fragment.mEditTextContent instanceof RichTextComposerCe) {
                RichTextComposerCe richTextComposerCe = (RichTextComposerCe) fragment.mEditTextContent;
                if (!(richTextComposerCe == null || richTextComposerCe.mCommandDispatcher == null)) {
                    // The placeholder callback is registered before insertAttachment is subscribed
                    // below.
                    richTextComposerCe.mCommandDispatcher.setSelection(new NewNoteFragment$107$3$1(this, richTextComposerCe));
                }
                // onErrorComplete turns an insert failure into completion, so
                // onStopRecordActionEnd runs either way.
                fragment.insertAttachment(attachment).onErrorComplete().subscribe(new NewNoteFragment$107$3$2(this));
            }
        } catch (IOException e) {
            // An IOException skips the insert, but the steps below still run.
            NewNoteFragment.LOGGER.error("Failed to add attachment", e);
            ToastUtils.showToast(R.string.unknown_error, 1);
        }

        // Runs on every path above, including the size-limit and IOException paths.
        FeatureDiscoveryUtil.markComplete(fragment.mContext, "fd_new_audio");

        if (fragment.mbSilentSaveVoice) {
            // The flag is cleared before trySilentSave, so one request gives one silent save.
            fragment.mbSilentSaveVoice = false;
            fragment.trySilentSave();
        }

        NewNoteFragment.LOGGER.info("########### audio save and added");
    }
}

package com.evernote.ui;

import android.net.Uri;

import com.evernote.Pref;
import com.obnevio.supernote.note.SuperNoteFragment;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Stops the recording and checks the resulting file, posting UI work to mHandler. Each early exit
 * runs onDoneCallback once if it is non-null. On success the callback is handed to
 * NewNoteFragment$107$3 instead.
 */
public class NewNoteFragment$107 implements Runnable {

    public final NewNoteFragment fragment;

    public final Runnable onDoneCallback;

    public NewNoteFragment$107(NewNoteFragment newNoteFragment, Runnable runnable) {
        this.fragment = newNoteFragment;
        this.onDoneCallback = runnable;
    }

    @Override
    public void run() {
        File file;
        // This test preference adds a 3000 ms wait before stopping. An interrupt only ends the
        // wait early.
        if (Pref.Test.CE_DELAY_STOP_RECORD.getValue()) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
        }
        try {
            // Its return value is ignored. Any exception from it or from stopRecording takes the
            // error path below.
            this.fragment.isNoteReadyForAttachment();
            file = this.fragment.mRecordingController.stopRecording(this.fragment.mContext);
        } catch (Exception e2) {
            this.fragment.handleRecordError();
            NewNoteFragment.LOGGER.error("stopRecord exception", e2);
            if (this.onDoneCallback != null) {
                this.onDoneCallback.run();
            }
            return;
        }
        if (file == null || !file.exists()) {
            NewNoteFragment.LOGGER.error("Failed to retrieve audio amr file");
            this.fragment.mHandler.post(new NewNoteFragment$107$1(this));
            if (this.onDoneCallback != null) {
                this.onDoneCallback.run();
                return;
            }
            return;
        }
        this.fragment.mResultUri = Uri.fromFile(file);
        long length = file.length();
        if (length <= 0) {
            NewNoteFragment.LOGGER.error("Audio file length is 0, aborting");
            this.fragment.mHandler.post(new NewNoteFragment$107$2(this));
            if (this.onDoneCallback != null) {
                this.onDoneCallback.run();
                return;
            }
            return;
        }
        NewNoteFragment.LOGGER.info("########## created new audio file=" + this.fragment.mResultUri);
        // The size is added before the insert task is posted, so it counts even if that task later
        // skips the insert.
        this.fragment.addNoteAttachmentSize(this.fragment.getVideoRecordMimeType(), length);
        String name;
        // SuperNoteFragment titles the attachment with the file name. Other fragments use the
        // current date and time in the default locale format.
        if (this.fragment instanceof SuperNoteFragment) {
            name = file.getName();
        } else {
            name = DateFormat.getDateTimeInstance().format(new Date());
        }
        NewNoteFragment.LOGGER.info("Setting title to: " + name);
        // mResultUri is cleared so the field no longer holds this recording. The posted task gets
        // the local copy.
        Uri uri = this.fragment.mResultUri;
        this.fragment.mResultUri = null;
        this.fragment.mHandler.post(new NewNoteFragment$107$3(this, uri, name, length));
    }
}

/*
 * Callbacks through which a draft saver pulls content, resources, tags and metadata from the
 * editor and reports save start, finish, conflicts and metadata changes.
 */
package com.evernote.note.composer.draft;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.edam.type.Note;

import java.io.IOException;
import java.util.List;

/**
 * Hook for the draft saver.
 */
public interface DraftSaveInterface {
    Uri getSourceENMLUri() throws IOException;

    String getSimpleRichTextContent() throws IOException;

    boolean isContentChanged();

    void setContentChanged(boolean contentChanged);

    /**
     * Fills the passed MetaInfo in place instead of returning one.
     */
    void getMetaInfo(@NonNull MetaInfo metaInfo);

    @NonNull
    NoteContent getSourceUriPair() throws IOException;

    List<DraftResource> getResources();

    void onSaveFinish(String guid, String title, boolean success);

    boolean onSaveStart();

    /**
     * The returned value chooses how a clash with the server's copy is settled.
     */
    @NonNull
    Draft.ConflictResolution onConflictDetection(@NonNull Note serverNote);

    void onAcceptedServerNoteOnConflict();

    void onMetaInfoChanged(MetaInfo metaInfo);

    List<String> getTags();

    void releaseNotelock();
}

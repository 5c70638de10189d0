/*
 * Do-nothing DraftSaveInterface that subclasses extend to override only the hooks they need:
 * getters return null and callbacks do nothing.
 */
package com.evernote.note.composer.draft;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.edam.type.Note;

import java.io.IOException;
import java.util.List;

public class DraftSaveInterfaceBaseClass implements DraftSaveInterface {
    @Override
    public Uri getSourceENMLUri() throws IOException {
        return null;
    }

    @Override
    public String getSimpleRichTextContent() throws IOException {
        return null;
    }

    @Override
    public boolean isContentChanged() {
        // Reports content as changed by default; setContentChanged stores nothing, so this stays
        // true unless overridden.
        return true;
    }

    @Override
    public void setContentChanged(boolean contentChanged) {

    }

    @Override
    public void getMetaInfo(@NonNull MetaInfo metaInfo) {
    }

    @Override
    @NonNull
    public NoteContent getSourceUriPair() throws IOException {
        // Built from getSourceENMLUri, so overriding that getter alone changes this pair too; with
        // no override both parts are null.
        return new NoteContent(getSourceENMLUri(), null);
    }

    @Override
    public List<DraftResource> getResources() {
        return null;
    }

    @Override
    public void onSaveFinish(String guid, String title, boolean success) {

    }

    @Override
    public boolean onSaveStart() {
        return true;
    }

    @Override
    @NonNull
    public Draft.ConflictResolution onConflictDetection(@NonNull Note serverNote) {
        // Conflicts default to keeping the local version.
        return Draft.ConflictResolution.TAKE_LOCAL;
    }

    @Override
    public void onAcceptedServerNoteOnConflict() {

    }

    @Override
    public void onMetaInfoChanged(MetaInfo metaInfo) {

    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public void releaseNotelock() {
    }
}

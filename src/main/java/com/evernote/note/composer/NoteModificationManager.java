/*
 * Tracks whether the note being composed has unsaved changes and drives the save-and-continue
 * control. Each save-state change enables that control only for DIRTY and runs the refresh
 * callback so the UI can follow. reset returns to SAVED and unchanged without running the
 * callback.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;

public class NoteModificationManager {

    public static final Logger LOGGER = Logger.getLogger(NoteModificationManager.class);

    public enum SaveState {
        DIRTY,
        SAVING,
        SAVED
    }

    public final Runnable refreshSaveAndContinueUi;

    /**
     * Once set, this stays true through later SAVING or SAVED states until reset clears it.
     */
    public boolean noteChanged = false;

    public boolean saveAndContinueEnabled;

    @NonNull
    public SaveState currentState = SaveState.SAVED;

    public NoteModificationManager(final Runnable refreshSaveAndContinueUi) {
        this.refreshSaveAndContinueUi = refreshSaveAndContinueUi;
    }

    public synchronized boolean hasNoteChanged() {
        return noteChanged;
    }

    public boolean isNoteSaved() {
        LOGGER.debug("####### isNoteSaved = " + (currentState == SaveState.SAVED));
        return currentState == SaveState.SAVED;
    }

    public boolean isSaveAndContinueEnabled() {
        return saveAndContinueEnabled;
    }

    public void reset() {
        currentState = SaveState.SAVED;
        saveAndContinueEnabled = false;
        noteChanged = false;
    }

    public synchronized void setNoteChanged() {
        noteChanged = true;
        LOGGER.debug("setNoteChanged(): note changed!");
        // Switching to DIRTY also enables save-and-continue and runs the refresh callback on the
        // calling thread.
        this.setSaveState(SaveState.DIRTY);
    }

    public void setSaveAndContinueEnabled(boolean saveState) {
        saveAndContinueEnabled = saveState;
        // The callback runs on every call, even when the value is unchanged.
        refreshSaveAndContinueUi.run();
    }

    public void setSaveState(@NonNull SaveState saveState) {
        currentState = saveState;
        setSaveAndContinueEnabled(saveState == SaveState.DIRTY);
        LOGGER.debug("setSaveState(): " + saveState);
    }
}

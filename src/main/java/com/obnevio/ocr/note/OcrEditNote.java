/*
 * Mutable holder for the state of an existing note that is edited through a draft. It stores the
 * GUID, notebook, resources, ENML body, usn, linked and inactive flags, and the draft folder path.
 * The constructor sets only the GUID. Every other field keeps its Java default (null, false or 0)
 * until its setter runs. The fields are public, so a direct write and a setter call have the same
 * effect.
 */
package com.obnevio.ocr.note;

import com.evernote.note.composer.draft.DraftResource;

import java.util.List;

/**
 * ocr 添加笔记通过draft
 */
public class OcrEditNote {
    public String noteGuid;
    public String notebookGuid;
    public List<DraftResource> resources;
    public boolean inactive;
    public int usn;
    public String enml;
    public boolean isLinked;
    public String draftPath;

    public OcrEditNote(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible here.
     */
    public void setResources(List<DraftResource> resources) {
        this.resources = resources;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public void setUsn(int usn) {
        this.usn = usn;
    }

    public void setEnml(String enml) {
        this.enml = enml;
    }

    public void setLinked(boolean linked) {
        isLinked = linked;
    }

    public String getDraftPath() {
        return draftPath;
    }

    public void setDraftPath(String draftPath) {
        this.draftPath = draftPath;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public List<DraftResource> getResources() {
        return resources;
    }

    public boolean isInactive() {
        return inactive;
    }

    public int getUsn() {
        return usn;
    }

    public String getEnml() {
        return enml;
    }

    public boolean isLinked() {
        return isLinked;
    }
}

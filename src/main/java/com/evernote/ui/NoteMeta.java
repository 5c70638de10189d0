/*
 * A plain holder with public fields that the converter writes in place; nothing checks them, and a
 * new instance starts with null strings, zeros and false.
 */
package com.evernote.ui;

/**
 * Holds one note row as read by NoteMetaConverter; the thread reference is fixed at construction.
 */
public class NoteMeta {
    public String guid;
    public String title;
    public long size;
    public long delta;
    public boolean dirty;
    public final SizeDumpThread thread;

    public NoteMeta(SizeDumpThread thread) {
        this.thread = thread;
    }
}

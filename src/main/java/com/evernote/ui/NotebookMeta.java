/*
 * Mutable holder for one notebook row's guid, name and byte size, linked to the SizeDumpThread
 * that created it.
 */
package com.evernote.ui;

public class NotebookMeta {
    public String guid;
    public String name;
    public long size;
    public final SizeDumpThread thread;

    public NotebookMeta(SizeDumpThread thread) {
        this.thread = thread;
    }
}

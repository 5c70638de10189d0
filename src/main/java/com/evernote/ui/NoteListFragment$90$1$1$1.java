/*
 * Marks the owning tutorial step complete when run; the hide listener posts it after 1000 or 3000
 * ms.
 */
package com.evernote.ui;

public class NoteListFragment$90$1$1$1 implements Runnable {
    public final NoteListFragment$90$1$1 outer;

    public NoteListFragment$90$1$1$1(NoteListFragment$90$1$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.outer.markComplete();
    }
}

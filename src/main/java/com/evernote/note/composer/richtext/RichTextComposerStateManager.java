/*
 * Thin delegate that exposes part of a RichTextComposer to view groups. Each method forwards to
 * the container; getUndoManager casts the result to UndoManager, and getSurroundingItems fills the
 * caller's array instead of returning one.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.undo.UndoManager;

public class RichTextComposerStateManager {

    public RichTextComposer mContainer;

    public RichTextComposerStateManager(RichTextComposer container) {
        mContainer = container;
    }

    public UndoManager getUndoManager() {
        return (UndoManager) mContainer.getUndoManager();
    }

    public void startTypingAbove(IRichViewGroup view) {
        mContainer.startTypingAbove(view);
    }

    public void startTypingBelow(IRichViewGroup view) {

    }

    public void setFocussedRvg(IRichViewGroup view) {
        mContainer.setFocussedRvg(view);
    }

    public void getSurroundingItems(IRichViewGroup focusRvg, IRichViewGroup[] resultViews) {
        mContainer.getSurroundingItems(focusRvg, resultViews);
    }

}

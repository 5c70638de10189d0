/*
 * Tutorial step tied to the note list fragment. show() posts the prompt runner to the fragment's
 * handler, and completing or backing out of the step also drops it from the fragment's
 * loaded-steps collection.
 */
package com.evernote.ui;

import com.evernote.help.Tutorial;

public class NoteListFragment$90 extends Tutorial.StepImpl {
    public NoteListFragment$90(NoteListFragment fragment, Tutorial.StepRef step, Tutorial.StepRef step1) {
        // The base class gets the first step reference, while the step field, used to choose the
        // prompt and for removal, holds the second.
        super(step);
        this.fragment = fragment;
        this.step = step1;
    }

    @Override
    public void markComplete() {
        super.markComplete();
        fragment.mLoadedTutorialSteps.remove(step);
    }

    @Override
    public void markGoBack() {
        super.markGoBack();
        fragment.mLoadedTutorialSteps.remove(step);
    }

    @Override
    public void show() {
        // A restarted step posts at once; otherwise it waits 200 ms.
        long delay = getState() == State.RESTARTED ? 0 : 200;
        fragment.mHandler.postDelayed(new NoteListFragment$90$1(this), delay);
    }

    public final NoteListFragment fragment;
    public final Tutorial.StepRef step;
}

package com.evernote.ui;

import com.evernote.help.Tutorial;
import com.evernote.ui.skittles.SkittleTutorialPrompt;

public class NoteListFragment$90$1$1 implements SkittleTutorialPrompt.OnHidePromptListener {
    public final NoteListFragment$90$1 outer;

    public NoteListFragment$90$1$1(NoteListFragment$90$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onHidePrompt(boolean preview, boolean viewed) {
        // The prompt is hidden, so the fragment's reference is cleared before any branch runs,
        // including the early return for the reminder step.
        outer.outer.fragment.mSkittleTutorialPrompt = null;

        // cancelled when the prompt was neither previewed nor viewed
        final boolean isCancel = !preview && !viewed;

        // the flag is set only when the prompt was neither cancelled nor viewed
        outer.outer.fragment.trackSkittleFleEventCancel(outer.outer.step, !(isCancel || viewed));

        if (isCancel) {
            // Going back also removes the step from the fragment's loaded tutorial steps.
            outer.outer.markGoBack();

            if (outer.outer.fragment.mSkittles != null) {
                // close the skittles menu when the text note step is cancelled
                if (outer.outer.getStepRef() == Tutorial.StepRef.SKITTLE_CLICK_TEXT_NOTE) {
                    outer.outer.fragment.mSkittles.toggleOpenState(false);
                }
            }
        } else if (viewed) { // when prompt was viewed
            outer.outer.markComplete();

        } else { // when prompt was previewed but not viewed

            final long delay;

            if (outer.outer.step == Tutorial.StepRef.SKITTLE_CLICK_REMINDER) {
                // the reminder step is not completed here
                return;

            } else if (outer.outer.step == Tutorial.StepRef.SKITTLE_CLICK_CAMERA) {
                // longer delay for the camera step
                delay = 3000;

            } else {
                delay = 1000;
            }

            // Completion runs later on the fragment handler: 3000 ms for the camera step, 1000 ms
            // for the others.
            outer.outer.fragment.mHandler.postDelayed(new NoteListFragment$90$1$1$1(this), delay);
        }
    }
}

/*
 * Drives one step of the note-type tutorial on the note list. show posts a ShowPrompt to the
 * fragment's handler, which hides the empty view, shows the prompt for the step and attaches a
 * HideListener. How the prompt is then closed decides whether the step goes back, completes at
 * once or completes later through CompleteLater. The nested classes reach the step through chains
 * of outer references, and all of them share the same NoteListFragment fields: mSkittles,
 * mSkittleTutorialPrompt, mHandler and mLoadedTutorialSteps.
 */
package com.evernote.ui;

import android.view.View;
import android.view.ViewGroup;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.help.Tutorial;
import com.evernote.messages.SkittleFleHelper;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.obnevio.everconnection.R;

/**
 * A tutorial step whose completion or go-back also removes it from the fragment's loaded steps.
 */
public class NoteListFragmentSkittleStep extends Tutorial.StepImpl {
    public NoteListFragmentSkittleStep(NoteListFragment fragment, Tutorial.StepRef stepRef, Tutorial.StepRef promptStepRef) {
        super(stepRef);
        this.fragment = fragment;
        // The superclass gets the first step; this field keeps the second, which removal and the
        // prompt switch use.
        this.step = promptStepRef;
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
        // Restarted steps post with no delay instead of 200 ms.
        long delay = getState() == State.RESTARTED ? 0 : 200;
        // The delay is counted on the fragment's handler; if the fragment has exited by the time
        // it runs, ShowPrompt returns without showing anything.
        fragment.mHandler.postDelayed(new ShowPrompt(this), delay);
    }

    public final NoteListFragment fragment;
    public final Tutorial.StepRef step;

    public static class ShowPrompt implements Runnable { // show skittles
        /**
         * Reads everything through outer, from the step to its fragment, at the moment it runs on
         * the handler.
         */
        public final NoteListFragmentSkittleStep outer;

        public ShowPrompt(NoteListFragmentSkittleStep outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Both checks are made when the task runs rather than when it is posted, because the
            // fragment may exit or drop its skittles during the delay.
            if (outer.fragment.mbIsExited // don't show if activity exited
                    || outer.fragment.mSkittles == null) { // don't show if skittles has been removed already
                return;
            }

            // The empty view is hidden even when the step is unknown or the reminder step returns
            // early.
            final ViewGroup emptyView = outer.fragment.mEmptyViewHolder;
            if (emptyView != null) {
                AnimatorCompat.visibility(emptyView, View.GONE);
            }

            // prompts are shown as step x of 3
            switch (outer.step) {
                case SKITTLE_CLICK_TEXT_NOTE: {
                    // A restarted step shows its prompt after 30 ms instead of 150 ms, and the
                    // restarted state is passed on too.
                    long delay = outer.getState() == Tutorial.StepImpl.State.RESTARTED ? 30 : 150;
                    // The returned prompt is stored on the fragment, where the hide listener
                    // attached at the end of run finds it.
                    outer.fragment.mSkittleTutorialPrompt = SkittleTutorialPrompt.show(
                            outer.fragment.mActivity,
                            NoteType.TEXT, 1, 3,
                            outer.getState() == Tutorial.StepImpl.State.RESTARTED,
                            R.string.skittle_tutorial_description_text, delay, false);
                    outer.fragment.trackSkittleFleEvent(
                            SkittleFleHelper.GaEvent.TUTORIAL_1_SHOWN
                            , false);
                    break;
                }

                case SKITTLE_CLICK_CAMERA: {
                    // The later steps always pass true where the text step passes its restarted state,
                    // and they open the skittles menu after showing.
                    outer.fragment.mSkittleTutorialPrompt = SkittleTutorialPrompt.show(
                            outer.fragment.mActivity,
                            NoteType.CAMERA, 2, 3, true, R.string.skittle_tutorial_description_camera);
                    // mSkittles is not null here because run returned early otherwise.
                    outer.fragment.mSkittles.toggleOpenState(true);
                    outer.fragment.trackSkittleFleEvent(
                            SkittleFleHelper.GaEvent.TUTORIAL_2_SHOWN
                            , false);
                    break;
                }

                case SKITTLE_CLICK_REMINDER: {
                    // While a reminder is being created, no prompt is shown and no hide listener is
                    // set, so the step stays loaded.
                    if (outer.fragment.mReminderCreationInProgress) {
                        return;
                    }
                    outer.fragment.mSkittleTutorialPrompt = SkittleTutorialPrompt.show(
                            outer.fragment.mActivity,
                            NoteType.REMINDER, 3, 3, true, R.string.skittle_tutorial_description_reminder);
                    outer.fragment.mSkittles.toggleOpenState(true);
                    outer.fragment.trackSkittleFleEvent(
                            SkittleFleHelper.GaEvent.TUTORIAL_3_SHOWN
                            , false);
                    break;
                }

                // Handwriting uses the same position, 3 of 3, and the same TUTORIAL_3_SHOWN event as
                // the reminder step.
                case SKITTLE_CLICK_HANDWRITING: {
                    outer.fragment.mSkittleTutorialPrompt = SkittleTutorialPrompt.show(
                            outer.fragment.mActivity,
                            NoteType.HANDWRITING, 3, 3, true, R.string.skittle_tutorial_description_handwriting);
                    outer.fragment.mSkittles.toggleOpenState(true);
                    outer.fragment.trackSkittleFleEvent(
                            SkittleFleHelper.GaEvent.TUTORIAL_3_SHOWN
                            , false);
                    break;
                }

                default: {
                    // Unknown steps return before a listener is attached, and the prompt field is left
                    // as it was.
                    NoteListFragment.LOGGER.error("Wrong step " + outer.step);
                    return;
                }
            }

            // Only the four handled steps reach this line, and each has just stored its prompt in the
            // fragment field.
            outer.fragment.mSkittleTutorialPrompt.setOnHidePromptListener(new HideListener(this));
        }
    }

    /**
     * Turns the prompt's two close flags into an outcome. Example: preview false and viewed false
     * means cancel and go back; viewed true completes at once; preview true with viewed false
     * schedules completion, except on the reminder step.
     */
    public static class HideListener implements SkittleTutorialPrompt.OnHidePromptListener {
        public final ShowPrompt outer;

        public HideListener(ShowPrompt outer) {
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

            // With preview true and viewed false, isCancel is false and the tracking flag above
            // was true, so control reaches the last branch, which delays completion.
            if (isCancel) {
                // Going back also removes the step from the fragment's loaded tutorial steps.
                outer.outer.markGoBack();

                // The skittles may already be gone by the time the prompt hides, so the menu is
                // closed only if they still exist.
                if (outer.outer.fragment.mSkittles != null) {
                    // close the skittles menu when the text note step is cancelled
                    if (outer.outer.getStepRef() == Tutorial.StepRef.SKITTLE_CLICK_TEXT_NOTE) {
                        outer.outer.fragment.mSkittles.toggleOpenState(false);
                    }
                }
            } else if (viewed) { // when prompt was viewed
                // Viewed takes precedence over preview: preview true with viewed true also lands
                // here.
                outer.outer.markComplete();

            } else { // when prompt was previewed but not viewed

                final long delay;

                // On the reminder step a preview neither completes the step nor goes back, so it
                // stays in mLoadedTutorialSteps.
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
                outer.outer.fragment.mHandler.postDelayed(new CompleteLater(this), delay);
            }
        }
    }

    /**
     * Holds the listener only to reach the step through two outer references; it makes no exit
     * check before completing.
     */
    public static class CompleteLater implements Runnable {
        public final HideListener outer;

        public CompleteLater(HideListener outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // Delayed completion of a previewed step, which also drops it from the loaded steps.
            outer.outer.outer.markComplete();
        }
    }
}

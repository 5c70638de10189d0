/*
 * Shows the tutorial prompt for the current skittle step once the delay posted by the step's
 * show() runs out. It returns early if the fragment has exited or the skittles view is gone, hides
 * the empty-list view, and picks the prompt type, its position out of three, the description and
 * the analytics event from the step. After a prompt is shown it attaches the hide listener that
 * completes the step, goes back or schedules completion. The reminder step returns without a
 * prompt while a reminder is being created, and an unknown step is logged and skipped; in both
 * cases no listener is attached.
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

public class NoteListFragment$90$1 implements Runnable { // show skittles
    public final NoteListFragment$90 outer;

    public NoteListFragment$90$1(NoteListFragment$90 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (outer.fragment.mbIsExited // don't show if activity exited
                || outer.fragment.mSkittles == null) { // don't show if skittles has been removed already
            return;
        }

        final ViewGroup emptyView = outer.fragment.mEmptyViewHolder;
        if (emptyView != null) {
            AnimatorCompat.visibility(emptyView, View.GONE);
        }

        // prompts are shown as step x of 3
        switch (outer.step) {
            case SKITTLE_CLICK_TEXT_NOTE: {
                // A restarted step waits 30 ms instead of 150 ms, and the same restarted flag is
                // passed to show() in place of the constant true used by the other steps.
                long delay = outer.getState() == Tutorial.StepImpl.State.RESTARTED ? 30 : 150;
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
                outer.fragment.mSkittleTutorialPrompt = SkittleTutorialPrompt.show(
                        outer.fragment.mActivity,
                        NoteType.CAMERA, 2, 3, true, R.string.skittle_tutorial_description_camera);
                // The camera, reminder and handwriting steps also open the skittles menu, which
                // the hide listener closes only when the text note step is cancelled.
                outer.fragment.mSkittles.toggleOpenState(true);
                outer.fragment.trackSkittleFleEvent(
                        SkittleFleHelper.GaEvent.TUTORIAL_2_SHOWN
                        , false);
                break;
            }

            case SKITTLE_CLICK_REMINDER: {
                // A reminder being created suppresses the prompt, the tracking call and the
                // listener, and the step state is left untouched.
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

            // Handwriting also reports itself as step 3 of 3 and sends the third-step event, the
            // same as the reminder step.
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

            // Returning here also skips the listener line below, which needs a prompt assigned in
            // this call.
            default: {
                NoteListFragment.LOGGER.error("Wrong step " + outer.step);
                return;
            }
        }

        // Only reached after one of the four show() calls has just assigned
        // mSkittleTutorialPrompt, so the field is set for this step's prompt.
        outer.fragment.mSkittleTutorialPrompt.setOnHidePromptListener(new NoteListFragment$90$1$1(this));
    }
}

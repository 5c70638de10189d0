/*
 * Tracks an ordered list of tutorial steps for one tutorial id, and keeps its progress as a small
 * JSON string in the app preferences under that id's pref key. The constructors restore the
 * overall state, the current index and the start time from that JSON. The start methods set the
 * index, persist it, then load and start the step through TutorialManager. Step objects report
 * their outcome by broadcasting the step's StepRef ordinal. stepCompleted, stepGoBack and
 * stepFailure accept an id only if it matches the current step, then move the index and persist
 * again.
 */
package com.evernote.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.tablet.TabletMainActivity;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a set of tutorial steps
 */
public class Tutorial {

    public static final Logger LOGGER = Logger.getLogger("Tutorial");

    /**
     * Consulted last by shouldShow, only after the manager and state checks have passed.
     */
    public interface ShowCheck {

        boolean shouldShow();
    }

    /**
     * Implemented by the classes named in each StepRef, which build the step object and can toggle
     * its mask.
     */
    public interface TutorialHandler {

        StepImpl loadTutorialStep(StepRef stepRef, Bundle args);

        void setMaskVisibility(boolean bForce);
    }

    public static final String ACTION_TUTORIAL_STEP_COMPLETE = "com.evernote.help.TUTORIAL_STEP_COMPLETE";

    public static final String ACTION_TUTORIAL_STEP_GO_BACK = "com.evernote.help.TUTORIAL_STEP_GO_BACK";

    public static final String ACTION_TUTORIAL_STEP_FAILURE = "com.evernote.help.TUTORIAL_STEP_FAILURE";

    /**
     * The value carried under this extra is the StepRef ordinal, not the step's index in mSteps.
     */
    public static final String EXTRA_TUTORIAL_STEP_ID = "TUTORIAL_STEP_ID";

    public static final String JSON_START_TIME = "startTime";

    public static final String JSON_CURRENT_STEP = "curStep";

    public static final String JSON_STEP_STATE = "steps";

    public static final String JSON_OVERALL_STATE = "state";

    public AppAccount mAccount;

    public TutorialManager.TutorialId mTutorialId;

    /**
     * Index into mSteps, not a StepRef ordinal. It can equal mSteps.size() after the last step
     * completes, which getCurrentStep treats as no current step.
     */
    public int mCurrentStep = 0;

    public StepImpl mCurrentStepImpl;

    /**
     * -1 means not recorded; getStateJson writes the start time only when it is positive.
     */
    public long mTimeStarted = -1;

    /**
     * Order matters, because mCurrentStep indexes this list; steps are added with addStep before
     * any start method is called.
     */
    public List<StepRef> mSteps = new ArrayList<StepRef>();

    public StepImpl.State mState = StepImpl.State.NOT_STARTED;

    public ShowCheck mShowCheck;

    public Tutorial(TutorialManager.TutorialId tutorialId) {
        // A missing preference gives a null string, which leaves every field at its default
        // (NOT_STARTED, index 0).
        this(tutorialId, Preferences.getPreferences(Evernote.getEvernoteApplicationContext())
                .getString(tutorialId.getPrefKey(), null));
    }

    public Tutorial(TutorialManager.TutorialId id, String jsonState) {
        this.mTutorialId = id;
        if (jsonState == null) {
            return;
        }

        LOGGER.d("Tutorial(): " + jsonState);
        try {
            JSONObject stateJson = new JSONObject(jsonState);
            // The state is stored as an enum ordinal, so fromOrdinal maps an unknown number back
            // to NOT_STARTED.
            this.mState = StepImpl.State.fromOrdinal(stateJson.getInt(JSON_OVERALL_STATE));
            // The current index and start time are read only for a tutorial in progress; a
            // COMPLETE or FAILURE tutorial restores at index 0. The per-step array is never read
            // back.
            if (this.mState == StepImpl.State.STARTED) {
                this.mCurrentStep = stateJson.getInt(JSON_CURRENT_STEP);

                if (stateJson.has(JSON_START_TIME)) {
                    this.mTimeStarted = stateJson.getLong(JSON_START_TIME);
                }
            }
        } catch (JSONException e) {
            // A parse failure keeps whatever fields were set before it, for example the state
            // without the index.
            LOGGER.error("Error reading state", e);
        }
    }

    public synchronized StepImpl getCurrentStepImpl() {

        StepRef sdr = getCurrentStep();
        // Loaded lazily and cached. startNextStep and reloadStep replace the cache whenever the
        // index moves, so this only loads when nothing has been started yet.
        if (this.mCurrentStepImpl == null) {
            this.mCurrentStepImpl = TutorialManager.INSTANCE.loadStep(sdr);
        }

        return this.mCurrentStepImpl;
    }

    public synchronized StepRef getNextStepIfAny() {

        if (this.mCurrentStep + 1 < this.mSteps.size()) {
            return this.mSteps.get(this.mCurrentStep + 1);

        }
        return null;
    }

    public synchronized void addStep(StepRef stepRef) {
        mSteps.add(stepRef);
    }

    public synchronized boolean removeStep(StepRef stepRef) {

        return mSteps.remove(stepRef);
    }

    /**
     * Matches on the enum ordinal, the same id used in step broadcasts; returns null if the list
     * has no such step.
     */
    public StepRef getStepRef(int stepId) {

        for (StepRef sdr : this.mSteps) {
            if (sdr.ordinal() == stepId) {
                return sdr;
            }
        }

        return null;
    }

    public void setShowCheck(ShowCheck mCheck) {
        this.mShowCheck = mCheck;
    }

    /*
     * If there is no current step started, start it again
     */
    public void retryStepIfNecessary() {
        // mCurrentStepImpl stays null when startNextStep could not load a step, so this retries
        // the same index. The null override keeps a STARTED or RESTARTED state.
        if (this.mCurrentStepImpl == null) {
            startNextStep(null);
        }
    }

    public String getStateJson() {

        try {
            JSONObject stateJson = new JSONObject();
            stateJson.put(JSON_OVERALL_STATE, this.mState.ordinal());

            // Skips the -1 default, so an unstarted tutorial saves only its state.
            if (this.mTimeStarted > 0) {
                stateJson.put(JSON_START_TIME, this.mTimeStarted);
            }

            // Only a running tutorial saves its index. After COMPLETE, FAILURE or an abort, the
            // JSON holds just the state and the start time.
            if (mState == StepImpl.State.STARTED) {
                stateJson.put(JSON_CURRENT_STEP, this.mCurrentStep);

                JSONArray steps = new JSONArray();

                // Writes one entry per step before the current one; at index 2 the array gets two
                // entries.
                for (int i = 0; i < this.mCurrentStep; i++) {
                    StepImpl si = getCurrentStepImpl();
                    if (si == null) {
                        steps.put(StepImpl.State.COMPLETE);
                    } else {
                        steps.put(si.getState().ordinal());
                    }
                }

                stateJson.put(JSON_STEP_STATE, steps);
            }

            return stateJson.toString();

        } catch (Exception e) {
            LOGGER.error("Error writing state", e);
        }

        // Returned on any error; persistState then stores this null under the pref key.
        return null;
    }

    public synchronized void start(AppAccount account) {

        if (mSteps == null || mSteps.isEmpty()) {
            LOGGER.error("start() - can't start an empty tutorial");
            return;
        }

        this.mAccount = account;
        this.mState = StepImpl.State.STARTED;

        this.mCurrentStep = 0;

        // Persisting before the step starts means the saved state shows STARTED at index 0 even if
        // the step cannot be loaded.
        this.mTimeStarted = System.currentTimeMillis();

        persistState();

        startNextStep(mState);
    }

    /**
     * Finds the index by identity in mSteps. With steps [A, B, C] and startingStep C, the loop
     * stops at index 2. A step that is not in the list leaves the index at mSteps.size(), and then
     * the get in startNextStep throws.
     */
    public synchronized void startAtStep(AppAccount account, StepRef startingStep) {

        if (mSteps == null || mSteps.isEmpty()) {
            LOGGER.error("start() - can't start an empty tutorial");
            return;
        }

        this.mAccount = account;
        this.mState = StepImpl.State.STARTED;

        mCurrentStep = 0;
        for (StepRef stepRef : mSteps) {
            if (stepRef == startingStep) {
                break;
            } else {
                mCurrentStep++;
            }
        }

        this.mTimeStarted = System.currentTimeMillis();

        persistState();

        startNextStep(StepImpl.State.STARTED);
    }

    /**
     * Reads mSteps at the current index, so callers must keep the index in range first. A null
     * from the manager leaves mCurrentStepImpl null, which retryStepIfNecessary can pick up later.
     * This method is not synchronized, unlike the start methods that call it.
     */
    public final void startNextStep(@Nullable StepImpl.State overrideState) {
        final StepRef stepRef = this.mSteps.get(this.mCurrentStep);
        LOGGER.info("startNextStep() " + stepRef);
        this.mCurrentStepImpl = TutorialManager.INSTANCE.loadStep(stepRef);
        if (mCurrentStepImpl == null) {
            LOGGER.error("startNextStep couldn't get stepImpl for: " + stepRef);
            return;
        }

        this.mCurrentStepImpl.start(overrideState);
    }

    /*
     * Restore state for the current step.
     */
    public void reloadStep(TutorialHandler handler) {
        // Same as startNextStep, except that the step is built through the given handler. The null
        // override lets the step keep a STARTED or RESTARTED state instead of being forced to a
        // new one.
        final StepRef stepRef = this.mSteps.get(this.mCurrentStep);
        LOGGER.info("startNextStep() " + stepRef);
        this.mCurrentStepImpl = TutorialManager.INSTANCE.loadStep(handler, stepRef);
        if (mCurrentStepImpl == null) {
            LOGGER.error("startNextStep couldn't get stepImpl for: " + stepRef);
            return;
        }

        this.mCurrentStepImpl.start(null);
    }

    public synchronized void startAtStep(AppAccount account, int startingStep) {

        if (mSteps == null || mSteps.isEmpty()) {
            LOGGER.error("start() - can't start an empty tutorial");
            return;
        }

        // Valid range is 0 to size-1; with three steps, 3 or -1 are logged and ignored without
        // changing any state.
        if (startingStep < 0 || startingStep > mSteps.size() - 1) {
            LOGGER.error("start() - invalid start step: " + startingStep);
            return;
        }

        this.mAccount = account;
        this.mState = StepImpl.State.STARTED;

        this.mCurrentStep = startingStep;

        this.mTimeStarted = System.currentTimeMillis();

        persistState();

        startNextStep(mState);
    }

    public boolean isStarted() {

        // True for COMPLETE, FAILURE and RESTARTED as well, not only for a tutorial in progress.
        return (mState != StepImpl.State.NOT_STARTED);
    }

    public boolean isComplete() {

        return (mState == StepImpl.State.COMPLETE || mState == StepImpl.State.FAILURE);
    }

    public void persistState() {
        String state = getStateJson();

        // Writes asynchronously through apply(); the key comes from the tutorial id, so each
        // tutorial keeps a separate saved state.
        Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit()
                .putString(mTutorialId.getPrefKey(), state).apply();
    }

    public void stepCompleted(int stepId) {

        final StepRef stepRef = getCurrentStep();

        // Late or duplicate broadcasts for an earlier step do not match the current ordinal, so
        // they are ignored and cannot advance the index twice.
        if (stepRef != null && stepRef.ordinal() == stepId) {
            LOGGER.info("stepCompleted id: " + stepId);
            mCurrentStep++;
            // With three steps, completing index 2 moves the index to 3, which equals the size, so
            // the tutorial finishes instead of starting a step.
            if (mCurrentStep < mSteps.size()) {
                startNextStep(StepImpl.State.STARTED);
                persistState();
            } else {
                tutorialComplete();
            }
        } else {
            LOGGER.info("stepCompleted, but not matching active step id: " + stepId);
        }
    }

    public void stepGoBack(int stepId) {

        final StepRef stepRef = getCurrentStep();

        if (stepRef != null && stepRef.ordinal() == stepId) {
            LOGGER.info("stepGoBack id: " + stepId);
            // Clamped, so going back from index 0 restarts step 0 itself with the RESTARTED state.
            mCurrentStep = Math.max(0, mCurrentStep - 1);
            // TODO - possibly add intermediate save states here
            // options are a) new state restarted b) remove the previous result from JSON array.
            startNextStep(StepImpl.State.RESTARTED);
            persistState();
        } else {
            LOGGER.info("stepGoBack, but not matching active step id: " + stepId);
        }
    }

    public void stepFailure(int stepId) {

        final StepRef stepRef = getCurrentStep();

        if (stepRef != null && stepRef.ordinal() == stepId) {
            // Only the overall state changes: the index stays, and the manager is not notified,
            // unlike in tutorialComplete and abort.
            mState = StepImpl.State.FAILURE;
            LOGGER.info("stepFailure id: " + stepId);
            persistState();
        } else {
            LOGGER.info("stepFailure, but not matching active step id: " + stepId);
        }
    }

    public synchronized StepRef getCurrentStep() {
        if (mCurrentStep < mSteps.size()) {
            return mSteps.get(mCurrentStep);
        } else {
            return null;
        }
    }

    /**
     * Resets the index but keeps mState. A STARTED tutorial is therefore saved as STARTED at index
     * 0, and shouldShow will still return false for it.
     */
    public void abort() {
        LOGGER.info("tutorial aborted: id=" + mTutorialId);
        mCurrentStep = 0;
        TutorialManager.INSTANCE.notifyComplete(this);
        persistState();
    }

    /**
     * The manager is told before the state is persisted, so the saved JSON reflects COMPLETE with
     * no index.
     */
    public void tutorialComplete() {
        LOGGER.info("tutorialComplete: id=" + mTutorialId);
        mCurrentStep = 0;
        mState = StepImpl.State.COMPLETE;
        TutorialManager.INSTANCE.notifyComplete(this);
        persistState();
    }

    public AppAccount getAccount() {

        return this.mAccount;
    }

    public StepImpl.State getState() {
        return mState;
    }

    public int getStepPosition(StepRef stepRef) {
        // Returns -1 when the step is not in this tutorial.
        return this.mSteps.indexOf(stepRef);
    }

    public TutorialManager.TutorialId getId() {
        return this.mTutorialId;
    }

    /**
     * Checks run in order: no other tutorial is active, this one has never started, then the
     * optional ShowCheck. A missing ShowCheck means show.
     */
    public final boolean shouldShow() {
        if (TutorialManager.INSTANCE.isInTutorial()) {
            return false;
        }

        if (mState != StepImpl.State.NOT_STARTED) {
            return false;
        }

        if (mShowCheck == null) {
            return true;
        }

        return mShowCheck.shouldShow();
    }

    /**
     * One step's runtime object: it holds its own state and text, and it reports its result by
     * broadcasting its StepRef ordinal, which Tutorial compares with its current step.
     */
    public abstract static class StepImpl {
        @Override
        public String toString() {
            return "Step - " + this.mTitle;
        }

        /**
         * Saved and restored by ordinal, so the order of these constants decides how existing
         * saved values are read.
         */
        public enum State {
            NOT_STARTED,
            STARTED, COMPLETE, FAILURE, RESTARTED;


            /**
             * Linear lookup that falls back to NOT_STARTED for out-of-range values such as 7 or
             * -1, so the constructor never fails on a bad ordinal.
             */
            public static State fromOrdinal(final int ordinal) {
                for (final State state : State.values()) {
                    if (ordinal == state.ordinal()) return state;
                }
                return NOT_STARTED;
            }
        }

        public StepRef mStepRef;
        public String mTitle;
        public String mMsg;
        public String mButton;
        public State mState = State.NOT_STARTED;

        public StepImpl(StepRef stepRef) {
            this(stepRef, null, null);
        }


        public StepImpl(StepRef stepRef, String title, String msg) {
            this.mStepRef = stepRef;
            this.mTitle = title;
            this.mMsg = msg;
        }


        public abstract void show();


        /*
         * Returns true if the user tried to exit
         */
        public boolean tryToExit() {
            return false;
        }

        public boolean isComplete() {
            // True for COMPLETE, FAILURE and RESTARTED alike.
            return (mState != StepImpl.State.NOT_STARTED && mState != State.STARTED);
        }

        /*
         * Tell the Step to get out of the way of the current gesture (i.e. make an area pass-through)
         */
        public void setMaskVisibility(boolean passThru) {
        }

        /**
         * Sets the state to NOT_STARTED before broadcasting, so the step is no longer treated as
         * complete.
         */
        public void markGoBack() {

            mState = State.NOT_STARTED;

            Intent intent = new Intent(Tutorial.ACTION_TUTORIAL_STEP_GO_BACK);
            intent.putExtra(Tutorial.EXTRA_TUTORIAL_STEP_ID, mStepRef.ordinal());
            ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
        }

        public void markComplete() {
            mState = State.COMPLETE;
            notifyComplete(Evernote.getEvernoteApplicationContext());
        }

        public void markFailure() {
            mState = State.FAILURE;

            Intent intent = new Intent(Tutorial.ACTION_TUTORIAL_STEP_FAILURE);
            intent.putExtra(Tutorial.EXTRA_TUTORIAL_STEP_ID, mStepRef.ordinal());
            ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
        }

        /**
         * Takes the context as a parameter; markComplete passes the application context.
         */
        public void notifyComplete(Context c) {
            Intent intent = new Intent(Tutorial.ACTION_TUTORIAL_STEP_COMPLETE);
            intent.putExtra(Tutorial.EXTRA_TUTORIAL_STEP_ID, mStepRef.ordinal());
            ContextKt.sendEvernoteBroadcast(c, intent);
        }

        /**
         * An explicit override always wins. With null, a step already STARTED or RESTARTED keeps
         * its state, and any other state, for example COMPLETE, becomes STARTED. show() runs in
         * every case.
         */
        public final void start(@Nullable State overrideState) {
            if (overrideState != null) {
                mState = overrideState;
            } else if (mState != State.STARTED && mState != State.RESTARTED) {
                mState = State.STARTED;
            }

            show();
        }

        public String getButtonText() {
            return mButton;
        }

        /**
         * By default the step button completes the step, which leads to the COMPLETE broadcast.
         */
        public void onButtonClicked() {
            markComplete();
        }

        public StepRef getStepRef() {
            return this.mStepRef;
        }

        public String getDescriptionMsg() {
            return mMsg;
        }

        public String getDescriptionTitle() {
            return mTitle;
        }

        public State getState() {
            return this.mState;
        }

    }

    /**
     * Identifies each possible step. Its ordinal is the step id in broadcasts, so inserting a
     * constant changes the ids of every constant after it.
     */
    public enum StepRef {

        SWITCH_ACCOUNTS_TIP(DrawerAbstractActivity.class, false),
        START_LOGIN_TUTORIAL(TutorialManager.class, false),
        SHOW_SKITTLES_TIP(NoteListFragment.class, false),
        SHOW_SKITTLES_TABLET_TIP(TabletMainActivity.class, false),
        SHOW_SKITTLES_TIP_LONG_PRESS(NoteListFragment.class, false),
        SHOW_SKITTLES_DIALOG(NoteListFragment.class, false),
        OPEN_SKITTLE(NoteListFragment.class, false),
        SHOW_NEW_TEXT_NOTE(NoteListFragment.class, false),
        SHOW_NEW_CAMERA_NOTE(NoteListFragment.class, false),
        OPEN_DRAWER(DrawerAbstractActivity.class, false),
        CREATE_LIST_FOR_TOMORROW(NewNoteFragment.class, true),
        CREATE_TODO_LIST(NewNoteFragment.class, true),
        WAIT_FOR_TODO_ENTER(NewNoteFragment.class, false),
        LAUNCH_MULTISHOT_AND_WAIT(NewNoteFragment.class, false),
        DOCUMENT_SAVED(HomeDrawerFragment.class, true),
        ACCESS_ANYWHERE(HomeDrawerFragment.class, true),
        USE_EVERNOTE(HomeDrawerFragment.class, true),
        CREATE_NOTEBOOKS(NotebookFragment.class, false),
        MSG_OB_TO_THREAD(DrawerAbstractActivity.class, false),
        MSG_OB_START_NEW_USER_CARDS(TutorialManager.class, false),
        LAUNCH_ONBOARDING_OVERVIEW(TutorialManager.class, false),
        LAUNCH_MAIN_SCREEN(TutorialManager.class, false),
        CLOSE_DRAWER(DrawerAbstractActivity.class, false),
        WELCOME_FLE_GREEN_OVERLAY(TutorialManager.class, false),
        CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),
        CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING(NewNoteFragment.class, false),
        CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX(NewNoteFragment.class, false),
        CHECKLIST_STEP_4_SUCCESS_DIALOG(HomeDrawerFragment.class, false),
        REMINDER_STEP_1_HIGHLIGHT_SKITTLE(NoteListFragment.class, false),
        SKITTLE_CLICK_PLUS(NoteListFragment.class, false),
        SKITTLE_CLICK_TEXT_NOTE(NoteListFragment.class, false),
        SKITTLE_CLICK_CAMERA(NoteListFragment.class, false),
        SKITTLE_CLICK_REMINDER(NoteListFragment.class, false),
        SKITTLE_CLICK_HANDWRITING(NoteListFragment.class, false),
        SKITTLE_SUCCESS(NoteListFragment.class, false);
        /**
         * The UI class expected to host and build this step.
         */
        private Class<? extends TutorialHandler> mHandlerClass;
        /**
         * Whether the step is meant to be shown with a mask; a handler can change that later
         * through setMaskVisibility.
         */
        private boolean mHasMask;

        StepRef(Class<? extends TutorialHandler> handler, boolean hasMask) {
            this.mHandlerClass = handler;
            this.mHasMask = hasMask;
        }

        public Class<? extends TutorialHandler> getHandlerClass() {
            return this.mHandlerClass;
        }

        public boolean hasMask() {
            return this.mHasMask;
        }

    }
}

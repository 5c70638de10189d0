/*
 * Keeps the catalogue of guided tutorials, tracks the one that is running, and sends each tutorial
 * step to a registered screen that can show it. Tutorials are built in loadTutorials as ordered
 * lists of step references and are started by id or by object. A receiver registered on the
 * application context turns step broadcasts into complete, failure or go-back calls on the running
 * tutorial. Screens join and leave through tutorialHandlerStarted and tutorialHandlerStopped, and
 * loadStep matches steps to them by class. The shared state is mCurrentTutorial, mCurrentHandlers
 * and mTutorials, and a global disable check gates loading and starting.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.engine.oem.OEMEngineStateHelper;
import com.evernote.messages.FLEFullscreenChooserActivity;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.ui.HomeActivity;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * The single constant makes INSTANCE the only manager. It also implements TutorialHandler, so it
 * acts as the fallback handler for steps that need no particular screen.
 */
public enum TutorialManager implements Tutorial.TutorialHandler {
    INSTANCE;

    /**
     * Both bundle keys hold enum ordinals, not names, so reordering either enum changes what a
     * saved bundle restores to.
     */
    public static final String SI_TUTORIAL_ID = "SI_TUTORIAL_ID";
    public static final String SI_TUTORIAL_STEP = "SI_TUTORIAL_STEP";

    public static final Logger LOGGER = Logger.getLogger(TutorialManager.class);
    /**
     * This is a compile-time false, so every warn call guarded by DEBUG below never runs.
     */
    public static final boolean DEBUG = false;

    /**
     * Ordinals of these constants are written into saved-instance bundles, so inserting or
     * reordering constants remaps old saved values. For example, CreateTodoList currently has
     * ordinal 6.
     */
    public enum TutorialId {
        SWITCH_ACCOUNTS_TUTORIAL("TUTORIAL_SWITCH_ACCOUNTS"),
        FIRST_LAUNCH_SKITTLE("TutorialFirstLaunchStateSkittle"),
        IntroduceSkittlesTablet("TUTORIAL_STATE_INTRO_SKITTLE_TABLET"),
        OpenSkittles("TutorialExistingSkittleState"),
        LongPressSkittles("TUTORIAL_STATE_LONG_PRESS_SKITTLE"),
        CreateNotebooks("TutorialCreateNotebooksState"),
        CreateTodoList("TutorialTodoListState"),
        CreateSnapshot("TutorialSnapshotState"),
        MessagingInvitedNewUser("TUTORIAL_STATE_MSG_OB_JUMP"),
        ShowNewTextNote("TUTORIAL_PHONE_NEW_TEXT_NOTE"),
        ShowNewCameraNote("TUTORIAL_PHONE_NEW_CAMERA_NOTE"),
        ChecklistFromNotification("TUTORIAL_CHECKLIST_FROM_NOTI"),
        ReminderFromNotification("TUTORIAL_REMINDER_FROM_NOTI"),
        ;

        public String mPrefKey;

        TutorialId(String prefKey) {
            mPrefKey = prefKey;
        }

        /**
         * restoreSavedInstanceIfNeeded treats a null result here as an invalid saved id and only
         * logs it.
         */
        public static TutorialId fromOrdinal(int ordinal) {
            return ArraysUtil.get(values(), ordinal);
        }

        public String getPrefKey() {
            return mPrefKey;
        }
    }

    // Map of static ID to tutorial interface implementation
    private Map<TutorialId, Tutorial> mTutorials;

    // Map of intents to pass when constructing a certain activity for a tutorial
    private Map<TutorialId, Intent> mTutorialIntentExtras = new HashMap<>();

    // The set of current handlers, there may be more than 1 handler waiting
    private List<Tutorial.TutorialHandler> mCurrentHandlers = new Stack<>();

    // The currently executing tutorial
    public Tutorial mCurrentTutorial;

    /**
     * Runs when INSTANCE is first touched. The receiver is registered before loadTutorials, and it
     * reads mCurrentTutorial only when a broadcast arrives.
     */
    TutorialManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evernote.help.TUTORIAL_STEP_COMPLETE");
        filter.addAction("com.evernote.help.TUTORIAL_STEP_GO_BACK");
        filter.addAction("com.evernote.help.TUTORIAL_STEP_FAILURE");
        Evernote.getEvernoteApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    LOGGER.error("Action is null");
                    return;
                }
                // Step broadcasts that arrive while no tutorial is running are dropped, not
                // queued.
                if (mCurrentTutorial == null) {
                    return;
                }

                // A broadcast without the step id extra reports step 0.
                int stepId = intent.getIntExtra("TUTORIAL_STEP_ID", 0);
                switch(action) {
                    case "com.evernote.help.TUTORIAL_STEP_COMPLETE":
                        mCurrentTutorial.stepCompleted(stepId);
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_FAILURE":
                        mCurrentTutorial.stepFailure(stepId);
                        break;
                    case "com.evernote.help.TUTORIAL_STEP_GO_BACK":
                        mCurrentTutorial.stepGoBack(stepId);
                        break;
                }
            }
        }, filter);
        // This runs while the enum is still being initialised, which is why isTutorialDisabled
        // guards every LOGGER use.
        loadTutorials();
    }

    /**
     * Prefers starting the screen from the first registered handler that is an Activity. Iteration
     * runs in registration order, oldest first. That branch ignores tutorialId and any stored
     * intent.
     */
    public void launchActivity(Class<? extends Activity> clazz, @Nullable TutorialManager.TutorialId tutorialId) {
        for (Tutorial.TutorialHandler handler : mCurrentHandlers) {
            if (handler instanceof Activity) {
                Activity activity = (Activity) handler;
                activity.startActivity(new Intent(activity, clazz));
                return;
            }
        }

        // With no Activity handler, the application context is used. Starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        final Context context = Evernote.getEvernoteApplicationContext();
        Intent intent = new Intent(context, clazz);
        if (tutorialId != null) {
            Intent receivedIntent = mTutorialIntentExtras.get(tutorialId);
            if (receivedIntent != null) {
                LOGGER.debug("launchActivity - passing an intent for call from tutorialId = " + tutorialId.name());
                // The stored intent replaces the one built for clazz entirely. It stays in the
                // map, so later launches for the same id reuse it.
                intent = receivedIntent;
            }
        }
        // setFlags overwrites any flags already on a stored intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Picks the first registered handler that is an instance of the step's handler class. A step
     * with a null handler class matches no handler. The fallback calls this manager's own
     * loadTutorialStep directly, so no handler's mask visibility is changed.
     */
    @SuppressWarnings("NullableProblems")
    public synchronized Tutorial.StepImpl loadStep(Tutorial.StepRef step) {
        for (Tutorial.TutorialHandler handler : mCurrentHandlers) {
            if (!(step.getHandlerClass() == null || !step.getHandlerClass().isInstance(handler))) {
                return loadStep(handler, step);
            }
        }
        return loadTutorialStep(step, null);
    }

    public void launchActivity(Class<? extends Activity> clazz) {
        launchActivity(clazz, null);
    }

    /**
     * Rebuilds the map, which re-evaluates the experiment group and the camera check, then forgets
     * the running tutorial. notifyComplete is not called, so handler masks keep their current
     * state.
     */
    public void reloadTutorials() {
        loadTutorials();
        mCurrentTutorial = null;
    }

    /**
     * Unlike startTutorialIfNeeded, this neither checks shouldShow nor checks that the id has an
     * entry. CreateSnapshot, for example, has none on devices without a camera.
     */
    public synchronized void startTutorial(AppAccount account, TutorialId tutorialId) {
        if (isTutorialDisabled()) {
            if (DEBUG) {LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting");}
            return;
        }
        startTutorial(account, mTutorials.get(tutorialId));
    }

    public synchronized void startTutorial(AppAccount account, Tutorial t) {
        if (isTutorialDisabled()) {
            if (DEBUG) {LOGGER.warn("startTutorial - isTutorialDisabled() returned true; aborting");}
            return;
        }
        LOGGER.info("startTutorial t: " + t);
        // mCurrentTutorial already refers to t while t.start runs. Any tutorial that was running
        // is replaced without being completed.
        mCurrentTutorial = t;
        t.start(account);
    }

    /**
     * Returns true only when a tutorial exists for the id and its shouldShow allows it, in which
     * case it has been started.
     */
    public synchronized boolean startTutorialIfNeeded(AppAccount account, TutorialId tutorialId) {
        if (isTutorialDisabled()) {
            if (DEBUG) {LOGGER.warn("startTutorialIfNeeded - isTutorialDisabled() returned true; aborting");}
            return false;
        }
        Tutorial t = getTutorial(tutorialId);
        if (t != null && t.shouldShow()) {
            startTutorial(account, t);
            return true;
        }
        return false;
    }

    /**
     * Unlike startTutorial, both startTutorialAtStep overloads skip the isTutorialDisabled check.
     */
    public synchronized void startTutorialAtStep(AppAccount account, Tutorial t, Tutorial.StepRef step) {
        mCurrentTutorial = t;
        t.startAtStep(account, step);
    }

    public synchronized void startTutorialAtStep(AppAccount account, Tutorial t, int step) {
        mCurrentTutorial = t;
        t.startAtStep(account, step);
    }

    public synchronized void startTutorialAtNextStep(AppAccount account, Tutorial t) {
        Tutorial.StepRef nextStep = t.getNextStepIfAny();
        if (nextStep != null) {
            // We have a step, start the tutorial at this step
            startTutorialAtStep(account, t, nextStep);
        } else {
            // With no remaining step, the tutorial is completed directly, and mCurrentTutorial is
            // not reassigned to t here.
            t.tutorialComplete();
        }
    }

    public synchronized void startTutorialWithIntentExtra(AppAccount account, TutorialId tutorialId, Intent intent) {
        if (intent != null && tutorialId != null) {
            LOGGER.debug("startTutorialWithIntentExtra - putting intent in map for tutorialId = " + tutorialId.name());
            // The intent is stored before startTutorial's disable check, so it is kept even when
            // the start is then aborted. launchActivity later uses it for this id.
            mTutorialIntentExtras.put(tutorialId, intent);
        }
        startTutorial(account, tutorialId);
    }

    public synchronized void tutorialHandlerStarted(Tutorial.TutorialHandler handler) {
        if (isTutorialDisabled()) {
            if (DEBUG) {LOGGER.warn("tutorialHandlerStarted - isTutorialDisabled() returned true; aborting");}
            return;
        }
        LOGGER.debug("tutorialHandlerStarted: " + handler);
        // List.add does not deduplicate, so registering the same handler twice adds it twice, and
        // a single stop removes only one entry. After registering, the running tutorial gets a
        // chance to retry a step that may have been waiting for this screen.
        mCurrentHandlers.add(handler);
        if (mCurrentTutorial != null) {
            mCurrentTutorial.retryStepIfNecessary();
        }
    }

    /**
     * There is no disable check here, so handlers are always removed and their mask is always
     * hidden, even when tutorials are off.
     */
    public synchronized void tutorialHandlerStopped(Tutorial.TutorialHandler handler) {
        LOGGER.debug("tutorialHandlerStopped: " + handler);
        mCurrentHandlers.remove(handler);
        handler.setMaskVisibility(false);
    }

    public synchronized Tutorial.StepImpl loadStep(Tutorial.TutorialHandler handler, Tutorial.StepRef stepRef) {
        return loadStep(handler, stepRef, null);
    }

    public synchronized Tutorial.StepImpl loadStep(Tutorial.TutorialHandler handler, Tutorial.StepRef stepRef, Bundle extras) {
        LOGGER.debug("loadStep: " + stepRef.name());
        Tutorial.StepImpl step = handler.loadTutorialStep(stepRef, extras);
        // The mask is changed only when the handler actually produced a step. Its visibility
        // follows the step's hasMask flag.
        if (step != null) {
            handler.setMaskVisibility(stepRef.hasMask());
        }
        return step;
    }

    /**
     * Covers the three steps that need no particular screen. Each shows its effect and marks
     * itself complete at once. Any other step returns null, meaning this manager cannot show it.
     */
    @Nullable
    @Override
    public Tutorial.StepImpl loadTutorialStep(Tutorial.StepRef step, Bundle extras) {
        switch (step) {
            case MSG_OB_START_NEW_USER_CARDS:
                return new Tutorial.StepImpl(step) {
                    @Override public void show() {
                        enableNewUserCards();
                        markComplete();
                    }
                };

            case LAUNCH_MAIN_SCREEN:
                return new Tutorial.StepImpl(step) {
                    @Override public void show() {
                        launchActivity(HomeActivity.class);
                        markComplete();
                    }
                };

            case WELCOME_FLE_GREEN_OVERLAY:
                return new Tutorial.StepImpl(step, null, null) {
                    @Override public void show() {
                        launchActivity(FLEFullscreenChooserActivity.class);
                        markComplete();
                    }
                };
        }
        return null;
    }

    /**
     * When disabled, installs an empty map and clears the running tutorial, so every lookup
     * returns null. Otherwise each tutorial is built into a local EnumMap and assigned only at the
     * end, so readers never see a half-filled map. The order of addStep calls is the order of the
     * steps.
     */
    public final void loadTutorials() {
        if (isTutorialDisabled()) {
            if (DEBUG) {LOGGER.warn("loadTutorials - isTutorialDisabled() returned true; aborting");}
            mTutorials = new HashMap<>();
            mCurrentTutorial = null;
            return;
        }

        Map<TutorialManager.TutorialId, Tutorial> tutorialMap = new EnumMap<>(TutorialManager.TutorialId.class);

        Tutorial fleTutorial = new Tutorial(TutorialId.FIRST_LAUNCH_SKITTLE);
        // The experiment group decides the first-launch flow: six steps from SKITTLE_CLICK_PLUS to
        // SKITTLE_SUCCESS, or only SKITTLE_CLICK_PLUS.
        if (SkittleExperimentGroups.Companion.isSkittleFleGroup()) {
            fleTutorial.addStep(Tutorial.StepRef.SKITTLE_CLICK_PLUS);
            fleTutorial.addStep(Tutorial.StepRef.SKITTLE_CLICK_TEXT_NOTE);
            fleTutorial.addStep(Tutorial.StepRef.SKITTLE_CLICK_CAMERA);
            fleTutorial.addStep(Tutorial.StepRef.SKITTLE_CLICK_REMINDER);
            fleTutorial.addStep(Tutorial.StepRef.SKITTLE_CLICK_HANDWRITING);
            fleTutorial.addStep(Tutorial.StepRef.SKITTLE_SUCCESS);
        } else {
            fleTutorial.addStep(Tutorial.StepRef.SKITTLE_CLICK_PLUS);
        }
        tutorialMap.put(TutorialId.FIRST_LAUNCH_SKITTLE, fleTutorial);

        Tutorial skittleTabletTutorial = new Tutorial(TutorialId.IntroduceSkittlesTablet);
        skittleTabletTutorial.addStep(Tutorial.StepRef.SHOW_SKITTLES_TABLET_TIP);
        tutorialMap.put(TutorialId.IntroduceSkittlesTablet, skittleTabletTutorial);

        Tutorial openSkittlesTutorial = new Tutorial(TutorialId.OpenSkittles);
        openSkittlesTutorial.addStep(Tutorial.StepRef.OPEN_SKITTLE);
        tutorialMap.put(TutorialId.OpenSkittles, openSkittlesTutorial);

        Tutorial createNotebooksTutorial = new Tutorial(TutorialId.CreateNotebooks);
        createNotebooksTutorial.addStep(Tutorial.StepRef.CREATE_NOTEBOOKS);
        tutorialMap.put(TutorialId.CreateNotebooks, createNotebooksTutorial);

        Tutorial todoListTutorial = new Tutorial(TutorialId.CreateTodoList);
        todoListTutorial.addStep(Tutorial.StepRef.CREATE_LIST_FOR_TOMORROW);
        todoListTutorial.addStep(Tutorial.StepRef.CREATE_TODO_LIST);
        todoListTutorial.addStep(Tutorial.StepRef.WAIT_FOR_TODO_ENTER);
        todoListTutorial.addStep(Tutorial.StepRef.ACCESS_ANYWHERE);
        tutorialMap.put(TutorialId.CreateTodoList, todoListTutorial);

        // Checked only at load time. On a device without a camera, CreateSnapshot gets no entry,
        // and getTutorial returns null for it.
        if (Global.features().hasCamera(Evernote.getEvernoteApplicationContext())) {
             Tutorial multishotTutorial = new Tutorial(TutorialId.CreateSnapshot);
             multishotTutorial.addStep(Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT);
             multishotTutorial.addStep(Tutorial.StepRef.DOCUMENT_SAVED);
             tutorialMap.put(TutorialId.CreateSnapshot, multishotTutorial);
         }

        Tutorial jumpNewUserTutorial = new Tutorial(TutorialId.MessagingInvitedNewUser);
        jumpNewUserTutorial.addStep(Tutorial.StepRef.MSG_OB_START_NEW_USER_CARDS);
        jumpNewUserTutorial.addStep(Tutorial.StepRef.MSG_OB_TO_THREAD);
        tutorialMap.put(TutorialId.MessagingInvitedNewUser, jumpNewUserTutorial);

        Tutorial newTextNoteTutorial = new Tutorial(TutorialId.ShowNewTextNote);
        // OPEN_SKITTLE is a shared first step. It is used by OpenSkittles, ShowNewTextNote and
        // ShowNewCameraNote.
        newTextNoteTutorial.addStep(Tutorial.StepRef.OPEN_SKITTLE);
        newTextNoteTutorial.addStep(Tutorial.StepRef.SHOW_NEW_TEXT_NOTE);
        tutorialMap.put(TutorialId.ShowNewTextNote, newTextNoteTutorial);

        Tutorial newCameraNoteTutorial = new Tutorial(TutorialId.ShowNewCameraNote);
        newCameraNoteTutorial.addStep(Tutorial.StepRef.OPEN_SKITTLE);
        newCameraNoteTutorial.addStep(Tutorial.StepRef.SHOW_NEW_CAMERA_NOTE);
        tutorialMap.put(TutorialId.ShowNewCameraNote, newCameraNoteTutorial);

        Tutorial checklistNotification = new Tutorial(TutorialId.ChecklistFromNotification);
        checklistNotification.addStep(Tutorial.StepRef.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE);
        checklistNotification.addStep(Tutorial.StepRef.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
        checklistNotification.addStep(Tutorial.StepRef.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
        checklistNotification.addStep(Tutorial.StepRef.CHECKLIST_STEP_4_SUCCESS_DIALOG);
        tutorialMap.put(TutorialId.ChecklistFromNotification, checklistNotification);

        Tutorial reminderNotification = new Tutorial(TutorialId.ReminderFromNotification);
        reminderNotification.addStep(Tutorial.StepRef.REMINDER_STEP_1_HIGHLIGHT_SKITTLE);
        tutorialMap.put(TutorialId.ReminderFromNotification, reminderNotification);

        Tutorial switchAccountsTennisTutorial = new Tutorial(TutorialId.SWITCH_ACCOUNTS_TUTORIAL);
        switchAccountsTennisTutorial.addStep(Tutorial.StepRef.SWITCH_ACCOUNTS_TIP);
        tutorialMap.put(TutorialId.SWITCH_ACCOUNTS_TUTORIAL, switchAccountsTennisTutorial);

        // LongPressSkittles never gets an entry, so getTutorial always returns null for it.
        mTutorials = tutorialMap;
    }

    /**
     * Persist tutorial properties.
     */
    public synchronized void saveTutorialState() {
        // Only the running tutorial persists its state. With none running, nothing is written.
        if (mCurrentTutorial != null) {
            mCurrentTutorial.persistState();
        }
    }

    /**
     * The argument is not consulted: whichever tutorial reports completion, the running one is
     * cleared and every registered handler's mask is hidden.
     */
    public synchronized void notifyComplete(Tutorial t) {
        mCurrentTutorial = null;
        for (Tutorial.TutorialHandler handler : mCurrentHandlers) {
            handler.setMaskVisibility(false);
        }
    }

    /**
     * The manager has no mask of its own, so there is nothing to toggle.
     */
    @Override public void setMaskVisibility(boolean visible) {
    }

    public synchronized Tutorial getCurrentTutorial() {
        return mCurrentTutorial;
    }

    public synchronized Tutorial.StepRef getCurrentTutorialStep() {
        return mCurrentTutorial == null ? null :  mCurrentTutorial.getCurrentStep();
    }

    public synchronized Tutorial.StepImpl getCurrentTutorialStepImpl() {
        return mCurrentTutorial == null ? null : mCurrentTutorial.getCurrentStepImpl();
    }

    public boolean isInTutorial() {
        // True only between start and completion. A tutorial that is assigned but not yet started,
        // or already complete, counts as not running.
        return mCurrentTutorial != null && mCurrentTutorial.isStarted() && !mCurrentTutorial.isComplete();
    }

    @Nullable
    public Tutorial getTutorial(TutorialId id) {
        // Goes through getTutorials, so the map is rebuilt lazily if it was ever null.
        return getTutorials().get(id);
    }

    public synchronized Map<TutorialId, Tutorial> getTutorials() {
        if (mTutorials == null) {
            loadTutorials();
        }

        return mTutorials;
    }

    public void enableNewUserCards() {
        MessageManager messageManager = MessageManager.getInstance();
        // Blocks the existing-user tutorial dialog and resets the notebook and web clipper cards
        // to NOT_SHOWN. The notebook card comes in a tablet or a phone variant. refreshCards comes
        // last so the cards are re-read only after every state is set.
        messageManager.setMessageState(Messages.Dialog.WC_TUTORIAL_EXISTING, Messages.State.BLOCKED);
        if (TabletUtil.isTablet()) {
            messageManager.setMessageState(Messages.Card.TUTORIAL_USE_NOTEBOOKS_TABLET, Messages.State.NOT_SHOWN);
        } else {
            messageManager.setMessageState(Messages.Card.TUTORIAL_USE_NOTEBOOKS, Messages.State.NOT_SHOWN);
        }
        messageManager.setMessageState(Messages.Card.TUTORIAL_WEB_CLIPPER, Messages.State.NOT_SHOWN);
        messageManager.refreshCards();
    }

    /**
     * Should be called when Activity/Fragment is re-created. Will reload tutorial step if it has state.
     */
    public void restoreSavedInstanceIfNeeded(AppAccount account, Tutorial.TutorialHandler handler, Bundle savedInstanceState) {
        // -1 marks an absent key, because ordinal 0 is a valid value for both enums.
        // savedInstanceState must be non-null. For example, a saved id of 4 maps to
        // LongPressSkittles, which has no tutorial, so the method returns without doing anything.
        int tutorialStepId = savedInstanceState.getInt(SI_TUTORIAL_STEP, -1);
        int tutorialId = savedInstanceState.getInt(SI_TUTORIAL_ID, -1);
        if (tutorialId != -1 && tutorialStepId != -1) { // we have saved state from the tutorial, lets restore
            TutorialId id = TutorialId.fromOrdinal(tutorialId);
            if (id != null) {
                Tutorial current = getTutorial(id);
                if (current == null) {
                    return;
                }
                // When a tutorial is running, the saved step is not used. The running tutorial's
                // current step is reloaded, but only if it is the same tutorial and its step
                // belongs to this handler's class.
                if (isInTutorial()) {
                    Tutorial currentTutorial = getCurrentTutorial();
                    if (!current.equals(currentTutorial)) {
                        return;  // a different tutorial is currently running
                    }
                    Tutorial.StepRef step = currentTutorial.getCurrentStep();
                    if (step == null || step.getHandlerClass() == null || !step.getHandlerClass().isInstance(handler)) {
                        // the current step doesn't belong to this handler
                        return;
                    }
                    // We are on the correct step of the correct tutorial, reload it for this handler
                    currentTutorial.reloadStep(handler);
                } else {
                    // There is a saved step, but we are not currently in a tutorial.
                    // Restart the tutorial at the saved step if it belongs to this handler.
                    Tutorial.StepRef savedStep = current.getStepRef(tutorialStepId);
                    // When no tutorial is running, the saved step ordinal is turned back into a
                    // step reference. The tutorial restarts there only if that step's handler
                    // class matches this handler.
                    if (savedStep != null && savedStep.getHandlerClass() != null && savedStep.getHandlerClass().isInstance(handler)) {
                        // our step is in the handler returned by the tutorial
                        startTutorialAtStep(account, current, current.getStepRef(tutorialStepId));
                    }
                }
            } else {
                LOGGER.warn("restoreSavedInstanceState() - invalid tutorial id=" + tutorialId);
            }
        }
    }

    public void saveInstanceIfNeeded(Tutorial.TutorialHandler handler, Bundle outState) {
        // Only the handler whose class owns the current step writes the keys. Other screens leave
        // the bundle untouched, so their restore sees -1 and does nothing.
        if (isInTutorial()) {
            Tutorial.StepRef currentTutorialStep = getCurrentTutorial().getCurrentStep();
            if (currentTutorialStep != null && currentTutorialStep.getHandlerClass() != null) {
                if (currentTutorialStep.getHandlerClass().isInstance(handler)) {
                    outState.putInt(SI_TUTORIAL_ID, getCurrentTutorial().getId().ordinal());
                    outState.putInt(SI_TUTORIAL_STEP, currentTutorialStep.ordinal());
                }
            }
        }
    }

    /**
     * Both conditions are re-read on every call, not cached. LOGGER can be null during
     * construction because Java initialises enum constants before the enum's other static fields.
     */
    public synchronized boolean isTutorialDisabled() {
        // LOGGER may still be null while INSTANCE is being constructed
        if (Global.features().isUserInternalBuild() && !Pref.Test.FIRST_LAUNCH_TUTORIAL_ENABLED.getValue()) {
            if (LOGGER != null) {LOGGER.debug("isTutorialDisabled - FIRST_LAUNCH_TUTORIAL_ENABLED test option is true; returning true");}
            return true;
        }
        // Tutorials are also disabled whenever OEM native onboarding is blocked.
        if (OEMEngineStateHelper.blockNativeOnboarding()) {
            if (LOGGER != null) {LOGGER.debug("isTutorialDisabled - blockNativeOnboarding() is true; returning true");}
            return true;
        }
        if (LOGGER != null) {LOGGER.debug("isTutorialDisabled - returning false");}
        return false;
    }

    public boolean shouldShowFirstLaunch() {
        if (isTutorialDisabled()) {
            if (DEBUG) {LOGGER.warn("shouldShowFirstLaunch - isTutorialDisabled() returned true; aborting");}
            return false;
        }
        long accountCreated = Global.accountManager().getAccount().info().getAccountCreatedDate();
        // Seven days is 604,800,000 ms. An account created 3 days ago differs by 259,200,000 ms
        // and passes on to the preference check. A creation date in the future gives a negative
        // difference and also passes.
        if (System.currentTimeMillis() - accountCreated > TimeUnit.DAYS.toMillis(7)) {      // not new user, such which was created during a week
            if (DEBUG) {LOGGER.warn("shouldShowFirstLaunch - is not new user, i.e. such which was created during a week; aborting");}
            return false;
        }
        // Returns true until SKITTLE_FLE_SHOWN is set.
        return !Pref.SKITTLE_FLE_SHOWN.getValue();
    }

    public boolean shouldShowFirstReminder(int numNotes) {
        if (isTutorialDisabled()) {
            if (DEBUG) {LOGGER.warn("shouldShowFirstReminder - isTutorialDisabled() returned true; aborting");}
            return false;
        }
        // The checks short-circuit, so the experiment is consulted only when the threshold
        // preference exists and is met. With a threshold of 3, numNotes 2 gives false and numNotes
        // 3 reaches FirstNoteReminderTest.showMessage.
        return Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.exists()
                && Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.getValue() <= numNotes
                && FirstNoteReminderTest.showMessage();
    }
}

package com.evernote.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.plurals.Plurr;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.MoveNotePreCheckAsyncTask;
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.SkittleFleHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.util.EmptyObserver;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.TextUtil;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {
    public static final boolean DEBUG = false;
    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);
    public boolean allNoteFromSameSpace;
    public boolean existSpaceNote;
    public ViewGroup mContainer;
    public ViewGroup mEmptyViewHolder;

    @Nullable
    public NotesHelper mEntityHelper;
    public boolean mHasPendingTutorialTargetPrompt;
    public boolean mIsLinked = false;

    @Inject
    public Plurr mPlurr;
    public ViewGroup mRootLayout;
    public ISkittles mSkittles;
    public MaterialTapTargetPrompt mTutorialTargetPrompt;
    public TutorialTargetPromptCallback mTutorialTargetPromptCallback;

    @Nullable
    public Runnable mMoveWhenEntityHelperIsReadyRunnable;
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();

    @Override
    public Tutorial.StepImpl loadTutorialStep(Tutorial.StepRef step, Bundle extras) {
        // No step is loaded without an attached activity and a logged-in user, or while tutorials
        // are disabled.
        if (this.mActivity != null) {
            if (Global.accountManager().isLoggedIn()) {
                if (TutorialManager.INSTANCE.isTutorialDisabled()) {
                    if (TutorialManager.DEBUG) {
                        LOGGER.warn("loadTutorialStep - isTutorialDisabled() returned true; aborting");
                    }
                    return null;
                }
                // Steps are built once and cached at the end of this method. Later calls return
                // the same instance until it is removed.
                Tutorial.StepImpl impl = this.mLoadedTutorialSteps.get(step);
                if (impl != null) {
                    return impl;
                }
                switch (step) {
                    case SKITTLE_CLICK_TEXT_NOTE:
                    case SKITTLE_CLICK_CAMERA:
                    case SKITTLE_CLICK_REMINDER:
                    case SKITTLE_CLICK_HANDWRITING:
                        impl = loadSkittleTutorialStep(step);
                        break;
                    case SHOW_NEW_TEXT_NOTE:
                        // -1 means no skittle view exists for the type. The step is then not
                        // created and not cached.
                        if (SkittlesController.getViewIdForNoteType(NoteType.TEXT) != -1) {
                            impl = new Tutorial.StepImpl(step) {
                                public void show() {
                                    // The delayed runnable rechecks mbIsExited, because the
                                    // fragment may exit during the delay.
                                    NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (!NoteListFragment.this.mbIsExited) {
                                                if (NoteListFragment.this.mSkittles != null) {
                                                    NoteListFragment.this.betterShowDialog(2119);
                                                    // The step completes only if the dialog was shown.
                                                    // Without skittles it stays incomplete.
                                                    markComplete();
                                                }
                                            }
                                        }
                                    }, 400);
                                }
                            };
                            break;
                        }
                        LOGGER.error("The skittle button for text note is not present");
                        return null;
                    case SHOW_NEW_CAMERA_NOTE:
                        if (SkittlesController.getViewIdForNoteType(NoteType.CAMERA) != -1) {
                            impl = new Tutorial.StepImpl(step) {
                                public void show() {
                                    NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (!NoteListFragment.this.mbIsExited) {
                                                if (NoteListFragment.this.mSkittles != null) {
                                                    NoteListFragment.this.betterShowDialog(2120);
                                                    markComplete();
                                                }
                                            }
                                        }
                                    }, 400);
                                }
                            };
                            break;
                        }
                        LOGGER.error("The skittle button for camera is not present");
                        return null;
                    case SHOW_SKITTLES_DIALOG:
                        impl = new Tutorial.StepImpl(step) {
                            public void show() {
                                if (NoteListFragment.this.mSkittles != null) {
                                    NoteListFragment.this.betterShowDialog(2111);
                                    markComplete();
                                }
                            }
                        };
                        break;
                    case OPEN_SKITTLE:
                        impl = new Tutorial.StepImpl(step) {
                            public void show() {
                                NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (!NoteListFragment.this.mbIsExited) {
                                            if (NoteListFragment.this.mSkittles != null) {
                                                // Flips the current open state. The step is marked
                                                // complete even when no skittle is available.
                                                NoteListFragment.this.mSkittles.toggleOpenState(!NoteListFragment.this.mSkittles.isOpen());
                                            } else {
                                                NoteListFragment.LOGGER.warn("loadTutorialStep couldn't get usable skittle");
                                            }
                                            markComplete();
                                        }
                                    }
                                }, 500);
                            }
                        };
                        break;
                    case CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE:
                        impl = loadHighlightSkittleTutorialStep(step, NoteType.TEXT, 2128);
                        break;
                    case REMINDER_STEP_1_HIGHLIGHT_SKITTLE:
                        impl = loadHighlightSkittleTutorialStep(step, NoteType.REMINDER, 2129);
                        break;
                    case SKITTLE_CLICK_PLUS:
                        impl = new Tutorial.StepImpl(step) {
                            public void show() {
                                // A restarted step uses a short fixed delay instead of the
                                // start-animation delay.
                                if (getState() == State.RESTARTED) {
                                    showInternal(150);
                                } else {
                                    showInternal(SkittleFleHelper.getStartAnimationDelay(true));
                                }
                            }

                            // A positive delay reschedules this call; zero shows the prompt right away.
                            public final void showInternal(long delayMillis) {
                                // While a delayed show is queued, mHasPendingTutorialTargetPrompt
                                // is true. The rescheduled call passes 0, which clears it.
                                if (delayMillis > 0) {
                                    NoteListFragment.this.mHasPendingTutorialTargetPrompt = true;
                                    NoteListFragment.this.mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            showInternal(0);
                                        }
                                    }, delayMillis);
                                    return;
                                }
                                NoteListFragment.this.mHasPendingTutorialTargetPrompt = false;

                                // The prompt is skipped if the fragment exited or skittles are
                                // gone. The pending flag is cleared either way.
                                if (NoteListFragment.this.mSkittles != null && !NoteListFragment.this.mbIsExited) {
                                    // Close the skittle before pointing the prompt at it.
                                    NoteListFragment.this.mSkittles.toggleOpenState(false);
                                    // One callback object serves as both target finder and hide
                                    // listener for the prompt.
                                    NoteListFragment.this.mTutorialTargetPromptCallback = new TutorialTargetPromptCallback(this);

                                    NoteListFragment.this.mTutorialTargetPrompt = new MaterialTapTargetPrompt.Builder(NoteListFragment.this.mActivity)
                                            .setTargetFinder(NoteListFragment.this.mTutorialTargetPromptCallback)
                                            .setBackgroundColourFromRes(com.obnevio.everconnection.R.color.new_evernote_green)
                                            .setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                                            .setSecondaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                                            .setPrimaryText(com.obnevio.everconnection.R.string.skittle_tutorial_prompt_title_c)
                                            .setSecondaryText(com.obnevio.everconnection.R.string.skittle_tutorial_prompt_message)
                                            .setCaptureTouchEventOnFocal(true)
                                            .setOnHidePromptListener(NoteListFragment.this.mTutorialTargetPromptCallback)
                                            .show();

                                    trackSkittleFleEvent(SkittleFleHelper.GaEvent.SKITTLE_INTRODUCTION_SHOWN, false);
                                }
                            }
                        };
                        break;
                    case SKITTLE_SUCCESS:
                        Tutorial.StepImpl stepImpl = new Tutorial.StepImpl(step) {
                            public void show() {
                                if (NoteListFragment.this.mSkittles != null) {
                                    NoteListFragment.this.mSkittles.toggleOpenState(false);
                                }
                                // Recorded as completed before the follow-up cards, trial screen
                                // and snackbar are shown.
                                Pref.SKITTLE_FLE_COMPLETED.setValue(Boolean.TRUE);

                                InspirationalCards.showIntroCards(NoteListFragment.this.getAccount());

                                if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                                    NoteListFragment.this.showFreeTrialInterstitial();
                                }

                                SnackbarUtils.showSnackbar(NoteListFragment.this.mContainer, com.obnevio.everconnection.R.string.skittle_tutorial_description_success, 0);

                                markComplete();
                                // Dropped from the cache so any later load builds a fresh step.
                                NoteListFragment.this.mLoadedTutorialSteps.remove(step);
                                trackSkittleFleEvent(SkittleFleHelper.GaEvent.COMPLETED, true);
                                // Event tracking is reset only after the COMPLETED event is sent.
                                NoteListFragment.this.resetSkittleFleEventTracked();

                                // The empty view comes back only when no cards are active.
                                if (NoteListFragment.this.mEmptyViewHolder != null && NoteListFragment.this.getActiveCardCount() <= 0) {
                                    AnimatorCompat.visibility(NoteListFragment.this.mEmptyViewHolder, 0);
                                }
                            }
                        };
                        impl = stepImpl;
                        break;
                }
                // Steps not handled by the switch leave impl null. That null is cached and
                // returned.
                this.mLoadedTutorialSteps.put(step, impl);
                return impl;
            }
        }
        return null;
    }

    public final void maybeShowFreeTrialInterstitial() {
        // At most once per install and only for new users. The pref is set only when the
        // experiment chooses to show the trial before the tutorial.
        if (!Pref.FREE_TRIAL_INTERSTITIAL_SHOWN.getValue().booleanValue() && Evernote.isNewUser()) {
            // Posted to the root layout's queue, so the check and the show run after the current
            // work on the UI thread.
            this.mRootLayout.post(new Runnable() {
                public void run() {
                    if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
                        Pref.FREE_TRIAL_INTERSTITIAL_SHOWN.setValue(Boolean.TRUE);
                        NoteListFragment.this.showFreeTrialInterstitial();
                    }
                }
            });
        }
    }

    // A non-positive date removes the reminder.
    public final void modifyReminderDate(final long date, final String noteGuid, final String notebookGuid) {
        // Both branches post to mHandler, so the reminder change runs after the current message.
        if (date > 0) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    Calendar calendar = Calendar.getInstance();
                    // Converts the epoch milliseconds into the Date that addReminder takes.
                    calendar.setTimeInMillis(date);
                    Date date = calendar.getTime();
                    NoteListFragment.this.addReminder(noteGuid, notebookGuid, false, date, false);
                }
            });
        } else {
            this.mHandler.post(new Runnable() {
                public void run() {
                    NoteListFragment.this.removeReminderDate(noteGuid, notebookGuid);
                }
            });
        }
    }

    public final void moveNotebookToNewWorkSpace(Intent data) {
        String workSpaceGuid = data.getStringExtra("EXTRA_WORK_SPACE_GUID");
        String stackName = data.getStringExtra("EXTRA_WORK_SPACE_NAME");
        NotebookQueryHelper.ItemInfo info = getNotebookItemInfo();
        Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_NOTEBOOK");
        Global.accountManager().putAccount(intent, getAccount());
        intent.putExtra("guid", info.mNotebookGuid);
        intent.putExtra("name", info.mNotebookName);
        // An empty workspace guid is sent as null. The snackbar below then reports a removal
        // instead of a move.
        intent.putExtra("workspace", TextUtil.isEmpty(workSpaceGuid) ? null : workSpaceGuid);
        intent.putExtra("stack", info.mStackName);
        intent.putExtra("is_linked", info.mIsLinked);
        intent.putExtra("is_business", info.mIsBusiness);
        // The save is queued to the service, and the snackbar is shown at once, not after the save
        // finishes.
        EvernoteService.enqueue(intent);

        String string ;
        if (TextUtil.isEmpty(workSpaceGuid)) {
            string = getString(com.obnevio.everconnection.R.string.notebook_removed_from, stackName);
        } else {
            string = getString(com.obnevio.everconnection.R.string.notebook_moved_to, stackName);
        }
        SnackbarUtils.showSnackbar(mRootLayout, string, 0);
    }

    public void moveNotesAfterPickingNotebook(Intent data) {
        String targetCoSpaceID = data.getStringExtra("EXTRA_CO_SPACE_ID");
        String targetNotebookID = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        data.getStringExtra("EXTRA_CO_SPACE_NAME");

        // Work on a snapshot of the selection, so later changes to mNoteMultiSelectMap while the
        // move or partition runs cannot change which notes are moved.
        final HashMap<Integer, String> noteMultiSelectMapCopy = new HashMap<>(mNoteMultiSelectMap);
        // The single-request co-space move applies only when every selected note is from the same
        // space and a target space id came back. Otherwise mixed selections are split below, and
        // plain selections go through the normal move.
        if (allNoteFromSameSpace && !TextUtils.isEmpty(targetCoSpaceID)/* from same space and target space is not null*/) {

            final HashMap<String, Boolean> moveResultMap = new HashMap<>();

            String[] moveNoteGuidArray = noteMultiSelectMapCopy.values().toArray(new String[0]);
            CoSpaceNoteRequest.Companion.getInstance().moveNoteAtSpace(
                    targetCoSpaceID,
                    moveNoteGuidArray,
                    targetNotebookID,
                    new IRetrofitCallback() {
                        @Override
                        public void success() {
                            // Success and failure both go to the same handler, with the flag
                            // telling them apart. The snapshot is passed, not the live selection.
                            constructMoveNoteGuidsState(noteMultiSelectMapCopy, moveResultMap, true);
                        }

                        @Override
                        public void failed(@NotNull ExceptionHandler.ResponseThrowable error) {
                            constructMoveNoteGuidsState(noteMultiSelectMapCopy, moveResultMap, false);
                        }
                    });
        } else if (existSpaceNote) {

            final HashMap<String, String> spaceNoteSelectMap = new HashMap<>();
            final HashMap<Integer, String> normalNoteSelectMap = new HashMap<>();

            // The partition fills both maps through onNext. The moves start only in onComplete, so
            // both maps are complete first.
            CoSpaceNoteHelperWrapper.INSTANCE.partitionSpaceAndNormalNoteGuid(noteMultiSelectMapCopy)
                    .subscribe(new EmptyObserver<Pair<Map<String, String>, Map<Integer, String>>>() {
                        @Override
                        public void onNext(Pair<Map<String, String>, Map<Integer, String>> pair) {
                            spaceNoteSelectMap.putAll(pair.getFirst());
                            normalNoteSelectMap.putAll(pair.getSecond());
                        }

                        @Override
                        public void onComplete() {
                            // Space notes are handed off before normal notes. Each call gets only
                            // its own part of the selection.
                            moveNotesOutSpace(data, spaceNoteSelectMap);
                            moveNotesNormally(data, normalNoteSelectMap);
                        }
                    });

        } else {
            moveNotesNormally(data, noteMultiSelectMapCopy);
        }
    }

    public final void moveNotesAsyncTask(final AppAccount srcAccount,
                                    final AppAccount dstAccount,
                                    final HashMap<Integer, String> noteMultiSelectMap,
                                    final boolean isSrcNotebookLinked,
                                    final String targetNotebookGuid,
                                    final String notebookName,
                                    final boolean isTargetLinked,
                                    final String fTargetContextName) {

        // Clear any deferred move so that a move queued in moveNotesNormally cannot start a second
        // time once this one runs.
        mMoveWhenEntityHelperIsReadyRunnable = null;

        final MoveNotesPreCheckAsyncTask task = new MoveNotesPreCheckAsyncTask(
                this, srcAccount, dstAccount, mEntityHelper, noteMultiSelectMap,
                isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, new IAsyncTaskResult() {
            @Override
            public void cancelled() {
                endMultiSelectNoteActionMode();
            }

            @Override
            public void result(Exception e, Object data) {
                // Moving needs a Result and an attached activity. Any other outcome ends
                // multi-select mode, so the list does not stay in selection mode.
                if (data instanceof MoveNotePreCheckAsyncTask.Result && mActivity != null) {
                    if (((MoveNotePreCheckAsyncTask.Result) data).needsToWarn) {

                        // The count comes from the map passed in for this move. For example, with
                        // 3 notes selected, "N" in each plural string is formatted as "3".
                        final int size = noteMultiSelectMap.size();
                        final ENAlertDialogBuilder dialog = new ENAlertDialogBuilder(mActivity);

                        dialog.setTitle(mPlurr.format(com.obnevio.everconnection.R.string.plural_move_notes_warn_title, "N", Integer.toString(size)));
                        dialog.setMessage(mPlurr.format(com.obnevio.everconnection.R.string.plural_move_notes_warn_message, "N", Integer.toString(size)));
                        dialog.setPositiveButton(mPlurr.format(com.obnevio.everconnection.R.string.plural_move_notes_warn_btn_ok, "N", Integer.toString(size)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming runs the same path the no-warning branch
                                        // takes below.
                                        movesNotesAfterPreCheckingMoveOperation(srcAccount, dstAccount, noteMultiSelectMap, isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
                                    }
                                });
                        dialog.setNegativeButton(mActivity.getString(com.obnevio.everconnection.R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling the warning also leaves multi-select mode.
                                        endMultiSelectNoteActionMode();
                                    }
                                });
                        dialog.create().show();
                    } else {
                        movesNotesAfterPreCheckingMoveOperation(srcAccount, dstAccount, noteMultiSelectMap, isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
                    }
                } else {
                    LOGGER.warn("moveNotesAfterPickingNotebook - result data is null or not an instance of MultiNoteTaskResult");
                    endMultiSelectNoteActionMode();
                }
            }
        });

        // Runs on the shared thread pool rather than the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public final void moveNotesNormally(final Intent data, final Map<Integer, String> noteMultiSelectMap) {
        if (data == null) {
            return;
        }

        // Captured now, so a later change to mIsLinked does not affect a move that is deferred.
        final boolean isSrcNotebookLinked = mIsLinked;
        final String targetNotebookGuid = data.getStringExtra("EXTRA_NB_GUID");
        final String notebookName = data.getStringExtra("EXTRA_NB_TITLE");
        final boolean isTargetLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
        final boolean targetIsBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);

        final AppAccount srcAccount = this.getAccount();
        final AppAccount dstAccount = Global.accountManager().getAccount(data);
        // With no account in the result intent, the target is the source account.
        final AppAccount fDstAccount = (dstAccount == null) ? srcAccount : dstAccount;
        final AppAccountInfo dstAccountInfo = fDstAccount.info();

        // A business target is labelled with the business name, otherwise with the account name.
        final String fTargetContextName = targetIsBusiness ? dstAccountInfo.getBusinessName() : dstAccountInfo.getName();

        // Copied again so the deferred runnable holds its own map.
        final HashMap<Integer, String> noteMultiSelectMapCopy = new HashMap<>(noteMultiSelectMap);

        // Without an entity helper the move waits in mMoveWhenEntityHelperIsReadyRunnable. Only
        // the latest request is kept, because each call overwrites the field.
        if (mEntityHelper != null) {
            moveNotesAsyncTask(srcAccount, fDstAccount, noteMultiSelectMapCopy, isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
        } else {
            // Run move notes as async task after the entity helper is got started.
            mMoveWhenEntityHelperIsReadyRunnable = new Runnable() {
                public void run() {
                    moveNotesAsyncTask(srcAccount, fDstAccount, noteMultiSelectMapCopy,
                            isSrcNotebookLinked, targetNotebookGuid, notebookName, isTargetLinked, fTargetContextName);
                }
            };
        }
    }
}

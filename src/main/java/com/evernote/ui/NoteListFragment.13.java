package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.util.Global;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.home.view.HomeHeaderSelectBarView;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class NoteListFragment extends EvernoteFragment
        implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder,
        Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider,
        ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public NoteListListener mNoteListListener = null;

    @Nullable
    public NotesHelper mEntityHelper;

    public boolean mbDirty = false;

    public String mSelectedGuid;
    public int mSelectedPosition = 0;

    public boolean mSelectedStateEnabled = false;

    public HomeHeaderSelectBarView mHomeHeaderSelectBarView;

    public boolean mIsUserInBusinessContext;

    public int mPendingRefreshCursorLevel = -1;
    /**
     * key: int (adapter's position), val: string (noteguid)
     */
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<Integer, String>();
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<Integer, String>();
    public boolean mRemindersActionMode;

    /**
     * 空间到个人笔记本
     *
     * @param intent 包含目标笔记本信息的intent
     * @param selectedNoteGuidMap 移动空间数据map
     */
    public final void moveNotesOutSpace(Intent intent, HashMap<String, String> selectedNoteGuidMap) {
        if (intent == null) {
            return;
        }
        String nbGuid = intent.getStringExtra("EXTRA_NB_GUID");
        // The caller's map is copied, so the completion count below is measured against the
        // selection as it was when the move began.
        HashMap mutableSelectedNoteGuidMap = new HashMap(selectedNoteGuidMap);
        final HashMap hashMap = new HashMap();
        LOGGER.debug("coop_space: start to move note from co_space to personal notebook. ");

        Iterator it = mutableSelectedNoteGuidMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            Logger logger = LOGGER;
            StringBuilder message = new StringBuilder();
            message.append("coop_space: start to move note from co_space to personal notebook. noteId : ");
            String key = (String) entry.getKey();
            message.append(key);
            logger.debug(message.toString());
            // The map value is passed first, and the key, which the callbacks treat as the note
            // guid, is passed last.
            CoSpaceNoteRequest.Companion.getInstance().moveOutNote(String.valueOf(entry.getValue()), nbGuid, String.valueOf(entry.getKey()), new IRetrofitCallback() {

                @Override
                public void failed(@NotNull ExceptionHandler.ResponseThrowable throwable) {
                    String guid = (String) entry.getKey();

                    Boolean status = false;
                    hashMap.put(guid, status);
                    LOGGER.debug("coop_space: start to move note from co_space to personal notebook failed. ");
                    // Each callback records its note's outcome, and the summary runs only once
                    // every request has answered. With 3 selected notes, the summary fires on the
                    // third answer, whatever the mix of success and failure. An empty selection
                    // sends no request and shows no summary.
                    if (hashMap.size() >= mutableSelectedNoteGuidMap.size()) {
                        executeMoveNoteRelatedSpaceShowSnackInfoTask(hashMap);
                    }

                    // One error toast is shown per failed note, separately from the summary.
                    SpaceErrorToastUtils.errorToast(throwable.getCode());
                }

                @Override
                public void success() {
                    String guid = (String) entry.getKey();
                    Boolean status = true;
                    hashMap.put(guid, status);
                    LOGGER.debug("coop_space: start to move note from co_space to personal notebook successful. ");
                    if (hashMap.size() >= mutableSelectedNoteGuidMap.size()) {
                        executeMoveNoteRelatedSpaceShowSnackInfoTask(hashMap);
                    }

                }
            });
        }
    }

    /**
     * 个人笔记本到空间
     *
     * @param intent 包含目标空间信息的intent
     */
    public final void moveNotesToSpace(Intent intent) {
        // The intent must be non-null here.
        final String coSpaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        final String coSpaceNotebookId = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        final String coSpaceTitle = intent.getStringExtra("EXTRA_CO_SPACE_NAME");
        // The selection map is snapshotted at call time. Its values are note guids, and its size
        // is the count every request must reach before the summary runs.
        final HashMap mutableSelectedNoteGuidMap = new HashMap(this.mNoteMultiSelectMap);
        LOGGER.debug("coop_space: start to move note from personal notebook to co_space. coSpaceId : " + coSpaceId);

        final HashMap guidState = new HashMap();
        Iterator iterator = mutableSelectedNoteGuidMap.values().iterator();

        while (iterator.hasNext()) {
            final String noteId = (String) iterator.next();
            // The move starts only after this note's space id lookup emits.
            Observable<String> spaceIdByNoteGuid = CoSpaceNoteHelperWrapper.INSTANCE.getSpaceIdByNoteGuid(noteId);
            Consumer consumer;
            consumer = new Consumer<String>() {
                @Override
                public void accept(String spaceId) throws Exception {
                    Logger logger = LOGGER;
                    StringBuilder message = new StringBuilder();
                    message.append("coop_space: start to move note from personal notebook to co_space. noteId : ");
                    message.append(noteId);
                    logger.debug(message.toString());
                    // The first argument is true when the note already belongs to the target
                    // space. TextUtils.equals also counts two nulls as equal.
                    CoSpaceNoteRequest.Companion.getInstance().moveNote(TextUtils.equals(spaceId, coSpaceId), coSpaceId, noteId, coSpaceNotebookId, new IRetrofitCallback() {
                        @Override
                        public void failed(@org.jetbrains.annotations.Nullable ExceptionHandler.ResponseThrowable throwable) {
                            String guid = noteId;
                            Boolean status = false;
                            guidState.put(guid, status);
                            LOGGER.debug("coop_space: move note from personal notebook to co_space failed. ");
                            if (guidState.size() >= mutableSelectedNoteGuidMap.size()) {
                                executeMoveNoteRelatedSpaceShowSnackInfoTask(guidState);
                            }

                            SpaceErrorToastUtils.errorToast(throwable.getCode());
                        }

                        @Override
                        public void success() {
                            String guid = noteId;
                            boolean status = true;
                            guidState.put(guid, status);
                            LOGGER.debug("coop_space: move note from personal notebook to co_space successful. ");
                            GATracker.trackEvent("SPACE", "move_note", "move_in_success");
                            // A toast and a tracking event are produced for every note moved, not
                            // once per batch.
                            ToastUtils.showToast(getString(com.obnevio.everconnection.R.string.co_space_move_notes_tip, coSpaceTitle));
                            if (guidState.size() >= mutableSelectedNoteGuidMap.size()) {
                                executeMoveNoteRelatedSpaceShowSnackInfoTask(guidState);
                            }

                        }
                    });
                }
            };

            spaceIdByNoteGuid.subscribe(consumer);
        }
    }

    public void moveReminder(String surroundingNoteGuid, String movedReminderGuid, final ReminderAsyncTask.Direction direction, final long movedReminderNewOrder, String referenceReminderGuid, final long referenceReminderOrder) {
        try {
            // Every path below hides the progress bar again: cancel, result, or the catch.
            setProgressBarVisibility(true);
            ReminderAsyncTask reminderMover = new ReminderAsyncTask(Evernote.getEvernoteApplicationContext(),
                    getAccount(), surroundingNoteGuid, movedReminderGuid,
                    new IAsyncTaskResult() {
                        @Override
                        public void cancelled() {
                            // Callbacks can arrive after the fragment has detached. In that case
                            // views are not touched, and the progress bar is left as it was.
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            setProgressBarVisibility(false);
                            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                        }

                        @Override
                        public void result(Exception exception, Object o) {
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            setProgressBarVisibility(false);
                            if (exception != null) {
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                                LOGGER.error("reminder: order could not be changed", exception);
                            } else {
                                LOGGER.debug("reminder order changed");
                            }
                        }
                    });
            reminderMover.changeReminderOrder(direction, true, true, movedReminderNewOrder, referenceReminderGuid, referenceReminderOrder);
        } catch (Exception exception) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("reminder could not be moved:", exception);
        }
    }

    public void movesNotesAfterPreCheckingMoveOperation(AppAccount origAccount, AppAccount
            destAccount, HashMap<Integer, String> selectedIgtemsKeyValueMap, boolean isSameNotebook, String
                                                                origNb, String destNb,
                                                        boolean decryptAfterMove, String decryptPasscode) {
        // Only the note guids are passed, in the map's iteration order, and the positions are
        // dropped.
        new MoveNotesAsyncTask(this, origAccount, destAccount, new ArrayList<>(selectedIgtemsKeyValueMap.values()), isSameNotebook, origNb,
                destNb, decryptAfterMove,
                decryptPasscode).executeMultiNoteTask();
    }

    public void notifyViewOptionsChanged() {
        mHandler.sendEmptyMessage(3);
    }

    public interface NoteListListener {
        public int noteListUpdated(NotesHelper helper, int pos, String guid);
    }

    public void noteListUpdated(final NotesHelper helper, final int pos, final String guid) {
        // Captured before the worker thread starts, so the UI callback uses the mode that applied
        // when this update began, even if the action mode ends in between.
        final boolean inNoteMultiSelectMode = isActionModeStarted() && !mRemindersActionMode;
        // Read once into a local, so a later change to mNoteListListener does not affect the call
        // already under way.
        final NoteListListener noteListListener = mNoteListListener;
        if (noteListListener != null) {
            // The listener runs on a worker thread. A result of -1 means there is no new position,
            // and any other result is applied back on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    final int newpos = noteListListener.noteListUpdated(helper, pos, guid);
                    if (newpos != -1) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inNoteMultiSelectMode) {
                                    // Moves the selection entry from the old position to the new
                                    // one, using the guid the helper now reports at newpos.
                                    mNoteMultiSelectMap.remove(pos);
                                    mNoteMultiSelectMap.put(newpos, helper.getGuid(newpos));
                                    refreshNoteMultiSelectState();
                                } else if (mSelectedReminderMap.size() > 0) {
                                    mSelectedReminderMap.remove(pos);
                                    mSelectedReminderMap.put(newpos, helper.getGuid(newpos));
                                } else {
                                    setSelectedPosition(newpos, mSelectedGuid);
                                }
                            }
                        });
                    }
                }
            }.start();
        }

        // Only a tracked selection is relocated, and a null guid skips this entirely.
        if ((mSelectedStateEnabled || mNoteMultiSelectMap.size() > 0) && guid != null) {
            int curpos = pos;
            // mEntityHelper is used here, so it must be non-null whenever a selection exists. When
            // the list is empty, the selection is cleared on the handler, and the return also
            // skips remindPaidUserAboutOfflineNb.
            if (mEntityHelper.getCount() < 1) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        LOGGER.debug("noteListUpdated" + " - mEntityHelper.getCount() is 0; calling finishActivity()");
                        mSelectedPosition = -1;
                        mSelectedGuid = null;
                        mNoteMultiSelectMap.clear();
                    }
                });
                return;
            } else {
                // A negative result means the guid is no longer in the list.
                curpos = findPositionForGuid(pos, guid);
                if (curpos < 0) {
                    if (inNoteMultiSelectMode) {
                        mNoteMultiSelectMap.remove(pos);
                        refreshNoteMultiSelectState();
                    } else {
                        // Clamps the old selection to the last row when the list has shrunk past
                        // it. For example, position 7 with 5 notes left gives 4, and position 2
                        // stays 2.
                        final int newPos = mSelectedPosition >= mEntityHelper.getCount() ? mEntityHelper.getCount() - 1 : mSelectedPosition;
                        mSelectedPosition = -1;
                        mSelectedGuid = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleNoteClick(newPos, null);
                                ensureSelectionVisibility();
                            }
                        });
                    }
                } else if (curpos != pos) {
                    if (inNoteMultiSelectMode) {
                        mNoteMultiSelectMap.remove(pos);
                        mNoteMultiSelectMap.put(curpos, guid);
                        refreshNoteMultiSelectState();
                    } else {
                        setSelectedPosition(curpos, guid);
                        ensureSelectionVisibility();
                    }
                }
            }
        }

        remindPaidUserAboutOfflineNb();
    }

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount newActiveAccount) {
        // For a logged-out account nothing is reloaded and the home header is not notified.
        if (!newActiveAccount.isLoggedIn()) {
            return;
        }
        initDisabledPromptForDefaultNotebook();

        final EvernoteFragmentActivity ca = (EvernoteFragmentActivity) mActivity;
        if (ca == null) {
            return;
        }

        LOGGER.debug("Context changed, reloading note list");
        Intent intent;
        // A switch between business and personal context starts from a blank intent. Otherwise the
        // stored intent or the activity's intent is reused.
        if (mIsUserInBusinessContext != newActiveAccount.isBusinessContext()) {
            // We have switched from biz to personal (or vice versa).
            // Start over with default filters etc.
            intent = new Intent();
        } else {
            // Otherwise keep the existing filters.
            intent = mIntent;
            if (intent == null) {
                intent = ca.getIntent();
            }
        }

        // The extra is written onto the reused intent itself, replacing any FILTER_BY it already
        // carried.
        intent.putExtra("FILTER_BY", 8);
        handleIntent(intent);
        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.onAccountChanged(newActiveAccount);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Taken before the intent is handled, so the refresh below uses the value from that
        // moment.
        final boolean contextSwitch = isContextSwitch();

        // Handle the stored intent if there is one, otherwise the activity's intent.
        if (mIntent != null) {
            handleIntentInternal(mIntent);
        } else {
            handleIntentInternal(mActivity.getIntent());
        }

        // A refresh is issued only if the helper is open, the list is not dirty, and the
        // fragment's account is still the active one.
        if (mEntityHelper != null && !mEntityHelper.isClosed()) {
            if (!mbDirty) {
                AppAccount currentAcc = Global.accountManager()
                        .getAccount();
                if (currentAcc.equals(getAccount())) {
                    refresh(mergeRefreshCursorLevel(mPendingRefreshCursorLevel, 2), 0L, compareWithPendingContextSwitchedState(contextSwitch));
                }
            }
        }

        // Runs on every creation, whether or not the refresh above happened.
        asyncCheckUpdatedGuids();
    }
}

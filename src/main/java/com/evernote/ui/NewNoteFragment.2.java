package com.evernote.ui;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.Tutorial;
import com.evernote.location.LocationUtil;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.NoteModificationManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ToastUtils;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    /**
     * Volatile so a fix stored by the location listener is visible to other threads that read it.
     */
    public volatile Location mCurrentLocation;

    /** number of times the lock was acquired for the current edit session */
    public int mNoteLockAcquireCount;

    public boolean mNoteLockDraftInitialized;

    /** last time when there was an interaction with the UI */
    public long mTimeLastUserEvent;


    /**
     * Volatile because the lock check runnable reads it to treat an ongoing recording as user
     * activity.
     */
    public volatile boolean mbVoiceRecording;

    /** user id of the current lock holder */
    public int mNotelockUserid;

    public boolean mNotelockTransientFlag;

    /**the current expiry time on the note lock, it is reset after every acquire */
    public long mNoteLockExpireTime;

    /** note lock timed out */
    public boolean mTimingOut;

    public String mNotebookGuid = null;

    public NotebookRestrictions mNotebookRestrictions = null;

    /** runnable that try to acquire */
    public final Runnable mNoteLockCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                LOGGER.debug("lock:runnable called :" + System.currentTimeMillis());

                // stops the acquire loop once the note is no longer lockable
                if (!mNoteLockState.mIsLockable) {
                    LOGGER.debug("lock:runnable note lockable check disabled");
                    return;
                }

                // an ongoing voice recording counts as user activity
                if (mbVoiceRecording) {
                    mTimeLastUserEvent = System.currentTimeMillis();
                }

                long current = System.currentTimeMillis();
                long diff = (current - mTimeLastUserEvent);
                // 149000 ms is 2 min 29 s without a user event. A voice recording resets the last
                // event on every run, so it never times out while recording.
                if (diff >= 149000L) {
                    LOGGER.debug("lock:inactivity timeout, closing editor lastEvent  = " + mTimeLastUserEvent + " current = " + current + " diff = " + diff);
                    mTimingOut = true;
                    handleNoteLockTimeout();
                } else {
                    LOGGER.debug("lock:runnable invoking lock status");
                    NoteLockManager lockManager = getAccount().getNoteLockManager();
                    lockManager.acquireLock(getGuid(), mIsLinked, mIsBusinessNote, mNoteLockStatusCallback);
                    LOGGER.debug("lock:runnable invoked lock status");
                }
            } catch (Throwable t) {
                LOGGER.error(t, t);
            } finally {
                // This runs after the timeout branch and after exceptions too. The lockable flag
                // is read again here, so a timeout that clears it ends the loop instead of
                // rescheduling.
                if (mNoteLockState.mIsLockable) {
                    LOGGER.debug("lock:runnable reset");
                    // re-add ourselves while the note is lockable
                    rescheduleNoteLockCheck(false);
                } else {
                    LOGGER.debug("lock:runnable NOT reset, stopping any remaining schedules");
                    stopNoteLockCheck();
                }
            }
        }

    };

    public final Runnable mReleaseNoteLockRunnable = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("Releasing lock");
            // The note is unmanaged before the release. The release passes no callback, so its
            // result never reaches the status callback.
            getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
            getAccount().getNoteLockManager().releaseLock(getGuid(), mIsLinked, mIsBusinessNote, null);
        }
    };

    /** callback for the lock status */
    public final NoteLockManager.INoteLockCallback mNoteLockStatusCallback = new NoteLockManager.INoteLockCallback() {

        @Override
        public void result(final NoteLockResult lockResult) {
            final NoteLockManager.Operation operation = lockResult.operation;
            final NoteLockManager.OperationResult operationResult = lockResult.operationResult;

			/* handles case when we have already stopped editing the note */
            if (!mNoteLockState.mIsLockable) {
                LOGGER.debug("lock:runnable note lockable check disabled");
                betterRemoveDialog(3379);
                return;
            }
            // An auth failure returns before any state update or UI work. The periodic check is
            // rescheduled by its own finally block regardless.
            if (operationResult == NoteLockManager.OperationResult.ERROR_EDAM_USER_AUTH) {
                LOGGER.error("lock: user auth has expired");
                return;
            }

            LOGGER.debug("lock:callback called " + operation + " result= " + operationResult
                    + " time = " + System.currentTimeMillis());
            NoteLockResult lockStatus = null;
            // The holder lookup runs on the callback's thread before posting to the handler, and
            // only while this client has not acquired the lock. Its result reaches the UI code
            // through whoHasTheLock and may be null if the lookup threw.
            if (operationResult ==  NoteLockManager.OperationResult.ERROR_ALREADY_LOCKED
                    && !lockHasBeenAcquired()) {
                // get the current lock status in order to show who has the lock
                try {
                    NoteLockManager lockManager = getAccount().getNoteLockManager();
                    lockStatus =  lockManager.getNotelockStatus(getGuid(), mIsLinked, mIsBusinessNote);
                } catch (Throwable e) {
                    LOGGER.error(e, e);
                }
            }


            // Lock state is updated before the UI work is posted, so the posted runnable always
            // runs after the update.
            updateNoteLockState(operation, operationResult, lockResult);

            final NoteLockResult whoHasTheLock = lockStatus;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try_lockUpdate:
                    try {
                        if (!isRteNote() ) {
                            LOGGER.debug("###### mNoteLockStatusCallback setViewers");
                            mViewPresenceLayout.setViewers(lockResult.viewers);
                        }
                        final Map<Integer, Viewer> viewers = lockResult.viewers;
                        if (viewers != null && !viewers.isEmpty()) {
                            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
                        }
                        // The switch uses the ordinal of the operation, so it depends on the
                        // declaration order of NoteLockManager.Operation. Reordering those
                        // constants silently routes results to the wrong branch.
                        switch (operation.ordinal()) {
                            case 2: {
                                // acquire
                                if (!isAttachedToActivity()) {
                                    // Once detached, the loop is stopped. A lock obtained anyway
                                    // is released at once, so it is not held with no editor open.
                                    disableNoteLockCheck();
                                    if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                        LOGGER.debug("lock: acquireLock succeeded but activity dead,"
                                                + " release the lock: count = " + mNoteLockAcquireCount);
                                        getAccount().getNoteLockManager().releaseLock(getGuid(),
                                                mIsLinked,
                                                mIsBusinessNote,
                                                mNoteLockStatusCallback);
                                        // A labeled break leaves the whole try block, so no dialog
                                        // is removed and no flag is reset. The release result
                                        // comes back through this same callback as a release
                                        // operation, and that branch stops the check again.
                                        break try_lockUpdate;
                                    } else {
                                        LOGGER.debug("lock: acquireLock failed but activity dead,"
                                                + String.valueOf(operationResult), lockResult.mThrowable);
                                        break try_lockUpdate;
                                    }
                                }

                                // A draft already initialized from the lock flow is treated as a
                                // restart, which suppresses opening the note again.
                                boolean wasRestarted = mNoteLockDraftInitialized;

                                boolean bInitialize = false;
                                boolean showFail = false;
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    LOGGER.debug("lock: acquireLock succeeded: count = "
                                            + mNoteLockAcquireCount
                                            + " comingFromSavedInstance = " + wasRestarted);
                                    // This expiry is compared against the clock in the failure
                                    // branch below, to decide whether retries may continue after
                                    // the lock was held.
                                    mNoteLockExpireTime = lockResult.mLockStatus.getLockRenewBy();

                                    // Only the first successful acquire of a session that is not a
                                    // restart syncs or opens the note. Later successes are
                                    // renewals: they refresh the expiry, reschedule and count.
                                    if (lockHasBeenAcquired() || wasRestarted) {
                                        // no op, the lock has been acquired already
                                        // or it is from a restart
                                    } else {
                                        GATracker.trackEvent("note", "note_lock", "note_locked", 0);
                                        /**
                                         * this is the first time that we successfully acquire the lock;
                                         */
                                        if (lockResult.hasUsnChanged()) {
                                            // The server copy is pulled in only when there are no
                                            // local unsaved changes. With local changes the code
                                            // falls through and opens the local version as it is.
                                            if (!lockResult.mLocalDirty) {
                                                mNoteLockAcquireCount++;
                                                LOGGER.debug("lock: acquireLock note is not dirty, can update");
                                                showOrUpdateLockProgressDialog(com.obnevio.everconnection.R.string.updating_note);
                                                NoteLockManager lockManager =
                                                        getAccount().getNoteLockManager();
                                                lockManager.updateLocalNote(getGuid(),
                                                        mIsLinked,
                                                        mNotebookGuid,
                                                        mNotebookRestrictions,
                                                        mIsBusinessNote,
                                                        mNoteLockStatusCallback);
                                                // Leaving here skips the reschedule and the second
                                                // count increment below, and keeps the progress
                                                // dialog up. The update result arrives as case 4,
                                                // which removes the dialog, loads the note and
                                                // restarts the check only if the user is still
                                                // editing.
                                                break try_lockUpdate;
                                            } else {
                                                LOGGER.error("lock: acquireLock note dirty, we cannot update");
                                            }
                                        } else {
                                            LOGGER.debug("lock: acquireLock usn is current");
                                        }
                                        bInitialize = true;
                                        LOGGER.debug("lock:launch note set");
                                    }


                                    LOGGER.debug("lock: acquireLock launched runnable");
                                    rescheduleNoteLockCheck(false);

                                    mNoteLockAcquireCount++;

                                } else if (operationResult == NoteLockManager.OperationResult.ERROR_ALREADY_LOCKED) {
                                    if (!lockHasBeenAcquired()) {
                                        LOGGER.debug("lock: user did not get the lock");
                                        // The holder id is taken only when the lookup succeeded
                                        // and the server reported a holder. Otherwise the previous
                                        // value is kept.
                                        if (whoHasTheLock != null && whoHasTheLock.mLockStatus.isSetLockHolderUserId()) {
                                            mNotelockUserid = whoHasTheLock.mLockStatus.getLockHolderUserId();
                                        }
                                        handleAlreadyLocked();
                                    }else {
                                        // Losing a lock that was held stops the loop and only
                                        // shows a toast. The editor stays as it is.
                                        LOGGER.error("lock: user lost the lock after acquiring it");
                                        disableNoteLockCheck();
                                        ToastUtils.showToast(com.obnevio.everconnection.R.string.note_lock_lost, Toast.LENGTH_LONG, Gravity.CENTER);
                                    }
                                } else if (operationResult ==
                                        NoteLockManager.OperationResult.ERROR_PERMISSION ||
                                        operationResult == NoteLockManager.OperationResult.ERROR_NOT_FOUND||
                                        operationResult == NoteLockManager.OperationResult.ERROR_EDAM) {
                                    // These errors are not retried. If the lock was never held,
                                    // the note is still opened, except on a restart, and the
                                    // failure toast is allowed.
                                    LOGGER.debug("lock:" + operation + ", acquireLock non recoverable error:" + operationResult);
                                    disableNoteLockCheck();
                                    if (!lockHasBeenAcquired()) {
                                        bInitialize = !wasRestarted;
                                        showFail = true;
                                        if (bInitialize) {
                                            LOGGER.debug("lock:launch note set");
                                        }
                                    }
                                } else {
                                    LOGGER.debug("lock:" + operation + ", acquireLock error:" + operationResult
                                            + " acquire count = " + mNoteLockAcquireCount);
                                    // if we haven't acquired a lock yet
                                    if (!lockHasBeenAcquired()) {
                                        // the lock did not recover or another failure so disable acquisition attempts
                                        disableNoteLockCheck();

                                        bInitialize = !wasRestarted; // will be false if it is a restart case
                                        if (bInitialize) {
                                            LOGGER.debug("lock:launch note set");
                                        }
                                        // show the failed message if the activity is resumed only.
                                        showFail = isResumed();

                                    } else {
                                        // we could not reacquire the lock
                                        long now = System.currentTimeMillis();
                                        LOGGER.debug("lock: current time =" + now + " expire time = " + mNoteLockExpireTime);
                                        // After the lock was held, a failed renewal is retried
                                        // until the last known expiry passes. From then on the
                                        // loop is disabled and no more acquires are scheduled.
                                        if (now >= mNoteLockExpireTime) {
                                            // lock expired, so stop trying to acquire
                                            LOGGER.debug("lock: expired disabling lock flow");
                                            disableNoteLockCheck();
                                        }else {
                                            LOGGER.debug("lock: still valid, continuing");
                                            // there will be another acquire
                                        }

                                    }
                                }

                                // Every acquire result that reaches this point removes the lock
                                // dialog, whatever the outcome.
                                betterRemoveDialog(3379);
                                // The note is opened from here only if loading has not completed
                                // yet. The transient flag is true exactly when this path calls
                                // initExistingNote.
                                if (bInitialize && !mbIsNoteLoaded) {
                                    mNotelockTransientFlag = true;
                                    initExistingNote();
                                } else {
                                    mNotelockTransientFlag = false;
                                }


                                if (showFail) {
                                    // The failure toast is suppressed for read-only members of a
                                    // co-space, meaning a non-empty coSpaceId with the MEMBER_READ
                                    // role.
                                    boolean coEdit = !TextUtils.isEmpty(coSpaceId) && getCoSpaceRole() == RoleEnum.MEMBER_READ.getRole();
                                    if(!coEdit) {
                                        ToastUtils.showToast(com.obnevio.everconnection.R.string.note_lock_failed, Toast.LENGTH_LONG, Gravity.CENTER);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // release
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    LOGGER.debug("lock: releaseLock succeeded: count = " + mNoteLockAcquireCount);
                                } else {
                                    LOGGER.debug("lock: releaseLock error: count = " + mNoteLockAcquireCount + " , " + operationResult);
                                }

                                // Any release result, success or error, ends the check loop.
                                disableNoteLockCheck();
                                break;
                            }
                            case 4: {
                                // update of the local note
                                if (!isAttachedToActivity()) {
                                    LOGGER.debug("lock:update note returned but activity dead");
                                    break try_lockUpdate;
                                }

                                betterRemoveDialog(3379);
                                hideProgressDialog();
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    GATracker.trackEvent("note", "note_lock", "note_updated", 0);
                                    initExistingNote();
                                } else {
                                    ToastUtils.showToast(com.obnevio.everconnection.R.string.update_failed, Toast.LENGTH_LONG);
                                }


                                // Renewal resumes only while the user is editing; otherwise the
                                // loop stays stopped after the update.
                                if (isUserEditing()) {
                                    LOGGER.debug("lock: acquireLock launched runnable");
                                    rescheduleNoteLockCheck(false);
                                }
                                break;
                            }
                            case 0 : {
                                // lock status
                                boolean previouslyLocked = isLockedByAnotherUser();

                                mNotelockUserid = 0;
                                if (operationResult == NoteLockManager.OperationResult.SUCCESS) {
                                    if (lockResult.mLockStatus.isSetLockHolderUserId()) {
                                        mNotelockUserid = lockResult.mLockStatus.getLockHolderUserId();
                                        if (!previouslyLocked) {
                                            handleReadOnlyNote();
                                        }
                                    } else {
                                        //there is no lock
                                        if (previouslyLocked) {
                                            handleReadOnlyNote();
                                        }
                                        if (lockResult.hasUsnChanged()) {
                                            LOGGER.debug("lock:" + operation + ", no user has lock, but usn is behind client = " + lockResult.mLocalUsn + " server =" + lockResult.mLockStatus.getNoteUpdateSequenceNumber());
                                            // if the user has dismissed the banner, then don't show it.
                                            if (!mNoteLockState.mUpdateLaterDismissed)
                                            {
                                                showNoteLockBannerIfEditing();
                                            } else {
                                                LOGGER.debug("user has dismissed refresh, continue ignoring updates");
                                            }
                                        } else {
                                            LOGGER.debug("lock:" + operation + ", no user has lock client is up to date");
                                        }
                                    }
                                    break;
                                } else  if (operationResult == NoteLockManager.OperationResult.ERROR_PERMISSION ||
                                        operationResult == NoteLockManager.OperationResult.ERROR_NOT_FOUND ||
                                        operationResult == NoteLockManager.OperationResult.ERROR_EDAM) {
                                    LOGGER.debug("lock:" + operation + ", error:" + operationResult + ", disabling lock check");
                                    disableNoteLockCheck();
                                } else {
                                    LOGGER.debug("lock:" + operation + ", error:" + operationResult);
                                }

                                // A success breaks out above, so only failed status checks reach
                                // this line, and each of them hides the banner.
                                hideNoteLockBanner();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        LOGGER.error(t, t);
                    }
                }
            });
        }
    };



    public boolean mAudioReceiverRegistered = false;

    public boolean mShowDialogAgain = false;

    public boolean mbIsSimpleRichText = false;

    /**
     * The modification callback is posted to the UI thread. The toolbar is refreshed only if the
     * fragment is still attached when that post runs.
     */
    public NoteModificationManager mModificationManager = new NoteModificationManager(new Runnable() {

        @Override
        public void run() {
            ((EvernoteFragmentActivity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        refreshToolbar();
                    }
                }
            });
        }
    });

    public boolean mbIntermediateChangesSaved = false;

    /** was the title bar changed */
    public boolean mbTitleChanged = false;

    /** yes if loadNote completed */
    public boolean mbIsNoteLoaded = false;

    /**
     * Each latch starts at one, so a single countDown releases all waiters for good. A latch
     * cannot be rearmed and has to be replaced for another wait.
     */
    public CountDownLatch mNoteLoadedCountDownLatch = new CountDownLatch(1);
    public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);

    public boolean mbHasIncomingChangesFromIntent = false;

    public boolean mFindingInNote = false;

    public int mPendingActionsCount = 0;

    public boolean mSaveAndExitWhenActionsDone = false;

    public final Object mPendingActionLock = new Object();

    public int mLastSIResult = 0;

    public Dialog mHelpDialog = null;

    /** Service level of the user */
    public ServiceLevel mServiceLevel = ServiceLevel.BASIC;

    public NoteAttachmentDialog.AttachmentType mPendingAttachmentType = null;

    /** worker handler */
    public Handler mWorkerHandler = new Handler(MyLooper.singleton());

    /** whether to generate an autotitle */
    public boolean mbGenerateAutoTitle = false;

    public AutoTitle mAutoTitle = null;

    public boolean mIsHighlightingAttachFileFlow = false;

    /** for geolocation support on new notes */
    public int mAddressRetryCounter = 0;

    public boolean mbNeedBetterLocation = true;


    public LocationManager mLocationManager = null;

    public boolean mAskedForLocationPermissions = false;

    /**whether we've asked for external storage while asking for camera permission */
    public boolean mAskedForExternalStorageForCamera = false;

    /** last attachment type */
    public NoteAttachmentDialog.AttachmentType mLastAttachmentType = NoteAttachmentDialog.AttachmentType.TAKE_PHOTO;

    public boolean mClickHomeIcon;

    public boolean mbIsLocListenerSet = false; 
    
    public LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Only a better fix replaces the current location. Listening stops once a fix reports
			// an accuracy of 75 meters or better; fixes without accuracy keep the listener active.
			if (LocationUtil.isBetterLocation(location, mCurrentLocation)) {
				mCurrentLocation = location;
                if (mCurrentLocation.hasAccuracy() && (mCurrentLocation.getAccuracy() <= 75.0F)) {
                    disableLocationReceiver();
                    mHandler.sendEmptyMessage(205);
                }
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};
}

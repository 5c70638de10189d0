/*
 * Takes each detected document quad and its auto-capture state, drives camera focus and hint
 * visibility, and triggers an automatic capture once the state is CAPTURE_READY and no focus
 * request is outstanding. onStart and setEnabled(true) both go through checkStart, which picks a
 * focus strategy only when the consumer is both enabled and started; onNewQuad then feeds every
 * enabled frame to that strategy. The overlay animation length comes from the average interval
 * between frames, measured by a TimeTracker. The inner focus strategies are non-static, so they
 * read the outer mEnabled, mFocusHandler and FOCUS_ATTEMPTS_LIMIT directly.
 */
package com.evernote.android.multishotcamera.analyze;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.FocusHandler;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.PageCamQuad;

public class AutoCaptureConsumer extends PageCamFrameCallback.QuadConsumer {

    /**
     * Both strategies count a request before comparing with this limit, so after the first request
     * only one more autofocus is sent before focus is locked regardless.
     */
    private static final int FOCUS_ATTEMPTS_LIMIT = 2;

    public final CameraHolder mCameraHolder;
    public final FocusHandler mFocusHandler;

    private final Callback mCallback;
    private final TimeTracker mAnimationTimeTracker;
    /**
     * Always false, so the check on it in onNewQuad always passes and capture depends only on the
     * callback's answer.
     */
    private final boolean mStopCapture = false;

    private FocusStrategy mFocusStrategy;
    private AutoCaptureFragment mAutoCaptureFragment;
    /**
     * Starts at SEARCHING, so the first frame in any other state shows the hint.
     */
    private AutoCaptureState mLastAutoCaptureState;
    /**
     * Counts every frame handled while enabled; nothing in this class resets it, so only the first
     * three such frames after construction are affected by the CAPTURE_READY downgrade.
     */
    private int mModeFrames;

    public boolean mEnabled;

    public AutoCaptureConsumer(@NonNull Callback callback) {
        mCallback = callback;
        mAnimationTimeTracker = new TimeTracker();
        mEnabled = false;
        mCameraHolder = CameraHolder.getInstance();
        mFocusHandler = mCameraHolder.getFocusHandler();
        mLastAutoCaptureState = AutoCaptureState.SEARCHING;
    }

    /**
     * Prefers continuous-picture focus, then plain auto focus, else a no-op strategy. Constructing
     * AutoFocusStrategy immediately sends an initial autofocus request from its constructor.
     */
    private void checkStart() {
        if (!mEnabled || !isStarted()) {
            return;
        }

        if (mCameraHolder.getCameraSettings() != null && mCameraHolder.getCameraSettings().isFocusModeSupported(CameraSettings.FocusMode.CONTINUOUS_PICTURE)) {
            mFocusStrategy = new ContinuousFocusStrategy();
            Logger.d("ac-focus: continuous focus controller");
        } else if (mCameraHolder.getCameraSettings() != null && mCameraHolder.getCameraSettings().isFocusModeSupported(CameraSettings.FocusMode.AUTO)) {
            mFocusStrategy = new AutoFocusStrategy();
            Logger.d("ac-focus: auto focus controller");
        } else {
            mFocusStrategy = new NoOpFocusStrategy();
            Logger.w("ac-focus: no operation focus controller");
        }
    }

    /**
     * The animation lasts as long as the average gap between frames, so the outline moves at about
     * the pace frames arrive. For example, frames 80 ms apart give an 80 ms animation. The 300 ms
     * fallback covers the first frame, when nothing has been measured yet, and clearing with null.
     */
    private void setQuad(PageCamQuad quad) {
        if (mAutoCaptureFragment != null) {
            long duration;
            if (mAnimationTimeTracker.getCount() > 0 && quad != null) {
                duration = mAnimationTimeTracker.getAverageMs();
            } else {
                duration = 300;
            }

            mAutoCaptureFragment.setQuad(quad, duration);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void onNewQuad(PageCamQuad quad, int confidenceLevel, AutoCaptureState autoCaptureState) {
        if (!mEnabled) {
            return;
        }

        // The copy, not the incoming quad, is what the strategy and the fragment receive.
        final PageCamQuad copy = quad.copy(quad.getConfLevel(), quad.getType(), quad.getTopLeftX(), quad.getTopLeftY(),
                quad.getTopRightX(), quad.getTopRightY(), quad.getBottomLeftX(), quad.getBottomLeftY(),
                quad.getBottomRightX(), quad.getBottomRightY());

        // The post-increment runs on every frame, because it is the left operand. Counts 0, 1 and
        // 2 pass the test, so a CAPTURE_READY result on any of the first three frames is treated
        // as QUAD_ACQUIRED. The fourth frame sees 3 and is left as it is.
        if (mModeFrames++ < 3 && autoCaptureState == AutoCaptureState.CAPTURE_READY) {
            Logger.d("Mode recently has changed %d, skipping result capture ready", mModeFrames);
            autoCaptureState = AutoCaptureState.QUAD_ACQUIRED;
        }

        // Stopping and restarting on each call measures the interval between consecutive frames
        // that feeds setQuad's animation duration.
        mAnimationTimeTracker.stopTrack();
        mAnimationTimeTracker.startTrack();

        // Taken before the update so the strategy sees the transition and not the new state twice.
        AutoCaptureState oldState = mLastAutoCaptureState;
        if (autoCaptureState != oldState) {
            Logger.d("State change, was %s, is %s, average time %dms", mLastAutoCaptureState, autoCaptureState, mAnimationTimeTracker.getAverageMs());

            // The hint appears when leaving SEARCHING and disappears when returning to it. Moves
            // between two non-searching states leave it unchanged.
            if (mLastAutoCaptureState == AutoCaptureState.SEARCHING) {
                mCallback.onHintVisibilityChanged(true);
            } else if (autoCaptureState == AutoCaptureState.SEARCHING) {
                mCallback.onHintVisibilityChanged(false);
            }

            mLastAutoCaptureState = autoCaptureState;
        }

        // This runs on every frame, not only on state changes, because each strategy compares old
        // and new state and confidence itself.
        mFocusStrategy.onNewQuad(oldState, autoCaptureState, copy.getConfLevel());
        boolean focusing = mFocusStrategy.isFocusing();

        if (focusing && autoCaptureState != AutoCaptureState.SEARCHING) {
            Logger.d("State %s, but focusing", autoCaptureState);
        }

        // Capture waits while a focus request is outstanding. A true result from the callback
        // disables the consumer, which also clears the overlay, so no further capture fires until
        // it is re-enabled. A false result keeps drawing the quad.
        if (!focusing && autoCaptureState == AutoCaptureState.CAPTURE_READY) {
            if (!mStopCapture && mCallback.onAutoCapture()) {
                Logger.d("AutoCapture success");
                setEnabled(false);
            } else {
                Logger.d("AutoCapture success, but event wasn't handled");
                setQuad(copy);
            }
        } else {
            setQuad(copy);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        checkStart();
    }

    public void setAutoCaptureFragment(AutoCaptureFragment autoCaptureFragment) {
        mAutoCaptureFragment = autoCaptureFragment;
    }

    /**
     * A repeated value is ignored. Enabling picks a strategy (only if already started). Disabling
     * cancels the open timing interval and removes the quad from the fragment.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (mEnabled == enabled) {
            return;
        }

        Logger.d("Enabled %b", enabled);
        mEnabled = enabled;
        if (enabled) {
            checkStart();
        } else {
            mAnimationTimeTracker.cancelTrack();
            setQuad(null);
        }
    }

    /**
     * Each strategy is also the focus callback it passes to the focus handler. mFocusing is set by
     * the subclasses while their autofocus request is pending, and onNewQuad reads it through
     * isFocusing to hold back capture.
     */
    public abstract class FocusStrategy implements CameraHolder.FocusCallback {

        public boolean mFocusing;

        /**
         * The outer mEnabled gate lets no focus work start after the consumer is disabled, even
         * from a strategy that is still referenced.
         */
        public final void onNewQuad(AutoCaptureState oldAutoCaptureState, AutoCaptureState autoCaptureState, int confLeve) {
            if (!mEnabled) {
                Logger.d("ac-focus: lockFocus, but consumer is disabled");
                return;
            }

            onNewQuadImpl(oldAutoCaptureState, autoCaptureState, confLeve);
        }

        public abstract void onNewQuadImpl(AutoCaptureState oldAutoCaptureState, AutoCaptureState autoCaptureState, int confLeve);

        public final boolean isFocusing() {
            return mFocusing;
        }
    }

    /**
     * Locks focus when a quad is first acquired after searching, and unlocks it when detection
     * falls back to searching.
     */
    public class ContinuousFocusStrategy extends FocusStrategy {

        private int mAutoFocusLockAttempts;

        /**
         * If already focused, focus locks at once. Otherwise one center autofocus is sent, and its
         * callback re-enters here. Trace: attempts 0→1 sends the request; the callback makes it
         * 1→2, and 2 is not below the limit, so focus locks anyway and the counter resets.
         * mFocusing is cleared first so it is true only while a request is pending.
         */
        public void lockFocus() {
            boolean focused = mFocusHandler.getState().isFocused();

            mAutoFocusLockAttempts++;
            mFocusing = false;

            if (focused) {
                mFocusHandler.lockFocus();
                mAutoFocusLockAttempts = 0;
                Logger.d("ac-focus: lockFocus, is focused");
            } else if (mAutoFocusLockAttempts < FOCUS_ATTEMPTS_LIMIT) {
                mFocusing = true;
                mFocusHandler.autoFocus().atCenter().withCallback(this).send();
                Logger.d("ac-focus: lockFocus, trying auto focus, attempt %d", mAutoFocusLockAttempts);
            } else {
                mFocusHandler.lockFocus();
                Logger.d("ac-focus: lockFocus, not focused, attempt %d, locking focus nonetheless", mAutoFocusLockAttempts);
                mAutoFocusLockAttempts = 0;
            }
        }

        public void unlockFocus() {
            // Unlocking is only sent when the handler reports a lock, so repeated returns to
            // searching do nothing extra.
            boolean locked = mFocusHandler.getState().isLocked();
            Logger.d("ac-focus: unlockFocus, locked %b", locked);
            if (locked) {
                mFocusHandler.unlockFocus();
            }
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
            Logger.d("ac-focus: lockFocus callback success %b, canceled %b", success, cancelled);
            lockFocus();
        }

        @Override
        public void onNewQuadImpl(AutoCaptureState oldAutoCaptureState, AutoCaptureState autoCaptureState, int confLeve) {
            if (autoCaptureState == AutoCaptureState.QUAD_ACQUIRED && oldAutoCaptureState == AutoCaptureState.SEARCHING) {
                lockFocus();
            } else if (autoCaptureState == AutoCaptureState.SEARCHING && oldAutoCaptureState != AutoCaptureState.SEARCHING) {
                unlockFocus();
            }
        }
    }

    /**
     * Runs explicit autofocus requests: one initial request at construction, one when a quad is
     * first acquired, and periodic ones while searching with rising confidence. A successful
     * request locks focus for a limited window.
     */
    public class AutoFocusStrategy extends FocusStrategy {

        private boolean mInitialFocus;
        private boolean mPendingUnlock;
        private long mLastFocusDuringSearchTime;
        private long mFocusLockedTime;
        private int mOldConfidence;
        private int mAutoFocusAttempts;

        public AutoFocusStrategy() {
            // The initial request neither counts as an attempt nor locks focus on completion. A
            // lock time of -1 means no lock is recorded.
            mInitialFocus = true;
            mFocusLockedTime = -1;
            autoFocus(true);
        }

        private void autoFocus(boolean initial) {
            if (!mInitialFocus) {
                mAutoFocusAttempts++;
                mPendingUnlock = false;
            }

            // A real request arriving while the initial one is still pending only clears the flag.
            // The pending callback is then handled as a normal result: success locks, failure
            // retries.
            if (!initial && mInitialFocus && mFocusing) {
                mInitialFocus = false;
                Logger.d("ac-focus: disabled initial focus flag, auto-capture was fast and initial focus didn't finish, yet");
                return;
            }

            if (mFocusing) {
                Logger.d("ac-focus: still focusing, skip request");
            } else if (mAutoFocusAttempts < FOCUS_ATTEMPTS_LIMIT) {
                mFocusing = true;
                mFocusHandler.autoFocus().atCenter().withCallback(this).send();
                Logger.d("ac-focus: start auto focus, attempt %d", mAutoFocusAttempts);
            } else {
                // After the limit, the current focused state is taken as final and locked.
                Logger.d("ac-focus: start auto focus, too many attempts %d, locking focus in current state", mAutoFocusAttempts);
                lockFocus(mFocusHandler.getState().isFocused());
            }
        }

        /**
         * True for 3000 ms after a lock. Locked at t=10,000 ms, it returns true while the clock is
         * below 13,000.
         */
        private boolean isFocusLocked() {
            return mFocusLockedTime > 0 && System.currentTimeMillis() - 3000L < mFocusLockedTime;
        }

        /**
         * Resetting attempts here means the next search-to-acquired cycle starts a fresh attempt
         * budget.
         */
        private void lockFocus(boolean callbackSuccess) {
            mFocusHandler.lockFocus();
            mFocusLockedTime = System.currentTimeMillis();
            mAutoFocusAttempts = 0;
            Logger.d("ac-focus: lockFocus, focused %b, timestamp %d", callbackSuccess, mFocusLockedTime);
        }

        private void unlockFocus() {
            boolean locked = mFocusHandler.getState().isLocked();
            mFocusLockedTime = -1;
            mAutoFocusAttempts = 0;
            Logger.d("ac-focus: unlockFocus, locked %b", locked);
            if (locked) {
                mFocusHandler.unlockFocus();
            }
        }

        @Override
        public void onFocus(boolean success, boolean cancelled) {
            Logger.d("ac-focus: auto focus callback success %b, canceled %b, initial %b, pending unlock %b", success, cancelled, mInitialFocus, mPendingUnlock);
            mFocusing = false;

            // The initial request's result is dropped. When an unlock is pending, the result is
            // also dropped: focus is not locked and attempts restart from zero.
            if (mInitialFocus) {
                mInitialFocus = false;
            } else if (!mPendingUnlock) {
                if (success) {
                    lockFocus(true);
                } else {
                    autoFocus(false);
                }
            } else {
                mAutoFocusAttempts = 0;
            }
        }

        @Override
        public void onNewQuadImpl(AutoCaptureState oldAutoCaptureState, AutoCaptureState autoCaptureState, int confidenceLevel) {
            // While searching, autofocus fires when confidence is at least 10 and higher than on
            // the last frame, at most once every 3000 ms and not within 3000 ms of a lock.
            // Example: confidence 8→12 at t=5,000 with the last search focus at t=1,000 fires a
            // request.
            if (autoCaptureState == AutoCaptureState.SEARCHING &&
                    confidenceLevel >= 10 &&
                    confidenceLevel > mOldConfidence) {
                long currentTimeMS = System.currentTimeMillis();
                mPendingUnlock = false;
                if (!mFocusing && currentTimeMS - 3000L > mLastFocusDuringSearchTime && !isFocusLocked()) {
                    Logger.d("ac-focus: trigger auto focus, searching but confident enough");
                    mLastFocusDuringSearchTime = currentTimeMS;
                    autoFocus(false);
                }
            } else if (autoCaptureState == AutoCaptureState.QUAD_ACQUIRED && oldAutoCaptureState == AutoCaptureState.SEARCHING) {
                if (!mFocusing) {
                    Logger.d("ac-focus: trigger auto focus, quad acquired");
                    autoFocus(false);
                }
            } else if (autoCaptureState == AutoCaptureState.SEARCHING &&
                    mOldConfidence >= 1 &&
                    confidenceLevel < 1) {
                // Confidence fell from 1 or more to below 1 while searching. If a request is
                // pending, the flag makes its callback skip locking. Otherwise focus is unlocked,
                // but only if a lock time is recorded.
                boolean delayUnlock = mFocusing;
                // cancel all pending events and unlock if necessary
                if (delayUnlock) {
                    mPendingUnlock = true;
                } else if (mFocusLockedTime > 0) {
                    unlockFocus();
                }
            }

            // Stored for the next frame's rising and falling comparisons.
            mOldConfidence = confidenceLevel;
        }
    }

    /**
     * mFocusing stays false, so capture never waits on focus with this strategy.
     */
    public class NoOpFocusStrategy extends FocusStrategy {

        @Override
        public void onFocus(boolean success, boolean cancelled) {}

        @Override
        public void onNewQuadImpl(AutoCaptureState oldAutoCaptureState, AutoCaptureState autoCaptureState, int confidenceLevel) {}
    }

    /**
     * onAutoCapture returns whether the capture was taken; true disables the consumer.
     */
    public interface Callback {
        void onHintVisibilityChanged(boolean visible);
        boolean onAutoCapture();
    }
}

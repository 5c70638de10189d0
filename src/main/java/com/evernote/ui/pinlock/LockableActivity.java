/*
 * Base activity that wires a PinLockHandler into the lifecycle when isPinLockable() returns true,
 * gives that handler first claim on activity results, tracks whether the activity is started, and
 * turns failures to start another activity into a toast.
 */
package com.evernote.ui.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.BetterActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class LockableActivity extends BetterActivity {
    public static final Logger LOGGER =
            Logger.getLogger(LockableActivity.class);

    /**
     * Set true in onStart before super.onStart, and false in onStop only after super.onStop
     * returns.
     */
    public boolean mActivityIsStarted = false;
    private PinLockHandler mPinLockHandler = new PinLockHandler();

    public boolean isActivityStarted() {
        return mActivityIsStarted;
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
        LOGGER.debug("onActivityResult()");
        // When the pin-lock handler consumes the result by returning true, super never sees it.
        if(null != mPinLockHandler && mPinLockHandler.onActivityResult(pRequestCode, pResultCode, pIntent)) {
            return;
        }
        super.onActivityResult(pRequestCode, pResultCode, pIntent);
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        if (isPinLockable()) {
            mPinLockHandler.onCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isPinLockable()) {
            mPinLockHandler.onDestroy(this);
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before super.onPause runs.
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object();
    }

    @Override
    public void onStart() {
        LOGGER.debug("onStart()");

        // The handler runs before super.onStart; activities that opt out of the lock go through
        // PinLockHelper instead.
        if (isPinLockable()) {
            mPinLockHandler.onStart(this);
        } else {
            PinLockHelper.wipeGracePeriodIfExists();
        }
        mActivityIsStarted = true;

        super.onStart();
    }

    @Override
    public void onStop() {

        if (isPinLockable()) {
            mPinLockHandler.onStop(this);
        }

        super.onStop();
        mActivityIsStarted = false;

        // Runs after every stop, whether or not the activity is pin lockable.
        PinLockHelper.refreshTimeAppLastActive(this);
    }

    @Override
    public void startActivity(Intent pIntent) {
        try {
            // Any exception from starting the activity becomes a long toast, and the caller
            // receives no exception; the Unsafely variants below let it propagate.
            super.startActivity(pIntent);
        } catch (Exception ex) {
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void startActivityForResult(Intent pIntent, int pRequestCode) {
        try {
            super.startActivityForResult(pIntent, pRequestCode);
        } catch (Exception ex) {
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
        }
    }

    /**
     * Starts the activity without catching exceptions thrown while starting it.
     *
     * @param pIntent      The intent to start.
     * @param pRequestCode If >= 0, this code will be returned in onActivityResult()
     *                     when the activity exits.
     */
    public void startActivityForResultUnsafely(Intent pIntent, int pRequestCode) {
        super.startActivityForResult(pIntent, pRequestCode);
    }

    /**
     * Starts the activity without catching exceptions thrown while starting it.
     *
     * @param pIntent The intent to start.
     */
    public void startActivityUnsafely(Intent pIntent) {
        super.startActivity(pIntent);
    }

    /**
     * Subclasses return false to skip the pin-lock handler entirely.
     */
    public boolean isPinLockable() {
        return true;
    }
}

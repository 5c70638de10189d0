/*
 * Gives the camera one automatic recovery. enable arms the holder's listener with a count, and
 * onCameraException spends that count on exceptions whose reason can leave a bad state by asking
 * the holder to recover. A started preview sets the count to 0. While armed, other exceptions are
 * passed by hand to every other registered listener as a camera event.
 */
package com.evernote.android.camera.util;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.camera.CameraEvent;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * While armed by {@link #enable()}, {@link CameraHolder} hands camera exceptions to this listener instead of the
 * others: an exception that can leave the camera in a bad state triggers one recovery (release and reopen).
 * A started preview disarms it again.
 */
public class TryToRecoverListener extends CameraLifecycleListener.CameraLifecycleAdapter {

    /** Recoveries allowed after {@link #enable()}. */
    private static final int MAX_RECOVER_COUNT = 1;

    /**
     * Arms the listener of the camera holder, and registers one first if there is none.
     */
    public static synchronized void enable() {
        // The method is synchronized on the class, so two concurrent calls cannot both find no
        // listener and register two.
        CameraHolder holder = CameraHolder.getInstance();
        TryToRecoverListener listener = holder.getRecoverListener();
        if (listener == null) {
            listener = new TryToRecoverListener();
            holder.addLifecycleListener(listener);
        }
        // This re-arms an existing listener too, so each call allows MAX_RECOVER_COUNT further
        // recoveries.
        listener.mRecoverCount = MAX_RECOVER_COUNT;
    }

    private volatile int mRecoverCount;

    /**
     * @return how many recoveries are left; while positive, camera exceptions only reach this listener
     */
    public int getRecoverCount() {
        return mRecoverCount;
    }

    @Override
    public void onCameraException(CameraException cameraException) {
        // Example after enable: the first bad-state exception drops the count from 1 to 0 and
        // starts recovery; a later exception sees 0 and is not handled here.
        if (mRecoverCount > 0 && cameraException.getReason().canResultInBadState()) {
            mRecoverCount--;
            Logger.w(cameraException, "Try to recover, %d left", mRecoverCount);
            CameraHolder.getInstance().tryToRecover();
            return;
        }
        if (mRecoverCount > 0) {
            // not ours to handle: the holder didn't pass it on, so do it here
            dispatchToOthers(cameraException);
        }
    }

    @Override
    public void onCameraPreviewStarted() {
        // the camera works again, further errors are handled by the other listeners
        mRecoverCount = 0;
    }

    private void dispatchToOthers(CameraException cameraException) {
        // The listeners are copied first, so the loop works on a snapshot even if the list changes
        // during dispatch.
        List<CameraLifecycleListener> listeners = new ArrayList<>(CameraHolder.getInstance().mLifecycleListeners);
        CameraEvent event = new CameraEvent(cameraException);
        for (CameraLifecycleListener listener : listeners) {
            // Skipping itself keeps the exception from being handed back to this listener.
            if (listener == this) {
                continue;
            }
            // A failing listener is logged and does not stop delivery to the rest.
            try {
                listener.onCameraEvent(event);
            } catch (Exception e) {
                Logger.e(e, "LISTENER_EXCEPTION");
            }
        }
    }
}

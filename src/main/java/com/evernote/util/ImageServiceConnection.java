/*
 * Bridges an Android service binding to blocking callers. The binder callback stores the image
 * processing service proxy and wakes any thread waiting in waitForConnect. Once bound,
 * rotateImageCw forwards image save and rotate requests to the remote service. The connected flag
 * and the lock coordinate the binding thread with the waiting thread.
 */
package com.evernote.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.IImageProcessingService;

public class ImageServiceConnection implements ServiceConnection {
    public static final Logger LOGGER = Logger.getLogger(ImageServiceConnection.class.getSimpleName());

    /**
     * We block on a connection of our service
     */
    public final Object lock = new Object();
    
    /**
     * Volatile so waitForConnect can check it outside the lock without seeing a stale value.
     */
    public volatile boolean connected;

    public IImageProcessingService service;

    @Override
    public void onServiceConnected(ComponentName className, IBinder svc) {
        this.service = IImageProcessingService.Stub.asInterface(svc);
        // Setting connected after notifyAll is still safe, because the woken waiter cannot resume
        // until this block releases the lock.
        synchronized (lock) {
            lock.notifyAll();
            connected = true;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Might try to re-establish but for now we just clear our state
        connected = false;
    }

    /**
     * Returns false when no service is bound or the remote call fails.
     */
    public boolean rotateImageCw(String sourceFileUri, String destUri, int degrees) {
        boolean saved = false;
        if (service != null) {
            try {
                saved = service.savePhotoNative(sourceFileUri, destUri, degrees, false, false);
            } catch (RemoteException e) {
                LOGGER.error("Error calling method on ImageProcessingService", e);
                SystemUtils.reportException(e);
            }
        }
        return saved;
    }


    /**
     * Checks again inside the lock so a connect that lands between the two checks is not missed.
     * It returns after at most 10 seconds whether or not the connection arrived.
     */
    public void waitForConnect() throws InterruptedException {
        if (!connected) {
            synchronized (lock) {
                if (!connected) {
                    // Should NEVER take more than 10 seconds
                    lock.wait(10000L);
                }
            }
        }
    }
};

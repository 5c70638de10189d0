/*
 * Binds to the image processing service and blocks until the binding completes, returning the
 * connection or null. The result must later be released with disconnectFromService.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.ImageProcessingService;

public class ImageServiceManager {

    public static final Logger LOGGER = Logger.getLogger(ImageServiceManager.class.getSimpleName());

    public static ImageServiceConnection connectToService(Context context) {
        ImageServiceConnection connection = new ImageServiceConnection();
        // BIND_AUTO_CREATE starts the service if needed; a false return means the bind cannot
        // happen, so no wait is attempted.
        if (!context.bindService(new Intent(context, ImageProcessingService.class),
                connection, Context.BIND_AUTO_CREATE)) {
            LOGGER.error("Error connecting to ImageProcessingService");
            return null;
        }

        try {
            // Blocks the calling thread for up to 10 seconds, so this should not run on the main
            // thread.
            connection.waitForConnect();
        } catch (InterruptedException e) {
            LOGGER.error("Error waiting for connection to ImageProcessingService", e);
            SystemUtils.reportException(e);
            return null;
        }
        
        return connection;
    }

    public static void disconnectFromService(Context context, ImageServiceConnection connection) {
        context.unbindService(connection);
    }

}

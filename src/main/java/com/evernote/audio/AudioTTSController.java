/*
 * Process-wide controller that plays audio through AudioPlayerService with no player view
 * attached. getInstance lazily creates one instance with notifications off. play binds the service
 * on first use and starts the track once connected; later calls reuse the bound service. pause and
 * stop forward to the service only after it is bound.
 */
package com.evernote.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.evernote.android.arch.log.compat.Logger;

public class AudioTTSController {
    public static final Logger LOGGER = Logger.getLogger("AudioTTSController");

    public final boolean mShowNotification;
    public AudioPlayerService mService;
    public static AudioTTSController instance;

    public static AudioTTSController getInstance() {
        // The first check runs without the lock and the second under the class lock, so concurrent
        // first calls still create one instance.
        if (instance == null) {
            synchronized (AudioTTSController.class) {
                if (instance == null) {
                    instance = new AudioTTSController(false);
                }
            }
        }
        return instance;
    }

    public AudioTTSController(boolean showNotification) {
        mShowNotification = showNotification;
    }

    public final boolean checkNonNullService(String metod) {
        if (mService == null) {
            LOGGER.warn(metod + " called while service is null");
        }
        return mService != null;
    }

    public void pause() {
        if (!checkNonNullService("pause()")) {
            return;
        }
        mService.pause();
    }

    public void play(final Context context, final Uri audioSource, final String title) {
        if (mService != null) {
            playInService(audioSource, title);
            return;
        }

        LOGGER.debug("Starting service");

        final Intent intent = new Intent(context, AudioPlayerService.class);
        byte flags = Context.BIND_AUTO_CREATE;

        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AudioPlayerService.Binder binder = (AudioPlayerService.Binder) service;
                mService = binder.getService();
                // Playback starts only after the connection arrives, so the play that caused the
                // binding still takes effect.
                playInService(audioSource, title);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing mService makes the next play bind again.
                mService = null;
            }
        };

        context.bindService(intent, conn, flags);
    }

    public void playInService(final Uri audioSource, final String title) {
        LOGGER.debug("Playing audio source: " + audioSource);
        // No UI callback is registered here, and for the instance from getInstance the
        // notification flag is false, so no state display is attached.
        mService.play(audioSource, title, mShowNotification);
    }


    public void stop() {
        if (!checkNonNullService("stop()")) {
            return;
        }
        mService.stop();
    }
}

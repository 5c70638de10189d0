/*
 * Drives playback in the shared AudioPlayerService for one AudioPlayerUI, which it wires to itself
 * at construction. play binds the service on first use. Once the connection arrives, it registers
 * the UI as a state callback and starts the track; later plays go straight to the bound service.
 * The other commands forward to mService, or log a warning and return while it is null. stop also
 * drops the binding through unbind, which clears mConnection, mBoundContext and mService together.
 */
package com.evernote.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Connects a player view to the shared AudioPlayerService. Every command except play is dropped
 * with a warning until the service is bound; stop still releases the binding.
 */
public class AudioController {
    public static final Logger LOGGER = Logger.getLogger("AudioController");

    public final AudioPlayerUI mPlayerUI;
    public final boolean mShowNotification;
    public AudioPlayerService mService;
    /**
     * The binding that play made and the context it was made on; stop releases it.
     */
    public ServiceConnection mConnection;
    public Context mBoundContext;
    /**
     * Set by togglePlay and read by onUiResume, so returning to the screen does not restart audio
     * the user paused.
     */
    public boolean mUserPausedAudio;

    public AudioController(AudioPlayerUI playerUI, boolean showNotification) {
        mPlayerUI = playerUI;
        mShowNotification = showNotification;
        mPlayerUI.setController(this);
    }

    /**
     * Shared guard for the forwarding commands: it logs which command arrived with no bound
     * service and returns whether one is bound.
     */
    public final boolean checkNonNullService(String metod) {
        if (mService == null) {
            LOGGER.warn(metod + " called while service is null");
        }
        return mService != null;
    }

    public void onUiResume() {
        if (!checkNonNullService("onUiResume()")) {
            return;
        }
        if (!mUserPausedAudio) {
            mService.resume();
        }
    }

    public void pause() {
        if (!checkNonNullService("pause()")) {
            return;
        }
        mService.pause();
    }

    public void play(final Context context, final Uri audioSource, final String title) {
        if (mService != null) {
            // An already bound service plays the new source directly, with no rebinding.
            playInService(audioSource, title);
            return;
        }

        // A binding still waiting for its connection is dropped, so only the latest play starts
        // and one binding is held.
        unbind();
        LOGGER.debug("Starting service");

        final Intent intent = new Intent(context, AudioPlayerService.class);
        byte flags = Context.BIND_AUTO_CREATE;

        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast relies on the service's onBind returning its own Binder. Playback
                // starts only here, once the connection exists, so the play that triggered the
                // binding still takes effect.
                AudioPlayerService.Binder binder = (AudioPlayerService.Binder) service;
                mService = binder.getService();
                playInService(audioSource, title);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mConnection stays set, so a later stop or play still unbinds it.
                mService = null;
            }
        };

        context.bindService(intent, conn, flags);
        mConnection = conn;
        mBoundContext = context;
    }

    public void playInService(final Uri audioSource, final String title) {
        LOGGER.debug("Playing audio source: " + audioSource);
        mService.registerCallback(mPlayerUI);
        mService.play(audioSource, title, mShowNotification);
    }

    public void seekTo(int secondsValue) {
        if (!checkNonNullService("seekTo()")) {
            return;
        }
        mService.seekTo(secondsValue);
    }

    public void stop() {
        if (checkNonNullService("stop()")) {
            mService.stop();
        }
        unbind();
    }

    public void unbind() {
        if (mConnection != null) {
            // Unbinds on the context that made the binding, not on whichever context later calls
            // stop.
            mBoundContext.unbindService(mConnection);
        }
        mConnection = null;
        mBoundContext = null;
        mService = null;
    }

    public void togglePlay() {
        if (!checkNonNullService("togglePlay()")) {
            return;
        }
        // The service reports whether audio was playing before the toggle, so true means this tap
        // paused it. For example, playing becomes paused and the flag is true; paused becomes
        // playing and the flag is false.
        boolean isPlaying = mService.togglePlay();
        mUserPausedAudio = isPlaying;
    }
}

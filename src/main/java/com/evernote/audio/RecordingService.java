/*
 * Runs the recording session as a bound service that owns one RecordMediaV2, driven by clients
 * through Binder and by the notification buttons through onStartCommand. A main-looper Handler
 * runs two jobs. MSG_GET_VOLUME polls mic amplitude every 50 ms for the VolumeListener and
 * reschedules itself until pause or stop removes it. MSG_UPDATE_STATE builds an AudioPlayerState
 * and pushes it to every registered Callback. start must run first, because pause, resume and stop
 * dereference recordMediaV2 without a null check. onDestroy cancels both messages and stops a
 * recording that is still running or paused.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.record.RecordState;
import com.evernote.util.LogUtil;
import com.evernote.util.SystemService;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RecordingService extends Service {

    public final Handler mHandler;
    public static final int MSG_GET_VOLUME = 2;

    public static final int DURATION_GET_VOLUME = 50;
    public static final int MSG_UPDATE_STATE = 1;
    public static final String ACTION_TOGGLE_PLAY = "com.evernote.audio.TOGGLE_PLAY";
    public static final String ACTION_STOP = "com.evernote.audio.STOP";
    public static final Logger LOGGER = Logger.getLogger("AudioPlayerService");

    /**
     * Guarded by synchronizing on the set itself; a callback whose updateState returns false is
     * removed during the broadcast.
     */
    public final Set<Callback> mCallbacks = new HashSet<>();

    public final Binder mBinder = new Binder();
    public VolumeListener volumeListener;
    public RecordMediaV2 recordMediaV2;

    public interface VolumeListener {
        void callBack(double amplitude);
    }

    public class Binder extends android.os.Binder {

        public RecordingService getService() {
            return RecordingService.this;
        }
    }

    public RecordingService() {
        // Bound to the main looper, so callbacks and the volume listener run on the main thread
        // whichever thread called updateState or start.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MSG_GET_VOLUME:
                        updateMicAmplitude();
                        break;
                    case MSG_UPDATE_STATE:
                        sendStateToCallbacks(currentState());
                        // The state is read when the message is handled, so queued duplicates from
                        // several updateState calls carry nothing newer and are dropped, giving
                        // one broadcast.
                        mHandler.removeMessages(MSG_UPDATE_STATE);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Reschedules itself every DURATION_GET_VOLUME ms, so polling continues until MSG_GET_VOLUME
     * is removed in pause, stop or onDestroy.
     */
    public final void updateMicAmplitude() {
        double db = recordMediaV2.getAmplitude();
        if (volumeListener != null) {
            volumeListener.callBack(db);
        }
        mHandler.sendEmptyMessageDelayed(MSG_GET_VOLUME, DURATION_GET_VOLUME);
    }

    public interface Callback {
        boolean updateState(AudioPlayerState state);
    }

    /**
     * Before start there is no recorder and NO_TRACK is returned; afterwards only RECORDING counts
     * as playing, so PAUSE, STOP and IDLE all show the resume action.
     */
    public final AudioPlayerState currentState() {
        if (recordMediaV2 == null) {
            return AudioPlayerState.NO_TRACK;
        }
        return new AudioPlayerState("标题",
                recordMediaV2.getCurrentStatus() == RecordState.RECORDING, 0, 100);
    }

    public RecordState getRecordState() {
        if (recordMediaV2 == null) {
            return RecordState.IDLE;
        }
        return recordMediaV2.getCurrentStatus();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_STATE);
            mHandler.removeMessages(MSG_GET_VOLUME);
        }
        if (recordMediaV2 != null
                && (recordMediaV2.getCurrentStatus() == RecordState.RECORDING
                || recordMediaV2.getCurrentStatus() == RecordState.PAUSE)) {
            recordMediaV2.stop();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start mode from the base Service is returned unchanged.
        int startMode = super.onStartCommand(intent, flags, startId);
        if (intent == null || intent.getAction() == null) {
            LOGGER.warn("onStartCommand()::Null intent received");
        } else {
            switch (intent.getAction()) {
                case ACTION_STOP:
                    if (recordMediaV2 != null) {
                        stop();
                    }
                    break;
                case ACTION_TOGGLE_PLAY:
                    if (recordMediaV2 != null) {
                        // The toggle acts only on PAUSE or RECORDING; IDLE and STOP are ignored.
                        if (recordMediaV2.getCurrentStatus() == RecordState.PAUSE) {
                            resume();
                        } else if (recordMediaV2.getCurrentStatus() == RecordState.RECORDING) {
                            pause();
                        }
                    }
                    break;
                default:
                    LOGGER.warn("Unsupported action " + LogUtil.prettyPrint(intent));
                    break;
            }
        }
        return startMode;
    }

    /**
     * Polling stops after pausing, so the listener receives no readings while paused.
     */
    public void pause() {
        recordMediaV2.pause();
        updateState();

        mHandler.removeMessages(MSG_GET_VOLUME);
    }

    public void registerCallback(Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    public void resume() {
        recordMediaV2.resume();
        updateState();

        mHandler.sendEmptyMessage(MSG_GET_VOLUME);
    }

    public final void sendStateToCallbacks(@NonNull AudioPlayerState state) {
        synchronized (mCallbacks) {
            Iterator<Callback> iterator = mCallbacks.iterator();
            while (iterator.hasNext()) {
                Callback callback = iterator.next();
                final boolean ok = callback.updateState(state);
                if (!ok) {
                    iterator.remove();
                }
            }
        }
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /**
     * A new RecordMediaV2 replaces any previous one, then the state broadcast and volume polling
     * begin.
     */
    public void start(String title, Runnable errorCallback, Runnable maxSizeReachedCallback,
                      long maxSize) throws IOException {
        recordMediaV2 = new RecordMediaV2(errorCallback, maxSizeReachedCallback, maxSize);
        recordMediaV2.start(title);

        setStreamVolume(this);

        updateState();

        mHandler.sendEmptyMessage(MSG_GET_VOLUME);
    }

    /**
     * May return null when RecordMediaV2 had no recorder to stop.
     */
    public File stop() {
        File file = recordMediaV2.stop();
        updateState();

        mHandler.removeMessages(MSG_GET_VOLUME);
        return file;
    }

    /**
     * Sets the music stream to its current level, so the level stays the same, and FLAG_PLAY_SOUND
     * asks the system to play the volume-change sound.
     */
    public final void setStreamVolume(Context context) {
        final AudioManager audioManager = SystemService.audioManager(context);
        if (audioManager != null) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_PLAY_SOUND);
        } else {
            LOGGER.error("setStreamVolume - audioManager is null");
        }
    }

    /**
     * Asynchronous: the broadcast happens later on the main thread with the state read at that
     * moment.
     */
    public void updateState() {
        mHandler.sendEmptyMessage(MSG_UPDATE_STATE);
    }

}

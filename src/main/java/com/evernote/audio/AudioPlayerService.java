/*
 * Android service, both bound and started, that holds one MediaPlayer at a time and reports its
 * state to registered callbacks. play takes audio focus and prepares a new player on a worker
 * thread. The worker publishes that player under the service lock only if no newer play or stop
 * has raised mPlayGeneration in the meantime. Each control method ends with updateState, which
 * posts MSG_UPDATE_STATE to a main-looper handler. handleMessage turns the player into an
 * AudioPlayerState, hands it to each callback, and reschedules itself every second while audio
 * plays. Focus changes duck, pause, resume or stop the player, and notification buttons arrive as
 * start intents in onStartCommand.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.LogUtil;
import com.evernote.util.SystemService;
import com.evernote.util.function.Lazy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AudioPlayerService extends Service implements Handler.Callback, AudioManager.OnAudioFocusChangeListener {

    /**
     * Called on the main thread for each state push; returning false unregisters the callback.
     */
    public interface Callback {
        boolean updateState(AudioPlayerState state);
    }

    public static final Logger LOGGER = Logger.getLogger("AudioPlayerService");
    public static final String ACTION_STOP = "com.evernote.audio.STOP";
    public static final String ACTION_TOGGLE_PLAY = "com.evernote.audio.TOGGLE_PLAY";
    /**
     * The only message the handler accepts.
     */
    public static final int MSG_UPDATE_STATE = 1;

    public MediaPlayer mMediaPlayer;
    /**
     * Raised by each stopCurrentTrack; a player prepared for an older value is released unused.
     */
    public int mPlayGeneration;
    /**
     * Bound to the main looper, so state pushes and the UI work done by callbacks run on the main
     * thread whatever thread called updateState.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Every access synchronizes on the set itself, a different monitor from the service lock that
     * guards the player.
     */
    public final Set<Callback> mCallbacks = new HashSet<>();
    public String mCurrentFilename;

    public final Binder mBinder = new Binder();
    public final MediaPlayerInterface mMediaPlayerInterface = new MediaPlayerInterface();
    /**
     * The notification callback is built on first use and then kept. Because mCallbacks is a set,
     * registering it again after it has dropped out adds the same single instance.
     */
    public final Lazy<Callback> notificationCallback = new Lazy<Callback>() {
        @Override
        public Callback compute() {
            return new AudioNotification(AudioPlayerService.this);
        }
    };

    public class Binder extends android.os.Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    public class MediaPlayerInterface implements MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        public void onCompletion(MediaPlayer mp) {
            LOGGER.debug("mediaPlayer.onCompletion()");
            // When a track finishes or fails, the whole service stops. That includes giving up
            // focus and, through the pushed no-track state, hiding the UI and notification.
            stop();
        }

        public boolean onError(MediaPlayer mp, int what, int extra) {
            LOGGER.debug("mediaPlayer.onError()::what" + what + ", extra=" + extra);
            stop();
            // Returning false makes MediaPlayer also invoke onCompletion after the error.
            return false;
        }

        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LOGGER.debug("mediaPlayer.onInfo()::what=" + what + ", extra=" + extra);
            return false;
        }
    }

    public boolean checkNonNullPlayer(String method) {
        if (mMediaPlayer == null) {
            LOGGER.warn(method + " called with a null media player");
        }
        return mMediaPlayer != null;
    }

    /**
     * Reads the player once, so the null check and the getters use the same object. Milliseconds
     * become whole seconds by integer division, so 125400 ms becomes 125.
     */
    public final AudioPlayerState currentState() {
        MediaPlayer player = mMediaPlayer;
        if (player == null) {
            return AudioPlayerState.NO_TRACK;
        }
        return new AudioPlayerState(mCurrentFilename, player.isPlaying(), player.getCurrentPosition() / 1000, player.getDuration() / 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_STATE:
                break;
            default:
                LOGGER.error("Unsupported msg");
                return false;
        }

        // Clearing queued copies first means a burst of updateState calls, plus the one-second
        // loop, collapses into at most one pending tick.
        mHandler.removeMessages(MSG_UPDATE_STATE);

        AudioPlayerState state = currentState();
        LOGGER.debug("pushing state to callbacks: " + state);
        sendStateToCallbacks(state);

        // While playing, refresh the position display again in a second
        MediaPlayer player = mMediaPlayer;
        if (player != null && player.isPlaying()) {
            // The loop ends on its own once playback pauses or ends; the next control call starts
            // it again through updateState.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATE, 1000);
        }

        return true;
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LOGGER.debug("AUDIOFOCUS_GAIN");
                MediaPlayer player = mMediaPlayer;
                if (player != null) {
                    // Restores full volume after a duck, then resumes.
                    player.setVolume(1.0f, 1.0f);
                }
                resume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                LOGGER.debug("AUDIOFOCUS_LOSS");
                stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LOGGER.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                player = mMediaPlayer;
                if (player != null) {
                    // Lowers volume to a tenth while playback continues.
                    player.setVolume(0.1f, 0.1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LOGGER.debug("AUDIOFOCUS_LOSS_TRANSIENT");
                pause();
                break;
            default:
                LOGGER.warn("Unhandled audio focus change: " + focusChange);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass's start mode is returned on every path.
        int startMode = super.onStartCommand(intent, flags, startId);

        // Intents that are null or carry no action are ignored.
        if (intent == null || intent.getAction() == null) {
            LOGGER.warn("onStartCommand()::Null intent received");
            return startMode;
        }

        switch (intent.getAction()) {
            case ACTION_STOP:
                stop();
                break;

            case ACTION_TOGGLE_PLAY:
                togglePlay();
                break;

            default:
                LOGGER.warn("Unsupported action " + LogUtil.prettyPrint(intent));
                break;
        }

        return startMode;
    }

    public void pause() {
        if (checkNonNullPlayer("pause()")) {
            mMediaPlayer.pause();
        }
        updateState();
    }

    public void play(final Uri path, final String title, final boolean addNotification) {
        // Stopping first raises the generation, so any player still preparing for an earlier play
        // is discarded when its prepare finishes.
        stopCurrentTrack();
        // Captured before the worker starts; the worker compares it with mPlayGeneration under the
        // service lock.
        final int generation = mPlayGeneration;

        int action = AudioManager.AUDIOFOCUS_GAIN;
        int result = SystemService.audioManager(this).requestAudioFocus(this, AudioManager.STREAM_MUSIC, action);
        // Without focus nothing plays and no notification is registered, though the previous track
        // has already been stopped.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LOGGER.error("Failed to gain audio focus");
            return;
        }

        if (addNotification) {
            registerCallback(notificationCallback.get());
        }

        new Thread() {
            @Override
            public void run() {
                // The player is built here and becomes mMediaPlayer only once it is started, so
                // the main thread never sees a player that is still being prepared.
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setWakeMode(AudioPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK);
                    player.setOnInfoListener(mMediaPlayerInterface);
                    player.setOnCompletionListener(mMediaPlayerInterface);
                    player.setOnErrorListener(mMediaPlayerInterface);
                    player.setDataSource(AudioPlayerService.this, path);
                    // prepare blocks until the source is ready, which is why all of this runs on a
                    // separate thread.
                    player.prepare();
                    synchronized (AudioPlayerService.this) {
                        // A newer play or a stop came while preparing: this track is dropped.
                        if (generation != mPlayGeneration) {
                            player.release();
                            return;
                        }
                        player.start();
                        mMediaPlayer = player;
                        mCurrentFilename = title;
                    }
                    // Called outside the lock; it only posts to the handler.
                    updateState();
                } catch (Exception e) {
                    // Any failure during setup, prepare or start releases this player and leaves
                    // mMediaPlayer untouched, so this thread pushes no state.
                    player.release();
                    LOGGER.error("Failed to create player for " + path, e);
                }
            }
        }.start();
    }

    public void registerCallback(Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    public void resume() {
        if (checkNonNullPlayer("resume()")) {
            mMediaPlayer.start();
        }
        updateState();
    }

    public void seekTo(int secondsValue) {
        if (checkNonNullPlayer("seekTo()")) {
            // Callers work in seconds and MediaPlayer in milliseconds, so 90 becomes 90000.
            mMediaPlayer.seekTo(secondsValue * 1000);
        }
        updateState();
    }

    public final void sendStateToCallbacks(AudioPlayerState state) {
        synchronized (mCallbacks) {
            Iterator<Callback> it = mCallbacks.iterator();
            while (it.hasNext()) {
                Callback callback = it.next();
                // Removing through the iterator lets a callback that returns false drop out in the
                // middle of the loop without a ConcurrentModificationException.
                if (!callback.updateState(state)) {
                    it.remove();
                }
            }
        }
    }

    public void stop() {
        stopCurrentTrack();
        // Queues a no-track push. Both the UI and notification callbacks return false for it, so
        // the UI hides, foreground mode ends, and both drop out of the set.
        updateState();

        SystemService.audioManager(this).abandonAudioFocus(this);
        stopSelf();
    }

    public synchronized void stopCurrentTrack() {
        // Raising the generation under the service lock is what invalidates any prepare still
        // running in play's worker thread.
        mPlayGeneration++;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
                LOGGER.error("Failed to stop playback", e);
            }
        }
        mMediaPlayer = null;
    }

    public boolean togglePlay() {
        if (!checkNonNullPlayer("togglePlay()")) {
            return false;
        }

        boolean isPlaying = mMediaPlayer.isPlaying();
        if (isPlaying) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
        updateState();

        // Returns the state before the toggle: true means audio was playing and is now paused.
        return isPlaying;
    }

    public void updateState() {
        mHandler.sendEmptyMessage(MSG_UPDATE_STATE);
    }
}

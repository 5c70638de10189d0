/*
 * Plays short guidance sounds for face actions from the app's assets through a SoundPool. The
 * constructor loads every entry of the static playResource table and records each item's index
 * against the pool's sound ID in soundMap. playSound looks a key up in both maps and starts the
 * sound. It then reports completion after the item's fixed duration, not when playback actually
 * ends. getActionKey turns an action number into one of these keys.
 */
package com.obnevio.everconnection.nameauth.core.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.belnenix.lib.util.AWLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaUtil {
    public static final String BLINK = "blink.mp3";
    public static final String GOOD = "good.mp3";
    public static final String OPEN_MOUTH = "open_mouth.mp3";
    public static final String SHOW_NOD = "slow_node.mp3";
    public static final String LEFT_RIGHT_SHAKE = "left_right_shake.mp3";
    private final Context mContext;
    /**
     * Static, so it is shared by every MediaUtil instance and holds the stream from whichever
     * playSound ran last. The finish callback reads it when it fires, not when its own sound
     * started.
     */
    private static int streamID;
    private boolean mIsPlaying;

    public boolean isPlaying() {
        return mIsPlaying;
    }



    /**
     * Built with the no-argument constructor, so the owning thread must have a Looper, and
     * onFinish runs on that thread.
     */
    private final Handler handler = new Handler();
    private static final Map<String, MediaItem> playResource = new HashMap<>();

    static {
        playResource.put(BLINK, new MediaItem(BLINK, 1, 1300));
        playResource.put(GOOD, new MediaItem(GOOD, 2, 700));
        playResource.put(OPEN_MOUTH, new MediaItem(OPEN_MOUTH, 3, 1200));
        playResource.put(SHOW_NOD, new MediaItem(SHOW_NOD, 4, 1500));
        playResource.put(LEFT_RIGHT_SHAKE, new MediaItem(LEFT_RIGHT_SHAKE, 5, 2900));
    }

    private SoundPool soundPool;
    /**
     * Maps a MediaItem index (1 to 5) to the sound ID returned by SoundPool.load.
     */
    private final HashMap<Integer,Integer> soundMap;
    public MediaUtil(Context context) {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundMap = new HashMap<>();
        mContext = context;
        init();
    }

    public void init() {
        try {
            // If one asset fails to open, the loop ends, and the entries after it in HashMap order
            // get no sound ID.
            for (Map.Entry<String, MediaItem> itemEntry : playResource.entrySet()) {
                AssetFileDescriptor fileDescriptor = mContext.getResources().getAssets().openFd(itemEntry.getKey());
                // Loading is asynchronous: a play call made before this sound has loaded produces
                // no sound.
                int id = soundPool.load(fileDescriptor, 1);
                soundMap.put(itemEntry.getValue().getMediaIndex(),id);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AWLogger.e(" Exception:" + e.getMessage());
        }
    }

    public void playSound(String soundKey, final PlayListener listener) {
        AWLogger.d("playSound");
        mIsPlaying = true;
        MediaItem item = playResource.get(soundKey);
        // Full volume on both channels, priority 1, no loop, normal rate. For GOOD this plays the
        // sound stored under index 2, and the listener fires 700 ms later.
        streamID = soundPool.play(soundMap.get(playResource.get(soundKey).getMediaIndex()), 1, 1, 1, 0, 1f);
        // stopSound and release do not cancel this callback, so the listener still fires after the
        // item's duration.
        handler.postDelayed(() -> {
            mIsPlaying = false;
            listener.onFinish(streamID);
        }, item.getMediaDuration());
        AWLogger.d(" streamID:" + streamID);
    }


    /**
     * soundPool is null afterwards, so playSound and stopSound must not follow this call.
     */
    public void release() {
        mIsPlaying = false;
        AWLogger.d("release");
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }


    public void stopSound() {
        AWLogger.d("stopSound:" + streamID);
        mIsPlaying = false;
        soundPool.stop(streamID);
    }

    public interface PlayListener {
        void onFinish(int streamId);
    }

    /**
     * For example, 0 gives BLINK, 1 and 2 give LEFT_RIGHT_SHAKE, 3 gives SHOW_NOD, and 4 or any
     * other value such as 9 gives OPEN_MOUTH.
     */
    public static String getActionKey(int actionKey) {
        String ActionKey;
        switch (actionKey) {
            case 0:
                ActionKey = MediaUtil.BLINK;
                break;
            case 1:
            case 2:
                ActionKey = MediaUtil.LEFT_RIGHT_SHAKE;
                break;
            case 3:
                ActionKey = MediaUtil.SHOW_NOD;
                break;
            case 4:
            default:
                ActionKey = MediaUtil.OPEN_MOUTH;
                break;
        }
        return ActionKey;
    }

    public static class MediaItem {
        private int mMediaDuration;
        private int mMediaIndex;
        private String mMediaName;

        public int getMediaDuration() {
            return mMediaDuration;
        }

        public int getMediaIndex() {
            return mMediaIndex;
        }

        public void setMediaDuration(int mediaDuration) {
            this.mMediaDuration = mediaDuration;
        }

        public void setMediaIndex(int mediaIndex) {
            this.mMediaIndex = mediaIndex;
        }



        public MediaItem(String name, int index, int duration) {
            this.mMediaDuration =duration;
            this.mMediaIndex =index;
            this.mMediaName = name;
        }

        public String getMediaName() {
            return mMediaName;
        }

        public void setMediaName(String mediaName) {
            mMediaName = mediaName;
        }
    }
}

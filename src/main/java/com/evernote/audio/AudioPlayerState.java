/*
 * Immutable snapshot of the player that AudioPlayerService passes to its callbacks, with NO_TRACK
 * as the shared value for having no player.
 */
package com.evernote.audio;

public class AudioPlayerState {

    /**
     * Position and duration of -1 mark the empty state; callbacks check mHasTrack before reading
     * them.
     */
    public static final AudioPlayerState NO_TRACK = new AudioPlayerState(false, null, false, -1, -1);

    public final boolean mHasTrack;
    public final String mTrackTitle;
    public final boolean mIsPlaying;
    /**
     * Position and duration are whole seconds.
     */
    public final int mPosition;
    public final int mDuration;

    public AudioPlayerState(String trackTitle, boolean isPlaying, int position, int duration) {
        this(true, trackTitle, isPlaying, position, duration);
    }

    public AudioPlayerState(boolean hasTrack, String trackTitle, boolean isPlaying, int position, int duration) {
        mHasTrack = hasTrack;
        mTrackTitle = trackTitle;
        mIsPlaying = isPlaying;
        mPosition = position;
        mDuration = duration;
    }

    @Override
    public String toString() {
        return "AudioPlayerState{"
                + (!mHasTrack
                        ? "no track"
                        : "title=" + mTrackTitle + ",playing=" + mIsPlaying + ",position=" + mPosition + ",duration=" + mDuration)
                + "}";
    }
}

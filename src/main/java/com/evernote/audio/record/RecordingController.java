/*
 * Drives one MediaRecorder that captures microphone audio as AMR into a new voice file, and shows
 * elapsed time in a TextView. startRecording configures and starts the recorder. stopRecording
 * stops it, releases it and returns the file, while releaseRecorder alone discards it. The timer
 * text changes only when setTimer is called, and when mChange is set the layout methods detach and
 * reattach the timer view.
 */
package com.evernote.audio.record;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.ui.helper.Utils;
import com.evernote.util.SystemService;
import com.evernote.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Encapsulates the process of recording audio. Indicates how long the recording has been going on.
 */
public class RecordingController implements BaseRecordingController {

    public static final Logger LOGGER = Logger.getLogger("RecordingController");

    public File mRecordingFile;

    public final TextView mRecordingTimer;
    public final boolean mChange;
    public long mTimerStartTime;
    public MediaRecorder mMediaRecorder;

    /**
     * With isChange the timer view is pulled from its parent at once; in either case the start
     * time is stamped and the display shows about zero elapsed.
     */
    public RecordingController(TextView recordingTimer, boolean isChange) {
        mRecordingTimer = recordingTimer;
        mChange = isChange;
        if (isChange) {
           hideRecordLayout();
        }
        startTimer();
    }

    @Override
    public File stopRecording(Context context) throws IOException {
        // A second stop, or a stop before startRecording, finds the field nulled and returns null
        // instead of throwing.
        if (mMediaRecorder == null) {
            LOGGER.warn("stopRecording called without an active recording");
            return null;
        }
        LOGGER.debug("media receiver stop");
        mMediaRecorder.stop();
        releaseRecorder();
        setStreamVolume(context);
        return mRecordingFile;
    }

    @Override
    public void startTimer() {
        mTimerStartTime = System.currentTimeMillis();
        setTimer();
    }

    @Override
    public void releaseRecorder() {
        if (mMediaRecorder == null) {
            return;
        }
        LOGGER.debug("media receiver release");

        // Nulling the field makes repeated calls no-ops and lets stopRecording detect that nothing
        // is active.
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
    }

    @Override
    public void setStreamVolume(Context context) {
        final AudioManager audioManager = SystemService.audioManager(context);
        if (audioManager != null) {
            // Writes back the current music-stream level, so the level is unchanged, with
            // FLAG_PLAY_SOUND; called just before start and after stop.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);
        } else {
            LOGGER.error("setStreamVolume - audioManager is null");
        }
    }

    @Override
    public void setTimer() {
        // Elapsed milliseconds divided by 1000 give whole seconds, so 75,400 ms shows 75 s; the
        // display moves only when a caller invokes this again.
        int durationCountdown = (int) (System.currentTimeMillis() - mTimerStartTime);
        mRecordingTimer.setText(TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString(durationCountdown / 1000));
    }

    @Override
    public void startRecording(Context context, Runnable errorCallback, Runnable maxSizeReachedCallback, long maxAudioSize) throws IOException {
        // Each call replaces the field with a new recorder and a new output file.
        mMediaRecorder = new MediaRecorder();

        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                RecordingErrorLogger.logError("MediaRecorder error=", what, LOGGER);
                errorCallback.run();
            }
        });

        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                // Both limit codes reach maxSizeReachedCallback; other info codes are ignored.
                switch (what) {
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                        maxSizeReachedCallback.run();
                        break;
                }
            }
        });

        // MediaRecorder needs source, then format, then encoder, then output file, before prepare
        // and start; any other order raises IllegalStateException.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mRecordingFile = new File(Utils.createNewVoiceFile(Utils.createNewAmrVoiceFileName(), true));
        mMediaRecorder.setOutputFile(mRecordingFile.getAbsolutePath());

        LOGGER.debug("Recording max size=" + maxAudioSize);
        // setMaxFileSize takes bytes; reaching the limit sends MAX_FILESIZE_REACHED to the info
        // listener.
        mMediaRecorder.setMaxFileSize(maxAudioSize);
        mMediaRecorder.prepare();
        setStreamVolume(context);
        mMediaRecorder.start();
    }

    @Override
    public void hideRecordLayout() {
        if (mChange) {
            ViewUtil.removeViewFromParent(mRecordingTimer);
        }
    }

    @Override
    public void showRecordLayout(ViewGroup container) {
        // addView throws if the timer is still attached to a parent, so hideRecordLayout must run
        // before each show.
        if (mChange) {
            container.addView(mRecordingTimer);
            mRecordingTimer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void buySuccess() {

    }

    @Override
    public List<RecordMark> getMarks() {
        // Returns null, so callers must handle a missing mark list.
        return null;
    }

    @Override
    public void onDestroy() {

    }
}

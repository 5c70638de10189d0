/*
 * Records microphone audio to an AAC file in an MPEG-4 container through a MediaRecorder, with
 * pause and resume. On Android N and later one recorder writes one file and is paused in place. On
 * older versions pause stops and releases the recorder, resume starts a fresh recorder on a new
 * segment file kept in tmpFiles, and stop merges every segment into one file. pause, resume and
 * stop set currentStatus before touching the recorder, so the state changes even if the recorder
 * call throws. Exceptions are printed and swallowed, so callers see failures only through
 * currentStatus or the two callbacks.
 */
package com.evernote.audio;

import android.media.MediaRecorder;
import android.os.Build;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.audio.record.RecordState;
import com.evernote.ui.helper.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordMediaV2 {
    public static final Logger LOGGER = Logger.getLogger("AudioPlayerService");
    /**
     * Segment files written before Android N, one per call to start, in recording order; stop
     * merges them into a file named after the first one.
     */
    public List<File> tmpFiles = new ArrayList<>();
    public MediaRecorder mMediaRecorder = new MediaRecorder();
    public RecordState currentStatus = RecordState.IDLE;
    public Runnable errorCallback;
    public Runnable maxSizeReachedCallback;
    /**
     * Passed to MediaRecorder.setMaxFileSize, so it is a byte limit that applies to each recorder,
     * and therefore to each segment before Android N.
     */
    public long maxSize;
    public File mRecordingFile;

    public RecordMediaV2(Runnable errorCallback, Runnable maxSizeReachedCallback,
            long maxSize) {
        this.errorCallback = errorCallback;
        this.maxSizeReachedCallback = maxSizeReachedCallback;
        this.maxSize = maxSize;
    }

    /**
     * getMaxAmplitude reports the peak since the previous call, converted here to decibels
     * relative to 1, e.g. 1000 gives 20 * 3 = 60. Readings of 0 or 1 stay at 0, which avoids
     * log10(0) returning negative infinity, and a recorder that throws also yields 0.
     */
    public double getAmplitude() {
        double amplitude = 0;
        try {
            if (mMediaRecorder != null) {
                double ratio = Double.valueOf(mMediaRecorder.getMaxAmplitude());
                if (ratio > 1) {
                    amplitude = 20 * Math.log10(ratio);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amplitude;
    }

    public RecordState getCurrentStatus() {
        return currentStatus;
    }

    public void pause() {
        try {
            currentStatus = RecordState.PAUSE;
            MediaRecorder mediaRecorder = mMediaRecorder;
            if (mediaRecorder == null) {
                LOGGER.warn("stopRecording called without an active recording");
                return;
            }
            // Before Android N MediaRecorder has no pause, so the current segment is finished with
            // stop and the recorder released; resume later builds a new recorder by calling start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.pause();
            } else {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            currentStatus = RecordState.RECORDING;
            MediaRecorder mediaRecorder = mMediaRecorder;
            if (mediaRecorder == null) {
                LOGGER.warn("stopRecording called without an active recording");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.resume();
            } else {
                File tmpFile = mRecordingFile;
                // Before Android N, mRecordingFile is only assigned in stop, so before the first
                // stop an empty name is passed to start.
                start(tmpFile == null || tmpFile.getName() == null ? "" : mRecordingFile.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(String name) {
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // A recorder error runs errorCallback and then drops the state to IDLE.
            mMediaRecorder.setOnErrorListener((mediaRecorder, what, extra) -> {
                errorCallback.run();
                currentStatus = RecordState.IDLE;
            });
            mMediaRecorder.setOnInfoListener((mediaRecorder, what, extra) -> {
                // Either limit ends the recording as far as this class is concerned; only the file
                // size limit is set here, and other info codes are ignored.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                        what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    maxSizeReachedCallback.run();
                    currentStatus = RecordState.IDLE;
                }
            });
            File tmpFile;
            // Android N and later keep a single output file in mRecordingFile; older versions
            // append each new segment to tmpFiles instead and leave mRecordingFile for stop to
            // set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tmpFile = new File(Utils.createNewVoiceFile(name, true));
                mRecordingFile = tmpFile;
                mMediaRecorder.setOutputFile(mRecordingFile.getAbsolutePath());
            } else {
                tmpFile = new File(Utils.createVoiceFolder(name, true));
                tmpFiles.add(tmpFile);
                mMediaRecorder.setOutputFile(tmpFile.getAbsolutePath());
            }
            mMediaRecorder.setMaxFileSize(maxSize);
            // MediaRecorder requires source, format, encoder and output file to be set before
            // prepare, and prepare before start; reordering these calls makes the recorder throw.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            currentStatus = RecordState.RECORDING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns mRecordingFile, or null when there is no recorder; after an exception it returns
     * whatever mRecordingFile already held.
     */
    public File stop() {
        try {
            RecordState previousStatus = currentStatus;
            currentStatus = RecordState.STOP;
            MediaRecorder mediaRecorder = mMediaRecorder;
            if (mediaRecorder == null) {
                LOGGER.warn("stopRecording called without an active recording");
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mMediaRecorder = null;
            } else {
                // When paused, the old-version recorder was already stopped and released in pause,
                // so it is only stopped here if it was still recording.
                if (previousStatus == RecordState.RECORDING) {
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                }
                if (tmpFiles.size() > 0) {
                    File file = tmpFiles.get(0);
                    if (file != null && file.exists()) {
                        // The merged file takes the first segment's name and receives every
                        // segment listed in tmpFiles.
                        File newFile = new File(Utils.createNewVoiceFile(file.getName(), true));
                        mRecordingFile = newFile;
                        Utils.mergeRecordFiles(newFile, tmpFiles);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRecordingFile;
    }
}

/*
 * Declares what a recording controller offers: starting and stopping a recorder, keeping an
 * elapsed-time display, showing or hiding its layout, and returning recorded marks.
 */
package com.evernote.audio.record;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.audio.record.bean.RecordMark;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface BaseRecordingController {

    /**
     * Returns the recorded file; the implementation shown returns null when no recorder is active.
     */
    File stopRecording(Context context) throws IOException;
    void startTimer();
    void releaseRecorder();
    void setStreamVolume(Context context);
    void setTimer();
    void startRecording(Context context, Runnable errorCallback, Runnable maxSizeReachedCallback, long maxAudioSize) throws IOException;
    void hideRecordLayout();
    void showRecordLayout(ViewGroup container);

    void onDestroy();

    //其他功能

    void buySuccess();

    List<RecordMark> getMarks();

}

/*
 * Drives a quick-note audio recording panel: it binds the panel's views, starts recording on the
 * main thread through a RealTimeRecordingController, and routes button clicks to start, pause,
 * resume, stop and transcription actions. A Handler ticks once per second to show elapsed time
 * from totalDurationTime, which is zeroed on start and stop but kept across pause. The controller
 * is created lazily by whichever of startRecordInMainThread or startRealTimeTranscribe runs first
 * and is then shared. Transcription results and allow/abort events come back through the callback
 * methods, which swap the transcribe icons and lock the result field while transcription runs.
 */
package com.obnevio.everconnection.quicknote.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Preferences;
import com.evernote.audio.RecordingService;
import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.audio.record.RecordState;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.ui.helper.Utils;
import com.evernote.util.KeyboardUtil;
import com.evernote.widget.VolumeView;
import com.obnevio.audiotranscribe.realtime.RealTimeTranscribeCallback;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.quicknote.QuickNoteFragment;
import com.obnevio.everconnection.quicknote.audio.RealTimeRecordingController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @desc 快捷笔记录音添加笔记
 */
public class QuickNoteInsertAudio implements BaseRecordingController, RecordingService.VolumeListener, View.OnClickListener, RealTimeTranscribeCallback {

    /**
     * Message code for the one-second timer tick; it is removed on pause and stop and sent again
     * on start and resume.
     */
    public static final int MSG_HANDLE_UPDATE_TIMER = 0x65;
    public static final com.evernote.android.arch.log.compat.Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger("QuickNoteInsertAudio");
    public String mRecordingFileName = "";
    public final QuickNoteFragment quickNoteFragment;
    /**
     * These three values are kept from the last startRecording call so clickStartRecording can
     * restart with the same callbacks and size limit; before any start they are null and 0.
     */
    public Runnable errorCallback;
    public Runnable maxSizeReachedCallback;
    public long maxSize;
    /**
     * Elapsed milliseconds shown in tvDuration, advanced by 1000 on each tick.
     */
    public int totalDurationTime = 0;
    /**
     * Set to null in onDestroy, so a later start builds a new controller.
     */
    public RealTimeRecordingController mRecordingController = null;

    public final TextView tvDuration;
    public final VolumeView volumeView;

    public final ImageView ivAudioTranscribe;
    public final ImageView ivAudioTranscribing;//实时转写

    /*暂停开始按钮图标*/
    public final ImageView ivPause;
    public final TextView ivFinish;

    public final LinearLayout containerTranscribing;
    public final TextView tvTranscribeTip;
    public final EditText etTranscribeResult;

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs
     * this object.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {

            // The time is written before the 1000 is added, so the display trails the counter by
            // one second: after three ticks it shows 2 seconds while totalDurationTime is 3000.
            tvDuration.setText(TimeFormat.WITH_HOURS.getTimeString(totalDurationTime / 1000));
            totalDurationTime += 1000;

            // Only this message code schedules the next tick; a message with any other code
            // updates the display once and stops.
            if (msg.what == MSG_HANDLE_UPDATE_TIMER) {
                mHandler.sendEmptyMessageDelayed(MSG_HANDLE_UPDATE_TIMER, 1000);
            }
            return true;
        }
    });

    /**
     * Every listed id must exist under parentView, or the setOnClickListener calls fail with a
     * NullPointerException.
     */
    public QuickNoteInsertAudio(QuickNoteFragment quickNoteFragment, View parentView) {
        this.quickNoteFragment = quickNoteFragment;
        tvDuration = parentView.findViewById(R.id.tvDuration);
        volumeView = parentView.findViewById(R.id.volumeView);
        ivAudioTranscribe = parentView.findViewById(R.id.iv_audio_transcribe);
        ivAudioTranscribing = parentView.findViewById(R.id.iv_audio_transcribing);
        ivPause = parentView.findViewById(R.id.ivPause);
        ivFinish = parentView.findViewById(R.id.ivFinish);
        ivAudioTranscribe.setOnClickListener(this);
        ivAudioTranscribing.setOnClickListener(this);
        parentView.findViewById(R.id.ivCancel).setOnClickListener(this);
        ivPause.setOnClickListener(this);
        ivFinish.setOnClickListener(this);
        containerTranscribing = parentView.findViewById(R.id.container_transcribing);
        tvTranscribeTip = parentView.findViewById(R.id.iv_audio_transcribe_tip);
        etTranscribeResult = parentView.findViewById(R.id.audio_transcribe_result);
        etTranscribeResult.setMovementMethod(LinkMovementMethod.getInstance());
        // The transcription area stays hidden until startRealTimeTranscribe shows it.
        containerTranscribing.setVisibility(View.GONE);
    }

    /**
     * Bound to the main looper so recording setup touches views on the UI thread whatever thread
     * calls startRecording.
     */
    public final Handler mMainLooperHandler = new Handler(Looper.getMainLooper());

    @Override
    public void startRecording(final Context context, final Runnable errorCallback,
                               final Runnable maxSizeReachedCallback,
                               final long maxSize) {
        // Because the work is posted, recording begins only after startRecording has returned.
        mMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                startRecordInMainThread(context, errorCallback, maxSizeReachedCallback, maxSize);
            }
        });
    }

    @Override
    public void setStreamVolume(Context context) {
    }

    /**
     * Maps the level to a fraction for the volume view: below 10 gives 0; otherwise the distance
     * from 45 is doubled and divided by 100, so 70 gives 25 × 2 = 50, then 0.5, and 45 gives 0.
     */
    @Override
    public void callBack(double db) {
        double norDb;
        if (db < 10) {
            norDb = 0f;
        } else {
            norDb = Math.abs(db - 45) * 2f;
        }
        volumeView.addLine((float) (norDb / 100.0));
    }


    public final void initStatus() {
        totalDurationTime = 0;
        volumeView.reset();
    }

    /**
     * 检查是否需要开始实时转写，默认开始
     */
    public final void checkNeedStartRealTimeTranscribeAutomatically() {
        // The transcription preference counts as on when it has never been set.
        boolean transcribeAutomatic = Preferences.getBooleanValue("enable_audio_transcription", true);
        if (transcribeAutomatic) startRealTimeTranscribe();
    }

    /*开始实时转写*/
    public final void startRealTimeTranscribe() {
        // The container is shown and the finish button hidden before the activity check, so with
        // no activity the panel changes but transcription does not start.
        if (quickNoteFragment == null || quickNoteFragment.isDetached()) return;
        containerTranscribing.setVisibility(View.VISIBLE);//显示转写界面
        ivFinish.setVisibility(View.GONE);//不显示录音停止按钮
        FragmentActivity activity = quickNoteFragment.getActivity();
        if (activity == null) return;

        if (mRecordingController == null) {
            mRecordingController = new RealTimeRecordingController(quickNoteFragment);
        }
        // The callback is set on every call so allow, abort and result events reach this object;
        // whether transcription actually starts is reported back through onAllowRealTimeTranscribe
        // or onAbortTranscribe.
        mRecordingController.setTranscribeCallback(this);
        mRecordingController.checkAndStartRealtimeTranscribe(activity);
    }

    @Override
    public void onAllowRealTimeTranscribe() {
        refreshAudioTranscribeStatus(true);
    }

    @Override
    public void onAbortTranscribe() {
        refreshAudioTranscribeStatus(false);
    }

    public final void startRecordInMainThread(Context context, Runnable errorCallback,
                                         Runnable maxSizeReachedCallback,
                                         long maxSize) {
        updateAudioTranscribeIconStatus(true);//1、更新转写按钮状态

        this.errorCallback = errorCallback;
        this.maxSizeReachedCallback = maxSizeReachedCallback;
        this.maxSize = maxSize;
        initStatus();
        // Each start gets a new file name, which the controller records into.
        mRecordingFileName = Utils.createNewVoiceFileName();
        LOGGER.d("janedoe mRecordingFileName = " + mRecordingFileName);
        ivPause.setImageResource(R.drawable.ic_recording_start);
        totalDurationTime = 0;
        // An immediate tick shows zero at once and starts the one-second chain.
        mHandler.sendEmptyMessage(MSG_HANDLE_UPDATE_TIMER);
        if (mRecordingController == null) {
            mRecordingController = new RealTimeRecordingController(quickNoteFragment);
        }

        mRecordingController.startRecording(mRecordingFileName, errorCallback, maxSizeReachedCallback, maxSize);
        // The volume listener is attached only after recording has started.
        mRecordingController.setVolumeListener(this);
    }

    @Override
    public void startTimer() {
    }

    public void pause() {
        if (mRecordingController != null) {
            mRecordingController.pauseRecording();
        }
        // The volume view is paused even when no controller exists.
        volumeView.pause();
    }

    public void resume() {
        if (mRecordingController != null) {
            mRecordingController.resumeRecording();
        }
        volumeView.resume();
    }

    @Override
    public void showRecordLayout(ViewGroup parentView) {
    }

    @Override
    public void hideRecordLayout() {
        // Hiding the layout ends transcription and also stops the recording.
        stopRealTimeTranscribe(true);
    }

    @Override
    public void setTimer() {
    }

    @Override
    public void releaseRecorder() {
        stopRecording(quickNoteFragment.getContext());
    }

    @Override
    public void buySuccess() {
    }

    /**
     * Returns a File for the controller's audio path, or null when no controller was ever created.
     */
    @Override
    public File stopRecording(Context context) {
        totalDurationTime = 0;
        mHandler.removeMessages(MSG_HANDLE_UPDATE_TIMER);

        File result = null;
        if (mRecordingController != null) {
            mRecordingController.stopRecording();
            String audioFilePath = mRecordingController.getAudioFilePath();
            result = new File(audioFilePath);
        }
        return result;
    }

    @Override
    public List<RecordMark> getMarks() {
        // No marks are kept; each call returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        // The recording is stopped before the controller is destroyed, and only when a fragment
        // exists to supply the context.
        if (mRecordingController != null) {
            if (quickNoteFragment != null) {
                stopRecording(quickNoteFragment.getActivity());
            }
            mRecordingController.onDestroy();
            mRecordingController = null;
        }
    }

    public RecordState getStatus() {
        // Reports IDLE when no controller exists, which lets the finish button start a new
        // recording.
        return mRecordingController != null ? mRecordingController.getRecordState() : RecordState.IDLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCancel:
                clickStopRecording();
                hideRecordLayout();
                break;
            // The finish button toggles: it starts from IDLE and stops in any other state.
            case R.id.ivFinish:
                if (getStatus() == RecordState.IDLE) {
                    clickStartRecording();
                } else {
                    clickStopRecording();
                }
                break;
            // The pause button resumes from PAUSE and pauses in every other state.
            case R.id.ivPause:
                if (getStatus() == RecordState.PAUSE) {
                    clickResumeRecording();
                } else {
                    clickPauseRecording();
                }
                break;
            case R.id.iv_audio_transcribe://开始转写
                startRealTimeTranscribe();
                break;
            case R.id.iv_audio_transcribing://停止转写
                stopRealTimeTranscribe(false);
                break;
            default:
                break;
        }
    }

    /**
     * Pausing removes pending ticks but keeps totalDurationTime, disables the transcribe button
     * and ends transcription while leaving the recording open.
     */
    public final void clickPauseRecording() {
        ivPause.setImageResource(R.drawable.ic_recording_pause);
        pause();
        mHandler.removeMessages(MSG_HANDLE_UPDATE_TIMER);
        updateAudioTranscribeIconStatus(false);//1、更新转写按钮状态
        stopRealTimeTranscribe(false);//2、结束实时转写
    }

    /**
     * 更新转写按钮开启、关闭状态
     */
    public final void updateAudioTranscribeIconStatus(boolean isEnable) {
        if (ivAudioTranscribe != null) {
            ivAudioTranscribe.setEnabled(isEnable);
            // A disabled button is drawn at half opacity.
            ivAudioTranscribe.setAlpha(isEnable ? 1.0f : 0.5f);
        }
    }

    /**
     * Resuming restarts ticks from the kept total and re-enables the transcribe button, but
     * transcription does not start again on its own.
     */
    public final void clickResumeRecording() {
        ivPause.setImageResource(R.drawable.ic_recording_start);
        resume();
        mHandler.sendEmptyMessage(MSG_HANDLE_UPDATE_TIMER);
        updateAudioTranscribeIconStatus(true);//1、更新转写按钮状态
    }

    public final void clickStartRecording() {
        // Reuses the callbacks and limit stored by the previous start; the icon update runs at
        // once, before the posted start.
        startRecording(quickNoteFragment.getContext(), errorCallback, maxSizeReachedCallback, maxSize);
        updateAudioTranscribeIconStatus(true);
    }

    public final void clickStopRecording() {
        // The fragment's stopRecord runs first, then transcription and the recording are stopped
        // here.
        quickNoteFragment.stopRecord();
        updateAudioTranscribeIconStatus(false);//1、更新转写按钮状态
        stopRealTimeTranscribe(true);//2、结束实时转写、录音
    }

    /*停止转写*/
    public final void stopRealTimeTranscribe(boolean needStopRecording) {
        Context context = quickNoteFragment.getContext();
        // With no context the whole method is skipped, including any stop of the recording.
        if (context == null) return;
        if (mRecordingController != null) {
            // Pending partial text is appended before stopTranscribe, so it is not lost when
            // transcription ends.
            mRecordingController.appendTmpTranscribeResult();
        }
        refreshAudioTranscribeStatus(false);

        if (mRecordingController != null) {
            mRecordingController.stopTranscribe(context);
            if (needStopRecording) {
                mRecordingController.stopRecording();
            }
        }
    }

    /**
     * true shows the transcribing icon, the transcribing tip and a locked result field; false
     * shows the start icon and the listening tip and unlocks the field.
     */
    public final void refreshAudioTranscribeStatus(boolean isStart) {
        if (ivAudioTranscribing != null) {
            ivAudioTranscribing.setVisibility(isStart ? View.VISIBLE : View.GONE);
        }
        if (ivAudioTranscribe != null) {
            ivAudioTranscribe.setVisibility(isStart ? View.GONE : View.VISIBLE);
        }
        tvTranscribeTip.setText(isStart ?
                R.string.yx_tip_transcribing : R.string.yx_tip_transcribe_listen);
        // 如果转写结果为空，需要重新设置提示
        if (isStart && etTranscribeResult.length() <= 0) {
            tvTranscribeTip.setText(R.string.yx_tip_transcribe_listen);
        }
        //转写中，转写结果不可删改
        if (etTranscribeResult != null) {
            etTranscribeResult.setClickable(!isStart);
            etTranscribeResult.setEnabled(!isStart);
            if (isStart) {
                setEtTranscribeResultDisable();//设置etTranscribeResult转写结果置灰
            }
        }
    }

    /**
     * 设置etTranscribeResult转写结果置灰
     */
    public final void setEtTranscribeResultDisable() {
        if (etTranscribeResult != null) {
            // Focus is cleared and the keyboard hidden so the user cannot keep typing into the
            // field once it is disabled.
            if (etTranscribeResult.hasFocus()) {
                etTranscribeResult.clearFocus();
            }
            etTranscribeResult.setClickable(false);
            etTranscribeResult.setEnabled(false);
            KeyboardUtil.hideKeyboardWithView(quickNoteFragment.getContext(), etTranscribeResult);
        }
    }

    @Override
    public void populateTranscribeUI(@NotNull String text) {
        if (etTranscribeResult != null) {
            // Each result replaces the whole field text instead of appending to it.
            etTranscribeResult.setText(text);
        }
        tvTranscribeTip.setText(R.string.yx_tip_transcribing);
    }
}

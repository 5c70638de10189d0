/*
 * Drives the audio recording panel of a note editor. It wires the panel's views, and it starts,
 * pauses, resumes and stops recording through a lazily created RealTimeRecordingController. It
 * also runs a one-second on-screen timer, keeps a list of time-stamped text marks, and shows a
 * banner with the remaining transcription time. Starting is posted to the main thread, where marks
 * and timer are reset before the controller starts and live transcription may begin on its own.
 * Transcription access is fetched asynchronously, and this object registers itself as the
 * controller's transcribe callback, whose methods switch the transcribing views and fill the
 * result field. The timer count totalDurationTime, markDuration, recordMarkStatus and canAddMark
 * are shared by the click handler, the timer and the mark code.
 */
package com.evernote.audio.record;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.javascript.initializers.SupernotePaywallBlockConfiguration;
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData;
import com.evernote.audio.RecordingService;
import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.ToastUtils;
import com.evernote.widget.VolumeView;
import com.obnevio.audiotranscribe.common.TranscriptionAvailableTimeListener;
import com.obnevio.audiotranscribe.controller.NewUserPromptController;
import com.obnevio.audiotranscribe.controller.RealTimeRecordingController;
import com.obnevio.audiotranscribe.realtime.RealTimeTranscribeCallback;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import com.obnevio.supernote.paywall.model.FreeTrialStatus;
import com.obnevio.supernote.paywall.model.PaywallInfo;
import com.obnevio.wallet.AccountBalanceModel;
import com.obnevio.wallet.TranscriptionsPaymentActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Receives clicks from all panel buttons, volume levels through callBack, and transcription events
 * through the RealTimeTranscribeCallback methods.
 */
public class RecordingControllerSuperNote implements BaseRecordingController, RecordingService.VolumeListener, View.OnClickListener, RealTimeTranscribeCallback {

    public static final Logger LOGGER = Logger.getLogger("RecordingController");

    public LinearLayout containerView;
    public VolumeView volumeView;
    public TextView tvDuration;
    public ImageView ivPause;
    public TextView tvMarkDuration;
    public EditText etMark;
    public RecyclerView recyclerView;
    public MarkRecordAdapter adapter;
    public ImageView ivRecordMark;
    public TextView tvRecordMark;
    public ImageView ivTranscribingMark;
    /**
     * Maximum size handed to the controller. It is kept, together with errorCallback and
     * maxSizeReachedCallback, so that clickStartRecording can start again with the values of the
     * previous start.
     */
    public long maxSize;


    // 是否显示免费额度的倒计时banner, 否则为最后一分钟banner
    public boolean isShowFreeQuotaBanner = false;

    /**
     * Block code that correctCanAddMarkStatus searches for in the paywall configuration, and the
     * key passed to showSuperNotePaywall when marking is not allowed.
     */
    public static final String ADD_MARK_KEY = "recording.mark";

    public LottieAnimationView ivAudioTranscribing;
    public ImageView ivAudioTranscribe;
    public LinearLayout containerAudioTranscribe;
    public EditText etTranscribeResult;
    public LinearLayout containerAudioTranscribing;
    // banner
    public LinearLayout containerBannerFreeTrialTranscribe;
    // banner title
    public TextView tvBannerFreeTrialTitle;
    public TextView btnFreeTrialBuy;
    public ImageView btnFreeTrialClose;

    /**
     * Message code for the timer loop. Sending it runs a tick, each tick re-sends it one second
     * later, and removeMessages with it stops the loop.
     */
    public static final int MSG_HANDLE_UPDATE_TIMER = 101;

    /**
     * Set only when the bound RecordingService connects and cleared on disconnect; playInService
     * calls it without a check.
     */
    public RecordingService mService;
    public Runnable errorCallback;
    public Runnable maxSizeReachedCallback;
    public NewNoteFragment newNoteFragment;
    /**
     * A fresh name is made for each recording in startRecordInMainThread. It becomes the note
     * title and names the recording for both the controller and the service path.
     */
    public String mRecordingFileName = "";

    /**
     * Expects rootView to be a LinearLayout that holds every id looked up below. The panel starts
     * with the transcribe area shown, the transcribing area and the banner hidden, and this object
     * as the click listener of each button.
     */
    public RecordingControllerSuperNote(NewNoteFragment newNoteFragment, View rootView) {
        this.newNoteFragment = newNoteFragment;
        this.containerView = (LinearLayout) rootView;
        volumeView = rootView.findViewById(R.id.volumeView);
        tvDuration = rootView.findViewById(R.id.tvDuration);

        ivAudioTranscribe = rootView.findViewById(R.id.iv_audio_transcribe);
        ivAudioTranscribing = rootView.findViewById(R.id.iv_audio_transcribing);
        containerAudioTranscribe = rootView.findViewById(R.id.container_audio_transcribe);
        etTranscribeResult = rootView.findViewById(R.id.audio_transcribe_result);

        ivRecordMark = rootView.findViewById(R.id.ivRecordMark);
        tvRecordMark = rootView.findViewById(R.id.tvRecordMark);
        containerAudioTranscribing = rootView.findViewById(R.id.container_audio_transcribing);
        ivTranscribingMark = rootView.findViewById(R.id.iv_transcribing_mark);
        containerBannerFreeTrialTranscribe = rootView.findViewById(R.id.banner_free_trial_transcribe_container);
        tvBannerFreeTrialTitle = rootView.findViewById(R.id.banner_free_trial_title);
        btnFreeTrialBuy = rootView.findViewById(R.id.banner_free_trial_button_buy);
        btnFreeTrialClose = rootView.findViewById(R.id.banner_free_trial_button_close);
        containerBannerFreeTrialTranscribe.setVisibility(View.GONE);
        btnFreeTrialBuy.setOnClickListener(this);
        btnFreeTrialClose.setOnClickListener(this);

        ivRecordMark.setOnClickListener(this);
        tvRecordMark.setOnClickListener(this);
        ivTranscribingMark.setOnClickListener(this);
        ivAudioTranscribe.setOnClickListener(this);
        ivAudioTranscribing.setOnClickListener(this);
        containerAudioTranscribe.setVisibility(View.VISIBLE);
        containerAudioTranscribing.setVisibility(View.GONE);

        tvMarkDuration = rootView.findViewById(R.id.tvMarkDuration);
        etMark = rootView.findViewById(R.id.etMark);
        // editorActionListener is declared further down, but as a field initializer it is already
        // assigned when the constructor body runs, so the listener set here is not null.
        etMark.setOnEditorActionListener(editorActionListener);

        View ivStart = rootView.findViewById(R.id.ivStart);
        ivStart.setOnClickListener(this);

        ivPause = rootView.findViewById(R.id.ivPause);
        ivPause.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Marks are listed top to bottom in the order they are added.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(newNoteFragment.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MarkRecordAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setStreamVolume(Context context) {

    }

    @Override
    public void startRecording(Context context, final Runnable errorCallback,
                               final Runnable maxSizeReachedCallback,
                               final long maxSize) {
        // Posting to a handler on the main looper moves the view updates in
        // startRecordInMainThread onto the main thread, whatever thread calls startRecording.
        mMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                startRecordInMainThread(context, errorCallback, maxSizeReachedCallback, maxSize);
            }
        });
    }

    public final void startRecordInMainThread(Context context, final Runnable errorCallback,
                                         final Runnable maxSizeReachedCallback,
                                         final long maxSize) {
        // The order matters. The transcribe button is enabled and the mark permission refreshed
        // first, then the callbacks are stored for later restarts. After that, initStatus clears
        // old marks and the volume view before a new file name and title are set.
        updateAudioTranscribeIconStatus(true);
        correctCanAddMarkStatus();
        this.errorCallback = errorCallback;
        this.maxSizeReachedCallback = maxSizeReachedCallback;
        this.maxSize = maxSize;
        initStatus();

        // Each start gets its own name, and the note title follows it.
        mRecordingFileName = Utils.createNewVoiceFileName();
        newNoteFragment.updateNoteTitle(mRecordingFileName);
        ivPause.setImageResource(R.drawable.ic_recording_start);

        // Reset before the first tick. sendEmptyMessage shows 0 seconds at once, then the handler
        // re-posts itself every second.
        totalDurationTime = 0;
        mHandler.sendEmptyMessage(MSG_HANDLE_UPDATE_TIMER);
        // The controller is created once and reused by later recordings; startRealTimeTranscribe
        // creates it the same way if it runs first.
        if (mRecordingController == null) {
            mRecordingController = new RealTimeRecordingController(this.newNoteFragment);
        }
        mRecordingController.startRecording(mRecordingFileName, errorCallback, maxSizeReachedCallback, maxSize);
        // The listener is attached after the controller starts, so volume levels then flow into
        // callBack and on to volumeView.
        mRecordingController.setVolumeListener(this);

        // Whether transcription starts automatically depends on a stored preference that defaults
        // to on.
        checkNeedStartRealTimeTranscribeAutomatically();
    }

    /**
     * Binds to RecordingService with BIND_AUTO_CREATE on first use. When a service is already
     * bound it starts at once; otherwise playInService runs from onServiceConnected after mService
     * is set.
     */
    public final void startRecordingService(Context context, final Runnable errorCallback,
                                       final Runnable maxSizeReachedCallback, final long maxSize) {
        if (mService != null) {
            playInService(errorCallback, maxSizeReachedCallback, maxSize);
        } else {
            LOGGER.debug("Starting service");
            Intent serviceIntent = new Intent(context, RecordingService.class);
            context.bindService(serviceIntent, new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    mService = ((RecordingService.Binder) binder).getService();
                    playInService(errorCallback, maxSizeReachedCallback, maxSize);
                }

                public void onServiceDisconnected(ComponentName className) {
                    mService = null;
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public File stopRecording(Context context) {
        // The count is zeroed and the timer loop removed first, so no later tick can overwrite
        // tvDuration after the stop.
        totalDurationTime = 0;
        mHandler.removeMessages(MSG_HANDLE_UPDATE_TIMER);
        File file = null;
        if (mRecordingController != null) {
            mRecordingController.stopRecording();
            String filePath = mRecordingController.getAudioFilePath();
            // Returns a File for the path the controller reports, or null when no controller was
            // ever created.
            file = new File(filePath);
        }
        return file;
    }

    @Override
    public void buySuccess() {
        // Passes a completed purchase on to the controller; before a controller exists this does
        // nothing.
        if (mRecordingController != null) {
            mRecordingController.buyTimesSuccess();
        }
    }

    public void playInService(final Runnable errorCallback, final Runnable maxSizeReachedCallback, final long maxSize) {
        try {
            // Uses whatever mRecordingFileName is current at this moment. An IOException is only
            // logged, and the volume listener is then left unset.
            mService.start(mRecordingFileName, errorCallback, maxSizeReachedCallback, maxSize);
            mService.setVolumeListener(this);
        } catch (IOException e) {
            LOGGER.debug("playInService e = " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void showRecordLayout(ViewGroup holderView) {
        // Shows the panel and may add a first-use prompt pointing at the transcribe button.
        containerView.setVisibility(View.VISIBLE);
        showAudioTranscriptionPrompt();
    }

    @Override
    public void hideRecordLayout() {
        // A mark still being typed is committed before the panel hides.
        // stopRealTimeTranscribe(true) then saves any transcript and also stops recording in the
        // controller.
        if (etMark.getVisibility() == View.VISIBLE) {
            addMark(markDuration);
        }
        containerView.setVisibility(View.GONE);
        stopRealTimeTranscribe(true);
    }

    public final void showAudioTranscriptionPrompt() {
        // The prompt needs an attached activity and a visible transcribe button, so it is skipped
        // while the transcribing icon replaces that button.
        if (newNoteFragment != null && newNoteFragment.getActivity() != null) {
            if (ivAudioTranscribe != null && ivAudioTranscribe.getVisibility() == View.VISIBLE) {
                NewUserPromptController.INSTANCE.showAudioTranscribePrompt(newNoteFragment.getActivity(),
                        ivAudioTranscribe, newNoteFragment.getNoteGuid());
            }
        }
    }

    /****************** for collecting process data start ******************/
    public int totalDurationTime = 0;
    /**
     * Built without a looper argument, so this handler runs on the looper of the thread that
     * constructs this object. Each tick first shows the current count and then adds 1000 ms, so
     * the stored count runs one second ahead of the display: after showing 5 s, totalDurationTime
     * is 6000. Only MSG_HANDLE_UPDATE_TIMER re-posts itself.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            tvDuration.setText(TimeFormat.WITH_HOURS.getTimeString(totalDurationTime / 1000));
            totalDurationTime += 1000;
            if (msg.what == MSG_HANDLE_UPDATE_TIMER) {
                mHandler.sendEmptyMessageDelayed(MSG_HANDLE_UPDATE_TIMER, 1000);
            }
            return true;
        }
    });

    /**
     * Recording time in milliseconds for the pending mark. -1 means none has been taken since
     * initStatus; pause() and showEditorAble copy totalDurationTime into it.
     */
    public int markDuration = -1;

    @Override
    public List<RecordMark> getMarks() {
        return adapter.getList();
    }

    @Override
    public void setTimer() {

    }

    @Override
    public void startTimer() {
    }

    /**
     * Without a controller the state is IDLE, which makes the start button begin a new recording.
     */
    public RecordState getStatus() {
        if (mRecordingController != null) {
            return mRecordingController.getRecordState();
        }
        return RecordState.IDLE;
    }

    /**
     * Stores the pause time as markDuration so that a mark added while paused gets that stamp. For
     * example, pausing after the display reads 5 s stores 6000, which gives a 6 s mark.
     */
    public void pause() {
        if (mRecordingController != null) {
            mRecordingController.pauseRecording();
        }
        markDuration = totalDurationTime;
        volumeView.pause();
    }

    public void resume() {
        // Only the controller and the volume view resume here; the timer and transcription are
        // restarted by clickResumeRecording.
        if (mRecordingController != null) {
            mRecordingController.resumeRecording();
        }
        volumeView.resume();
    }

    @Override
    public void releaseRecorder() {
        // Releasing is the same as stopping, and the returned file is dropped.
        stopRecording(newNoteFragment.getContext());
    }

    /**
     * @param fromTranscribe 如果是从扒字转入则不弹出输入框
     */
    public final void showEditorAble(boolean fromTranscribe) {
        // An open mark is committed before a new one starts, so at most one mark is being edited
        // at a time.
        if (etMark.getVisibility() == View.VISIBLE) {
            addMark(markDuration);
        }
        // Only the transcribing-mark button passes true. It stamps a mark without opening the
        // keyboard or showing the text field.
        if (!fromTranscribe) {
            KeyboardUtil.showKeyboard(newNoteFragment.getContext(), etMark);
            etMark.setVisibility(View.VISIBLE);
        }
        volumeView.addMark();
        // Takes the current count, which is one tick ahead of the value tvDuration shows.
        markDuration = totalDurationTime;
        tvMarkDuration.setText(TimeFormat.WITH_HOURS.getTimeString(markDuration / 1000));
        etMark.setText("");
        etMark.setFocusable(true);
        etMark.requestFocus();
        tvRecordMark.setVisibility(View.GONE);
    }

    /**
     * Returns the mark row to its idle state: keyboard hidden, field empty and hidden, no time
     * shown, and the hint text without an icon.
     */
    public final void resetMarkStatus() {
        KeyboardUtil.hideKeyboardWithView(newNoteFragment.getContext(), etMark);
        etMark.setText("");
        etMark.setVisibility(View.GONE);
        tvMarkDuration.setText("");
        tvRecordMark.setVisibility(View.VISIBLE);
        tvRecordMark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvRecordMark.setText(newNoteFragment.getContext().getResources().getString(R.string.recording_text_hint));
    }

    /**
     * Clears per-recording state: the count, the pending mark, all marks, the volume graph, the
     * mark row and the paused-mark toggle.
     */
    public final void initStatus() {
        totalDurationTime = 0;
        markDuration = -1;
        adapter.getList().clear();
        volumeView.reset();

        resetMarkStatus();
        recordMarkStatus.set(false);
        ivRecordMark.setImageResource(R.drawable.ic_recording_mark);
    }

    /**
     * True while a mark added during a pause is still open. A second tap on the mark button while
     * paused then removes that mark instead of adding another.
     */
    public AtomicBoolean recordMarkStatus = new AtomicBoolean(false);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first three cases have no break. A text-mark tap runs the transcribing-mark code and
        // then the mark-button code, and a transcribing-mark tap runs the mark-button code. So one
        // tap can send two tracking events and pass two permission checks.
        switch (id) {
            case R.id.tvRecordMark:
                TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "click_entertext",
                        newNoteFragment.getNoteGuid());
                if (newNoteFragment instanceof SuperNoteFragment) {
                    ((SuperNoteFragment) newNoteFragment).trackForSupernoteBlockOption("audio_recoding_click_entertext");
                    //权益判断
                    if (!canAddMark) {
                        ((SuperNoteFragment) newNoteFragment).showSuperNotePaywall(ADD_MARK_KEY);
                        return;
                    }
                }
                // While paused with a mark already open, a text-mark tap stops here, so the
                // mark-button code below does not toggle the open mark away.
                if (getStatus() == RecordState.PAUSE && recordMarkStatus.get()) {
                    return;
                }
            case R.id.iv_transcribing_mark:
                //权益判断
                if (canAddMark && mRecordingController != null) {
                    mRecordingController.setMarkTimeWhenTranscribing();
                    addMark(markDuration);
                }
                if(canAddMark){
                    setEtTranscribeResultDisable();
                }
            case R.id.ivRecordMark:
                TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "click_tagbutton",
                        newNoteFragment.getNoteGuid());
                if (newNoteFragment instanceof SuperNoteFragment) {
                    ((SuperNoteFragment) newNoteFragment).trackForSupernoteBlockOption("audio_recoding_click_tagbutton");
                    //权益判断
                    if (!canAddMark) {
                        ((SuperNoteFragment) newNoteFragment).showSuperNotePaywall(ADD_MARK_KEY);
                        return;
                    }
                }

                // While paused the button toggles. The first tap adds a mark at the pause time and
                // opens the text field. The next tap closes the field and removes the last mark
                // and its volume-view point, and any exception from that removal is logged.
                if (getStatus() == RecordState.PAUSE) {
                    if (recordMarkStatus.get()) {
                        ivRecordMark.setImageResource(R.drawable.ic_recording_mark);
                        recordMarkStatus.set(false);
                        if (etMark.getVisibility() == View.VISIBLE) {
                            resetMarkStatus();
                        }
                        try {
                            volumeView.removeMark();
                            getMarks().remove(getMarks().size() - 1);
                        } catch (Exception e) {
                            Logger.e("remove mark at last position Exception = " + e.toString());
                        }
                    } else {
                        ivRecordMark.setImageResource(R.drawable.ic_recording_mark_pause);
                        recordMarkStatus.set(true);
                        addMark(markDuration);
                        volumeView.addMark();
                        KeyboardUtil.showKeyboard(newNoteFragment.getContext(), etMark);
                        etMark.setVisibility(View.VISIBLE);
                        tvMarkDuration.setText(TimeFormat.WITH_HOURS.getTimeString(markDuration / 1000));
                        etMark.setText("");
                        etMark.setFocusable(true);
                        etMark.requestFocus();
                        tvRecordMark.setVisibility(View.GONE);
                    }
                } else {
                    // While recording, the toggle is cleared and showEditorAble starts a mark at
                    // the current count.
                    ivRecordMark.setImageResource(R.drawable.ic_recording_mark);
                    recordMarkStatus.set(false);
                    showEditorAble(id == R.id.iv_transcribing_mark);
                }
                break;
            case R.id.ivStart:
                if (newNoteFragment instanceof SuperNoteFragment)
                    ((SuperNoteFragment) newNoteFragment).trackForSupernoteBlockOption("audio_recoding_click_finish");
                // An idle state means nothing has started, so this button starts recording; in any
                // other state it finishes the recording.
                if (getStatus() == RecordState.IDLE) {
                    clickStartRecording();
                } else {
                    clickStopRecording();
                }
                break;
            case R.id.ivPause:
                // Uses mRecordingController directly, so a recording must have been started. Both
                // pause and resume pass false to setIfShowNoQuotaDiaolg before the toggle.
                mRecordingController.setIfShowNoQuotaDiaolg(false);
                if (newNoteFragment instanceof SuperNoteFragment)
                    ((SuperNoteFragment) newNoteFragment).trackForSupernoteBlockOption("audio_recoding_click_stop");
                if (getStatus() == RecordState.PAUSE) {
                    clickResumeRecording();
                } else {
                    clickPauseRecording();
                }
                break;
            case R.id.iv_audio_transcribe:
                // When getFreeVoiceNoteBuyTimes returns true, manual transcription is refused with
                // a toast. Otherwise the click is tracked, true is passed to
                // setIfShowNoQuotaDiaolg, and the access check starts.
                if (mRecordingController.getFreeVoiceNoteBuyTimes()) {
                    //检查失败，不允许转写，提示购买转写
                    ToastUtils.showToast(R.string.current_voice_buyquoto_not);
                    return;
                }
                // 上报点击扒字按钮
                TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "click_asr",
                        newNoteFragment.getNoteGuid());
                mRecordingController.setIfShowNoQuotaDiaolg(true);
                startRealTimeTranscribe();
                break;
            case R.id.iv_audio_transcribing:
                // Stops transcription only; recording goes on because fromFinish is false.
                stopRealTimeTranscribe(false);
                break;
            case R.id.banner_free_trial_button_buy:
                if (newNoteFragment != null) {
                    TranscriptionsPaymentActivity.launch(newNoteFragment.getActivity());
                    // isShowFreeQuotaBanner picks which purchase event is tracked after the
                    // payment screen is launched.
                    if (isShowFreeQuotaBanner) {
                        // 点击查看购买逻辑
                        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording",
                                "asr_free_trial_buy", newNoteFragment.getNoteGuid());
                    } else {
                        // 点击最后一分钟上报购买逻辑
                        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording",
                                "last_one_minute_buy", newNoteFragment.getNoteGuid());
                    }
                }
                break;
            case R.id.banner_free_trial_button_close:
                // Once this flag is set, showNoTrialBanner returns early; nothing in this class
                // sets it back to false.
                closeFreeTrialBannerManually = true;
                closeNoTrialBanner();
                break;
            default:
                break;
        }
    }

    /**
     * 重新判断一下能否添加标签和记录字幕
     */
    public final void correctCanAddMarkStatus() {
        try {
            // A running free trial allows marks outright. Otherwise the paywall entry for the
            // account's service level is chosen, and its block with code ADD_MARK_KEY decides. If
            // no block matches, canAddMark keeps its previous value, and any exception is logged
            // and also leaves it unchanged.
            PaywallInfo paywallInfo = SuperNotePaywallInfoManager.Companion.getInstance().getPaywallInfo();
            int serviceLevel = Global.accountManager().getAccount().info().getServiceLevel().getValue();
            if (paywallInfo.getFreeTrialStatus() == FreeTrialStatus.USING.getCode()) {
                canAddMark = true;
            } else {
                SupernotePaywallData paywallData = null;
                for (SupernotePaywallData item : paywallInfo.getPaywallData()) {
                    if (item.getServiceLevel() == serviceLevel) {
                        paywallData = item;
                        break;
                    }
                }
                for (SupernotePaywallBlockConfiguration item : paywallData.getBlockDataList()) {
                    if (TextUtils.equals(item.getCode(), ADD_MARK_KEY)) {
                        canAddMark = item.getCanUseModel();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.e("correctCanAddMarkStatus()::Got an error: ", e);
        }
    }

    public final void clickResumeRecording() {
        recordMarkStatus.set(false);
        ivRecordMark.setImageResource(R.drawable.ic_recording_mark);
        ivPause.setImageResource(R.drawable.ic_recording_start);
        // Resumes the controller before the timer restarts. sendEmptyMessage shows the current
        // count at once and then ticks every second.
        resume();
        mHandler.sendEmptyMessage(MSG_HANDLE_UPDATE_TIMER);
        // 开始继续录音，应该开始继续转写
        updateAudioTranscribeIconStatus(true);
        // Transcription restarts on its own only when getFreeVoiceNoteBuyTimes is false and the
        // preference allows it.
        if (!mRecordingController.getFreeVoiceNoteBuyTimes()) {
            checkNeedStartRealTimeTranscribeAutomatically();
        }
    }

    public final void clickStopRecording() {
        // 点击完成时上报
        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "click_finish",
                newNoteFragment.getNoteGuid());
        // The fragment does the actual stop through stopRecord. After that the transcribe button
        // is disabled, and stopRealTimeTranscribe(true) saves any transcript and stops the
        // controller's recording as well.
        newNoteFragment.stopRecord();
        // 停止录音后禁用扒字按钮
        updateAudioTranscribeIconStatus(false);
        // 停止录制一定要停止转写，包括实时转写界面以及请求服务
        stopRealTimeTranscribe(true);
    }

    public final void clickStartRecording() {
        recordMarkStatus.set(false);
        ivRecordMark.setImageResource(R.drawable.ic_recording_mark);
        // Reuses the callbacks and maxSize stored by the previous startRecordInMainThread; before
        // any start they are null and 0.
        startRecording(newNoteFragment.getContext(), errorCallback, maxSizeReachedCallback, maxSize);
        updateAudioTranscribeIconStatus(true);
    }

    public final void clickPauseRecording() {
        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "click_stop",
                newNoteFragment.getNoteGuid());
        ivPause.setImageResource(R.drawable.ic_recording_pause);
        // Pause keeps the recording open. Removing the timer message freezes totalDurationTime,
        // and transcription stops with fromFinish false.
        pause();
        mHandler.removeMessages(MSG_HANDLE_UPDATE_TIMER);
        // 暂停时禁用扒字按钮
        updateAudioTranscribeIconStatus(false);
        stopRealTimeTranscribe(false);
    }

    public final void updateAudioTranscribeIconStatus(boolean isEnable) {
        if (ivAudioTranscribe != null) {
            ivAudioTranscribe.setEnabled(isEnable);
            // The disabled state is drawn at half opacity.
            ivAudioTranscribe.setAlpha(isEnable ? 1.0f : 0.5f);
        }
    }

    /***************** for collecting process data ******************/

    public final void addMark(int time) {
        LOGGER.debug("RecordActivity onEditorAction = " + etMark.getText().toString());
        // Stamps the mark at time / 1000 whole seconds with the field's text. If the last mark has
        // that same second it is replaced and the list refreshed; otherwise a new item is
        // appended. For example, time 65000 replaces a last mark at 65 s but is appended after one
        // at 64 s. A time of -1 gives second 0, yet 0 * 1000 never equals -1, so it is appended.
        if (getMarks() != null && getMarks().size() > 0) {
            RecordMark recordMark = getMarks().get(getMarks().size() - 1);
            RecordMark newRecordMark = new RecordMark((int) (time / 1000), etMark.getText().toString());
            if (recordMark.getTime() * 1000 != time) {
                adapter.addItem(newRecordMark);
            } else {
                getMarks().set(getMarks().size() - 1, newRecordMark);
                adapter.notifyDataSetChanged();
            }
        } else {
            RecordMark newRecordMark = new RecordMark((int) (time / 1000), etMark.getText().toString());
            adapter.addItem(newRecordMark);
        }
    }

    /**
     * Only the Done action commits the mark, but every action returns true, so the editor always
     * consumes it. After the commit the row shows a finished icon and text for 500 ms, and then
     * the hint returns.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (newNoteFragment instanceof SuperNoteFragment)
                    ((SuperNoteFragment) newNoteFragment).trackForSupernoteBlockOption("audio_recoding_click_entertext");
                addMark(markDuration);
                etMark.setText("");
                etMark.setVisibility(View.GONE);
                tvMarkDuration.setText("");

                Drawable drawable = containerView.getResources().getDrawable(R.drawable.ic_recording_mark_finish);
                tvRecordMark.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                tvRecordMark.setText(newNoteFragment.getContext().getResources().getString(R.string.recording_mark_finish));
                tvRecordMark.setVisibility(View.VISIBLE);

                KeyboardUtil.hideKeyboardWithView(newNoteFragment.getContext(), etMark);

                // Posted on mHandler with a plain Runnable, so removeMessages for the timer does
                // not cancel this restore.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvRecordMark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        tvRecordMark.setText(newNoteFragment.getContext().getResources().getString(R.string.recording_text_hint));
                    }
                }, 500);
            }
            return true;
        }
    };

    private static final int VOLUME_THRESHOLD = 10;
    private static final int VOLUME_MAX = 45;

    /**
     * Levels below 10 draw a flat line. Other levels become their distance from 45, doubled and
     * scaled by 1/100. For example, 30 gives |30 - 45| * 2 = 30, drawn as 0.3, and 60 also gives
     * 0.3.
     */
    @Override
    public void callBack(double maxAmplitude) {
        double db = maxAmplitude;
        if (db < VOLUME_THRESHOLD)
            db = 0;
        else {
            db = Math.abs(db - VOLUME_MAX) * 2;
        }
        volumeView.addLine((float) (db / 100));
    }

    /******************* for audio transcribe start **************/

    public RealTimeRecordingController mRecordingController = null;
    /**
     * Posts to the main looper whatever thread creates this object; in this class only
     * startRecording uses it.
     */
    public Handler mMainLooperHandler = new Handler(Looper.getMainLooper());

    public boolean closeFreeTrialBannerManually = false;
    /**
     * Gates all mark buttons. It starts false and is set again by correctCanAddMarkStatus at each
     * recording start.
     */
    public boolean canAddMark = false;

    public void showBuyDurationBannerNo1Minute() {
        // Shows the last-minute banner with a fixed title and sets isShowFreeQuotaBanner to false,
        // so the buy button tracks the last-minute event. The countdown timer is left as it is.
        containerBannerFreeTrialTranscribe.setVisibility(View.VISIBLE);
        isShowFreeQuotaBanner = false;
        tvBannerFreeTrialTitle.setText(R.string.banner_free_trial_transcribe_title);
        // 上报展示最后一分钟
        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "show_last_one_minute",
                newNoteFragment.getNoteGuid());
    }

    public void showNoTrialBanner(final int availableTime) {
        // Nothing is shown once the banner was closed by hand.
        if (containerBannerFreeTrialTranscribe == null || closeFreeTrialBannerManually) {
            return;
        }
        // Acts only when the banner is hidden and recording is not paused, so repeated calls while
        // it is visible change nothing.
        if (containerBannerFreeTrialTranscribe.getVisibility() == View.GONE && getStatus() != RecordState.PAUSE) {
            containerBannerFreeTrialTranscribe.setVisibility(View.VISIBLE);
            // 上报展示banner
            TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "recording", "show_asr_free_trial",
                    newNoteFragment.getNoteGuid());
            if (mCountDownTimer == null && availableTime != 0) {
                // Runs for availableTime plus 300 ms and ticks every second. Each tick shows
                // ceil((left - 1000) / 1000) seconds. For example, availableTime 60000 gives a
                // first tick near 60300 ms left, which shows ceil(59.3) = 60.
                mCountDownTimer = new CountDownTimer(availableTime + 300, 1000) {
                    @Override
                    public void onTick(long l) {
                        long nextTime = (long) Math.ceil((l * 1.0f - 1000.0f) / 1000.0f);
                        if (nextTime >= 0) {
                            if (newNoteFragment != null && newNoteFragment.getContext() != null) {
                                tvBannerFreeTrialTitle.setText(newNoteFragment.getContext().getResources().getString(R.string.free_trial_transcribe_text, nextTime));
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                        }
                    }
                };
                mCountDownTimer.start();
            } else {
                // Reached when a timer already exists or availableTime is 0. A value of -1 shows
                // an error title; otherwise the existing timer is started again.
                if (availableTime == -1) {
                    tvBannerFreeTrialTitle.setText(R.string.free_trial_transcribe_error_text);
                } else if (mCountDownTimer != null) {
                    mCountDownTimer.start();
                }
            }

        }
    }

    public void closeNoTrialBanner() {
        if (containerBannerFreeTrialTranscribe == null) {
            return;
        }
        // Hiding also cancels and drops the countdown, so the next showNoTrialBanner builds a
        // fresh timer from the new time.
        if (containerBannerFreeTrialTranscribe.getVisibility() == View.VISIBLE) {
            containerBannerFreeTrialTranscribe.setVisibility(View.GONE);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }
    }

    public CountDownTimer mCountDownTimer;

    public final void checkRealtimeTranscribe(Activity activity) {
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        final WeakReference<RealTimeRecordingController> controllerWeakReference = new WeakReference<>(mRecordingController);
        // Returns early when there is no activity or no controller; otherwise the remaining
        // transcription time is fetched asynchronously.
        if (activityWeakReference.get() == null || controllerWeakReference.get() == null) {
            return;
        }
        AccountBalanceModel.getInstance().fetchTranscriptionAvailableTime(new TranscriptionAvailableTimeListener() {
            @Override
            public void getAvailableAndFreeTimeSuccess(int fetchAvailableFreeTime, int fetchAvailableNotFreeTime, int fetchAvailableTotalTime) {
                // When free time remains but the total is zero or less, the banner shows the
                // non-free time and the controller is told the session is not free. In every other
                // case it is marked free.
                if (fetchAvailableFreeTime > 0 && fetchAvailableTotalTime <= 0) {
                    //显示非免费banner
                    showNoTrialBanner(fetchAvailableNotFreeTime);
                    controllerWeakReference.get().setIsFreeTranscription(false);
                } else {
                    controllerWeakReference.get().setIsFreeTranscription(true);
                }
                // The controller then decides with the fetched free and total times; a failed
                // fetch instead reports a network error to it.
                controllerWeakReference.get().checkAndStartRealtimeTranscribe(activityWeakReference.get(), fetchAvailableFreeTime, fetchAvailableTotalTime);
            }

            @Override
            public void getAvailableTimeFailed(int status) {
                controllerWeakReference.get().setCheckRealtimeTranscribeNetError();
            }
        });
    }

    // 是否开始转写按钮
    public final void refreshAudioTranscribeStatus(boolean isTranscribeIconShowing) {
        // true shows the animated transcribing icon and area and hides the start button; false
        // does the reverse.
        if (ivAudioTranscribing != null) {
            ivAudioTranscribing.setVisibility(isTranscribeIconShowing ? View.VISIBLE : View.GONE);
        }
        if (ivAudioTranscribe != null) {
            ivAudioTranscribe.setVisibility(isTranscribeIconShowing ? View.GONE : View.VISIBLE);
        }
        if (containerAudioTranscribing != null) {
            containerAudioTranscribing.setVisibility(isTranscribeIconShowing ? View.VISIBLE : View.GONE);
        }
        if (containerAudioTranscribe != null) {
            containerAudioTranscribe.setVisibility(isTranscribeIconShowing ? View.GONE : View.VISIBLE);
        }
        if (ivAudioTranscribing != null) {
            if (isTranscribeIconShowing) {
                ivAudioTranscribing.playAnimation();
            } else {
                ivAudioTranscribing.cancelAnimation();
            }
        }
        // The result field is emptied on every switch and is editable only when the transcribing
        // icon is hidden.
        if (etTranscribeResult != null) {
            etTranscribeResult.setText("");
            etTranscribeResult.setClickable(!isTranscribeIconShowing);
            etTranscribeResult.setEnabled(!isTranscribeIconShowing);
            if (isTranscribeIconShowing) {
                setEtTranscribeResultDisable();
            }
        }
    }

    public final boolean checkNonNullService(String tag) {
        // Logs a warning with the caller's tag when no service is bound, and returns whether one
        // is.
        if (mService == null) {
            LOGGER.warn(tag + " called while service is null");
        }
        return mService != null;
    }

    public final void checkNeedStartRealTimeTranscribeAutomatically() {
        // The preference is read with default true, so a missing value starts transcription.
        if (Preferences.getBooleanValue("enable_audio_transcription", true)) {
            startRealTimeTranscribe();
        }
    }

    public final void startRealTimeTranscribe() {
        // Does nothing when the fragment is detached or has no activity.
        if (newNoteFragment == null || newNoteFragment.isDetached()) {
            return;
        }
        FragmentActivity mainActivity = newNoteFragment.getActivity();
        if (mainActivity == null) {
            return;
        }
        if (mRecordingController == null) {
            mRecordingController = new RealTimeRecordingController(newNoteFragment);
        }
        // Registers this object as the controller's transcribe callback before the access check
        // starts.
        mRecordingController.setTranscribeCallback(this);
        checkRealtimeTranscribe(mainActivity);
    }

    @Override
    public void onAllowRealTimeTranscribe() {
        //允许启动实时转写
        refreshAudioTranscribeStatus(true);
    }

    @Override
    public void onAbortTranscribe() {
        refreshAudioTranscribeStatus(false);
    }

    @Override
    public void onDestroy() {
        // 销毁时，需要将RealTimeRecordingController销毁掉
        if (mRecordingController != null) {
            if (newNoteFragment != null) {
                stopRecording(newNoteFragment.getActivity());
            }
            mRecordingController.onDestroy();
            mRecordingController = null;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public final void stopRealTimeTranscribe(boolean fromFinish) {
        // Needs the fragment's context; without one, nothing is stopped.
        Context context = newNoteFragment.getContext();
        if (context == null) {
            return;
        }
        // Text in the result field is inserted into the note before refreshAudioTranscribeStatus
        // empties the field; this order is what keeps the transcript.
        if (etTranscribeResult != null && !TextUtils.isEmpty(etTranscribeResult.getText().toString())) {
            newNoteFragment.insertTranscribeTextToNote(etTranscribeResult.getText().toString());
        }
        refreshAudioTranscribeStatus(false);
        if (mRecordingController != null) {
            mRecordingController.stopTranscribe(context);
            // With fromFinish, the controller's recording stops as well, not only its
            // transcription; in both cases the banner is closed afterwards.
            if (fromFinish) {
                mRecordingController.stopRecording();
            }
        }
        closeNoTrialBanner();
    }

    public final void setEtTranscribeResultDisable() {
        if (etTranscribeResult == null) {
            return;
        }
        // Drops focus and hides the keyboard, so the result field cannot be edited while
        // transcription runs or a mark is being taken.
        if (etTranscribeResult.hasFocus()) {
            etTranscribeResult.clearFocus();
        }
        etTranscribeResult.setClickable(false);
        etTranscribeResult.setEnabled(false);
        KeyboardUtil.hideKeyboardWithView(newNoteFragment.getContext(), etTranscribeResult);
    }

    @Override
    public void populateTranscribeUI(@NotNull String result) {
        // Replaces the whole field with result on each call rather than appending to it.
        if (etTranscribeResult != null) {
            etTranscribeResult.setText(result);
        }
    }

    /******************* for audio transcribe end ****************/

}

/*
 * Records audio for a quick note from a bottom dialog. startRecord and stopRecord run recorder
 * work on one serial background thread and deliver results to the main thread through RxJava. The
 * parts share the mbVoiceRecording flag and a main-looper handler that carries the timer message
 * and the once-a-second in-call check. They also share a CompositeDisposable, which
 * onDetachedFromWindow clears along with the handler callbacks. Recorder failures on either path
 * go through handleRecordError, and onCreate must run first because both paths skip the controller
 * while it is null.
 */
package com.obnevio.everconnection.quicknote.dialog

import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.evernote.Pref
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.audio.record.BaseRecordingController
import com.evernote.util.Global
import com.evernote.util.SystemService
import com.evernote.util.ToastUtils
import com.evernote.util.function.Lazy
import com.obnevio.everconnection.R
import com.obnevio.everconnection.quicknote.QuickNoteFragment
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * mContext supplies the audio service and is passed to stopRecording, while fragment supplies the
 * attachment and exit checks that guard UI work.
 */
class RecordAudioDialog(val mContext: Context, val fragment: QuickNoteFragment) :
    Dialog(mContext, R.style.EverStyleBottomDialog) {

    /**
     * Milliseconds between in-call checks, so a phone call is noticed about one second after it
     * starts.
     */
    private val RECORDING_PHONE_STATE_CHECK_INTERVAL = 1000L

    /**
     * Message id that startTimer sends and that pauseTimer and handleRecordError remove from
     * mHandler.
     */
    private val MSG_HANDLE_UPDATE_TIMER = 203

    companion object {
        /**
         * A serial thread of its own keeps start and stop in the order they were requested, and
         * keeps recorder work off the app-wide single scheduler.
         */
        private val RECORD_SCHEDULER by lazy { Schedulers.from(Executors.newSingleThreadExecutor()) }
    }

    /**
     * Bound to the main looper, so work posted from the record thread runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Holds both Rx subscriptions, so dismissal can drop their pending main-thread callbacks.
     */
    private val mDisposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }


    /**
     * 录音相关资源
     */
    private var mRecordingController: BaseRecordingController? = null
    /**
     * Written on the main thread and read from a background thread in startRecord and
     * monitorInCallState, so it is volatile.
     */
    @Volatile
    var mbVoiceRecording = false

    private val containerRecord: View by lazy {
        findViewById<View>(R.id.container_record)
    }

    private val ivCancel: ImageView by lazy {
        findViewById<ImageView>(R.id.ivCancel)
    }

    private val saveAudio: TextView by lazy {
        findViewById<TextView>(R.id.save_audio)
    }
    private val saveAudioText: TextView by lazy {
        findViewById<TextView>(R.id.save_audio_and_text)
    }

    /**
     * Kept as a single instance so removeCallbacks can cancel the queued check by identity.
     */
    private val mMonitorPhoneStateRunnable = Runnable {
        monitorInCallState()
    }

    /**
     * Looks up the AudioManager on the first get; a null result makes isInCall return false.
     */
    private val mAudioManagerLazyInitializer = object : Lazy<AudioManager?>() {
        override fun compute(): AudioManager? {
            return SystemService.audioManager(mContext)
        }
    }

    private fun handleRecordError() {
        // The release is wrapped so that a failing release still reaches the finally block that
        // resets the UI.
        try {
            mRecordingController?.releaseRecorder()
            mbVoiceRecording = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // This may run on a background thread from startRecord or stopRecord, so timer and UI
            // cleanup are posted to the main looper. The attachment check keeps views and toasts
            // away from a fragment that has left its activity.
            mHandler.post(Runnable {
                mHandler.removeMessages(MSG_HANDLE_UPDATE_TIMER)
                // remove record layout
                if (!fragment.isAttachedToActivity) {
                    return@Runnable
                }
                hideRecordLayout()
                ToastUtils.showToast(R.string.voice_capture_failed, Toast.LENGTH_SHORT)
            })
        }

    }

    private fun hideRecordLayout() {
        mRecordingController?.hideRecordLayout()
    }

    private fun initController() {
        // Draws into containerRecord, so the content view must already be set when this runs.
        mRecordingController = QuickNoteInsertAudio(fragment, containerRecord)
    }

    private fun initTheme() {
        // Pins the dialog to the bottom edge at full screen width and content height.
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomDialog_Animation)
            val wl = it.attributes
            wl.width = WindowManager.LayoutParams.MATCH_PARENT
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = wl
        }
    }

    private fun initView() {
        ivCancel.setOnClickListener {
            dismiss()
        }
        saveAudio.setOnClickListener {

        }
        saveAudioText.setOnClickListener {

        }
    }

    /**
     * 是否处于通话状态
     */
    private fun isInCall(): Boolean {
        val audioManager = mAudioManagerLazyInitializer.get() ?: return false
        val mode = audioManager.mode
        // Only MODE_IN_CALL stops recording; any other mode lets the monitor keep polling.
        return mode == AudioManager.MODE_IN_CALL
    }

    /**
     * 监控通话状态
     */
    private fun monitorInCallState() {
        if (!mbVoiceRecording) {
            return
        }
        // Stops rescheduling once the dialog is hidden or the fragment is gone, so the loop ends
        // without touching a dead UI.
        if (!isShowing || fragment.isDetached || fragment.mbIsExited) {
            return
        }
        if (isInCall()) {
            // stopRecord clears the flag and removes any pending runnable, which ends the polling
            // loop here.
            stopRecord()
            ToastUtils.showToast(R.string.no_audio_record_phone_call)
        } else {
            // 每隔一秒检测一次
            mHandler.postDelayed(mMonitorPhoneStateRunnable, RECORDING_PHONE_STATE_CHECK_INTERVAL)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_record_audio)
        initTheme()
        // The lazy view fields call findViewById, so they can only resolve after setContentView.
        initView()
        initController()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The flag is cleared before the handler callbacks are removed, so a check that is already
        // running returns at its first test.
        mRecordingController?.onDestroy()
        mbVoiceRecording = false
        mDisposables.clear()
        mHandler.removeCallbacks(mMonitorPhoneStateRunnable)
        pauseTimer()
    }

    /**
     * Pause recording timer
     */
    private fun pauseTimer() {
        mHandler.removeMessages(MSG_HANDLE_UPDATE_TIMER)
    }

    fun startRecord() {
        // The flag is set at once on the caller's thread, so a second call made before the
        // background work begins is ignored.
        if (mbVoiceRecording) {
            return
        }
        mbVoiceRecording = true

        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            try {
                val handleErrorRunnabler = Runnable { handleRecordError() }
                val stopGuard = Runnable { stopRecord() }
                // The account's size limit is passed to the controller together with runnables for
                // an error and for a stop.
                val materialSizeMax = Global.accountManager().account.info().materialSizeMax
                mRecordingController?.startRecording(
                    context,
                    handleErrorRunnabler,
                    stopGuard,
                    materialSizeMax
                )
                // The first pass runs on a background thread. Later passes are posted to mHandler every
                // RECORDING_PHONE_STATE_CHECK_INTERVAL ms and run on the main thread.
                monitorInCallState()
            } catch (e: Exception) {
                e.printStackTrace()
                handleRecordError()
            }

            // Emitting true lets the main-thread subscriber start the timer.
            emitter.onNext(true)
            emitter.onComplete()
        })
            .subscribeOn(RECORD_SCHEDULER)// 放到子线程中进行
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // start timer
                if (!fragment.isAttachedToActivity) {
                    return@subscribe
                }
                startTimer()
            }.let {
                mDisposables.add(it)
            }
    }

    /**
     * Start timer
     */
    private fun startTimer() {
        mRecordingController?.startTimer()
        // The first timer message is due one second after the timer starts.
        mHandler.sendEmptyMessageDelayed(MSG_HANDLE_UPDATE_TIMER, 1000)
    }

    fun stopRecord() {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "stop record")
        }
        // Cleared first, so a monitor pass or a later startRecord call sees the recording as
        // stopped.
        mbVoiceRecording = false
        pauseTimer()
        mHandler.removeCallbacks(mMonitorPhoneStateRunnable)

        // Without microphone permission the method ends here after resetting state, and
        // stopRecording is not called.
        if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
            return
        }

        Observable.create(ObservableOnSubscribe<Uri> { emitter ->
            val delay: Boolean = Pref.Test.CE_DELAY_STOP_RECORD.value
            // Test preference: holds the worker thread for 3 s before stopping.
            if (delay) {
                try {
                    Thread.sleep(3000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }

            val amrFile: File?
            try {
                // A thrown exception goes through handleRecordError and ends the stream without
                // emitting anything.
                amrFile = mRecordingController?.stopRecording(mContext)
            } catch (e: Exception) {
                e.printStackTrace()
                handleRecordError()
                return@ObservableOnSubscribe
            }

            // A missing or zero-length file returns without emitting, so the success callback does
            // not run for this stop.
            if (amrFile == null || !amrFile.exists()) {
                return@ObservableOnSubscribe
            }
            val length = amrFile.length()
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "amrFileLength = $length")
            }
            if (length <= 0) {
                return@ObservableOnSubscribe
            }

            val resultUri = Uri.fromFile(amrFile)
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "resultUri = $resultUri")
            }
            emitter.onNext(resultUri)
            emitter.onComplete()
        })
            .subscribeOn(RECORD_SCHEDULER)// 放到子线程中
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fileUri ->
                // hide record layout
                if (fragment.isAttachedToActivity) {
                    hideRecordLayout()
                }
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "fileUri = $fileUri")
                }
            }) { throwable -> Timber.log(Log.ERROR, null, throwable, null) }
            .let { mDisposables.add(it) }

    }

}

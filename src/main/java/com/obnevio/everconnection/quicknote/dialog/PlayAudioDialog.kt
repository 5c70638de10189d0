/*
 * Shows a bottom-anchored dialog that plays one audio Uri through a QuickNoteAudioController and
 * mirrors its playback state on a seek bar, two time labels and a play/pause icon. onCreate
 * inflates the layout, wires the listeners, creates the controller and starts playback. The
 * controller then reports back through updateState, which sizes the seek bar from the duration and
 * moves it to the current position. While the user drags the bar, mUpdatePosition blocks those
 * position updates; releasing the bar seeks the controller to the chosen progress. Leaving the
 * window stops playback.
 */
package com.obnevio.everconnection.quicknote.dialog

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.evernote.audio.AudioPlayerService
import com.evernote.audio.AudioPlayerState
import com.evernote.audio.TimeFormat
import com.obnevio.everconnection.R
import com.obnevio.everconnection.quicknote.audio.QuickNoteAudioController
import timber.log.Timber
import timber.log.info

class PlayAudioDialog(context: Context, private val audioUri: Uri, private val title: String?) :
    Dialog(context, R.style.EverStyleBottomDialog),
    View.OnClickListener, AudioPlayerService.Callback {
    /**
     * Each view is looked up lazily on first access, so none of these may be read before
     * setContentView runs in onCreate.
     */
    val ivStop by lazy {
        findViewById<ImageView>(R.id.ivStop)
    }

    val ivDelete by lazy {
        findViewById<ImageView>(R.id.ivDelete)
    }

    val tvTimer: TextView by lazy {
        findViewById<TextView>(R.id.timer)
    }

    val tvTimerTotal: TextView by lazy {
        findViewById<TextView>(R.id.timer_total)
    }

    val mProgressbar: SeekBar by lazy {
        findViewById<SeekBar>(R.id.progressbar)
    }

    val ivPause: ImageView by lazy {
        findViewById<ImageView>(R.id.ivPause)
    }

    val ivBackForward: ImageView by lazy {
        findViewById<ImageView>(R.id.ivBackForward)
    }

    val ivFastForward: ImageView by lazy {
        findViewById<ImageView>(R.id.ivFastForward)
    }

    lateinit var mAudioController: QuickNoteAudioController
    /**
     * False only while the user drags the seek bar, so that incoming positions do not pull the
     * thumb away from the finger.
     */
    var mUpdatePosition: Boolean = true
    var mTimeFormatter = TimeFormat.of(0)
    /**
     * Starts at -1 so that the first reported duration always differs and initialises the
     * formatter and the seek bar maximum.
     */
    var mDuration: Int = -1


    fun initTheme() {
        val window = window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }


    fun initView() {
        mProgressbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Fires for both user drags and programmatic progress updates, so the labels
                // follow either source.
                setTextPosition()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mUpdatePosition = false
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mUpdatePosition = true
                mAudioController.seekTo(seekBar.progress)
            }
        })
        ivStop.setOnClickListener(this)
        ivDelete.setOnClickListener(this)
        tvTimerTotal.setOnClickListener(this)
        ivPause.setOnClickListener(this)
        ivBackForward.setOnClickListener(this)
        ivFastForward.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivStop -> {
                dismiss()
                mAudioController.stop()
            }
            R.id.ivDelete -> {
                dismiss()
                handleDeleteAudioFile()
            }
            R.id.ivPause -> {
                mAudioController.togglePlay()
            }
            R.id.ivBackForward -> {
                // Steps the position by 15 in the same units as the seek bar maximum, which is the
                // reported duration; the result is not clamped here.
                mAudioController.seekTo(mProgressbar.progress - 15)
            }
            R.id.ivFastForward -> {
                mAudioController.seekTo(mProgressbar.progress + 15)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, because the lazy view properties look up their views in this
        // content.
        setContentView(R.layout.layout_dialog_play_audio)
        initTheme()
        initView()

        // Assigned before play so that callbacks and clicks that arrive later find the lateinit
        // controller set.
        mAudioController = QuickNoteAudioController(this, false)
        try {
            mAudioController.play(context, audioUri, title)
        } catch (e: Throwable) {
        }
    }



    override fun onDetachedFromWindow() {
        Timber.info { "onDetachedFromWindow" }
        super.onDetachedFromWindow()
        try {
            // If onCreate never ran, the uninitialised lateinit throws here; the catch also
            // absorbs that.
            mAudioController.stop()
        } catch (t: Throwable) {
            t.printStackTrace()
            // ignore it
        }
    }

    fun handleDeleteAudioFile() {
    }


    fun setPlaying(playing: Boolean) {
        ivPause.setImageResource(
            if (playing) R.drawable.vd_dialog_play_pause else
                R.drawable.vd_dialog_play_audio
        )
    }

    fun setTextPosition() {
        setTextPosition(mProgressbar.progress)
    }

    override fun updateState(audioPlayerState: AudioPlayerState): Boolean {
        Timber.info { "updateState: mHasTrack = ${audioPlayerState.mHasTrack}" }
        // A state without a track closes the dialog, and false is returned to the controller.
        if (!audioPlayerState.mHasTrack) {
            // 没有加载音频
            dismiss()
            return false
        }
        // Recomputes only when the duration changes, so the formatter and the seek bar maximum are
        // not rebuilt on every position update.
        if (mDuration != audioPlayerState.mDuration) {
            mDuration = audioPlayerState.mDuration
            mTimeFormatter = TimeFormat.of(mDuration)
            mProgressbar.max = mDuration
        }
        setPlaying(audioPlayerState.mIsPlaying)
        if (mUpdatePosition) {
            mProgressbar.progress = audioPlayerState.mPosition
        }
        return true

    }

    fun setTextPosition(position: Int) {
        tvTimer.text = mTimeFormatter.getTimeString(position)
        // Shows the remaining time as a negative offset; for example, with duration 60000 and
        // position 15000 this formats -45000.
        tvTimerTotal.text = mTimeFormatter.getTimeString(position - mDuration)
    }
}

package com.obnevio.everconnection.quicknote.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import com.evernote.audio.AudioPlayerService
import timber.log.Timber

/**
 *
 * @description 顺便记录录音控制器
 *
 */
class QuickNoteAudioController (
    private val mCallback: AudioPlayerService.Callback,
    private val mShowNotification: Boolean
) {

    private var mService: AudioPlayerService? = null

    /** The binding that play made and the context it was made on; stop releases it. */
    private var mConnection: ServiceConnection? = null
    private var mBoundContext: Context? = null

    //是否手动暂停音频播放
    private var mUserPausedAudio = false

    /**
     * 恢复，即重新进入，若用户有手动点击暂停则不继续播放
     */
    fun onUiResume() {
        // Only a manual pause through togglePlay sets the flag; pause() leaves it unchanged, so a
        // pause caused by leaving the screen is undone here.
        if (!mUserPausedAudio) {
            mService?.resume()
        }
    }

    /**
     * 暂停
     */
    fun pause() {
        mService?.pause()
    }

    /**
     * 播放
     */
    fun play(context: Context, audioSource: Uri, title: String?) {
        // While unbound, playback is deferred until onServiceConnected runs; calls to other
        // methods before then do nothing because mService is still null, except that stop drops
        // the binding.
        if (mService != null) {
            playInService(audioSource, title)
        } else {
            // A binding still waiting for its connection is dropped, so only the latest play
            // starts and one binding is held.
            unbind()
            Timber.i { "Starting service" }
            val intent = Intent(context, AudioPlayerService::class.java)
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                    // Assumes the service returns an AudioPlayerService.Binder; any other binder
                    // type would throw here.
                    mService = (binder as AudioPlayerService.Binder).getService()
                    playInService(audioSource, title)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    // Clearing the reference makes the next play() bind again; until then every
                    // other call but stop is a no-op.
                    mService = null
                }
            }
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            mConnection = connection
            mBoundContext = context
        }
    }

    /**
     * 开始播放音频
     */
    private fun playInService(audioSource: Uri, title: String?) {
        Timber.i { "Playing audio source: $audioSource" }
        mService?.registerCallback(mCallback)
        mService?.play(audioSource, title, mShowNotification)
    }

    /**
     * 进度更新
     */
    fun seekTo(position: Int) {
        mService?.seekTo(position)
    }

    /**
     * 停止播放音频
     */
    fun stop() {
        mService?.stop()
        unbind()
    }

    /**
     * 解除服务绑定，释放绑定时的 context
     */
    private fun unbind() {
        mConnection?.let { mBoundContext?.unbindService(it) }
        mConnection = null
        mBoundContext = null
        mService = null
    }

    /**
     * 点击播放或者暂停
     */
    fun togglePlay() {
        // A null service yields false, so the user is treated as not having paused.
        mUserPausedAudio = mService?.togglePlay() ?: false
    }

}

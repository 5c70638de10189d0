/*
 * Provides two device queries through the application context: an audio file's playback length
 * read with MediaPlayer, and whether AudioManager reports any active recording. A failure to read
 * the length is logged through Timber and returned as 0 rather than thrown.
 */
package com.obnevio.audiotranscribe.common

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import com.evernote.Evernote
import timber.log.Timber

object TranscribeUtils {
    fun getAudioDuration(audioPath: String): Long {
        // 创建 MediaPlayer 实例
        val player = MediaPlayer()
        try {
            // 设置音频文件路径
            player.setDataSource(Evernote.getEvernoteApplicationContext(), Uri.parse(audioPath))
            // 准备音频
            player.prepare()
            // 获取时长（毫秒）
            return player.duration.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "getAudioDuration error:$e")
            }
        } finally {
            // Runs after the return value is computed, so the player is freed on success and
            // failure alike.
            player.release()
        }
        // Reached only after an exception, where 0 means the length could not be read.
        return 0L
    }

    /**
     * 判断其他app，是否正在使用麦克风
     */
    fun isAudioOccupied(): Boolean {
        // If the service is absent or not an AudioManager, the safe cast gives null and the method
        // answers false.
        val audioManager =
            Evernote.getEvernoteApplicationContext().getSystemService(Context.AUDIO_SERVICE)
                    as? AudioManager
        if (audioManager != null && audioManager.activeRecordingConfigurations.isNotEmpty()
        ) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                val size = audioManager.activeRecordingConfigurations.size
                Timber.rawLog(Log.DEBUG, null, null, "size=$size 其他的录音app正在使用麦克风！！！")
            }
            return true
        }
        return false
    }
}

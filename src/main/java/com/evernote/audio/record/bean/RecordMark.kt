package com.evernote.audio.record.bean

import androidx.annotation.Keep

/**
 * <p>
 * 录音中后的标记
 * </p>
 */
@Keep
data class RecordMark(var time: Float, var text: String?)

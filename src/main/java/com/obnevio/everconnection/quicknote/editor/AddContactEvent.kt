package com.obnevio.everconnection.quicknote.editor

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

/**
 * 通知H5 点击了添加人脉
 */
@Keep
@JsonClass(generateAdapter = true)
internal class AddContactEvent : LightNoteEvent()

package com.evernote.android.ce.javascript.initializers

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * JavaScript 初始化需要的数据模型
 *
 * @param noteData note data
 * @param userData user data
 * @param editorPrefs the editor config
 */
@Parcelize
data class JsInitData(
    val noteData: NoteData,
    val userData: UserData,
    val editorPrefs: CommonEditorPrefs
) : Parcelable

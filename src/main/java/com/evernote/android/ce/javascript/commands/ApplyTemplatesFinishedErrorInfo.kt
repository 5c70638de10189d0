/*
 * Holds an optional error code and message, which Gson serializes as errorCode and errorMsg.
 */
package com.evernote.android.ce.javascript.commands

import com.google.gson.annotations.SerializedName

data class ApplyTemplatesFinishedErrorInfo(
    @SerializedName("errorCode") val errorCode: Int? = null,
    @SerializedName("errorMsg") val errorMessage: String?)

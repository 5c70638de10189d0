/*
 * Generic response envelope with code, message, error, payload under "data", status and bind
 * fields; only code 20000 counts as success.
 */
package com.obnevio.everconnection.nameauth.network.http

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResponseJson<T>(
    var code: Int = 0,
    var message: String? = null,
    var error: Error? = null,
    @SerializedName(value = "data") var data: T? = null,
    var status: ResponseStatus? = null,
    val hasBound : Boolean? = false,
    val bindCode : String? = ""
) {
    companion object {
        const val FAIL = 0
        const val SUCCESS = 20000
    }

    fun isCode(code: Int): Boolean {
        return this.code == code
    }

    /**
     * A missing code stays 0, equal to FAIL, so it reads as failure.
     */
    fun isSuccess(): Boolean {
        return isCode(SUCCESS)
    }
}

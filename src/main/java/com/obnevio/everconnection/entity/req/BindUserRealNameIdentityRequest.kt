/*
 * Holds the bind code, ID card number and real name sent to bind a user's real-name identity.
 */
package com.obnevio.everconnection.entity.req

import androidx.annotation.Keep

@Keep
data class BindUserRealNameIdentityRequest(
    val bindCode: String,
    val idCardNumber: String,
    val realName: String
)

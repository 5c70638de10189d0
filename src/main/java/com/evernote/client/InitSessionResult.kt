/*
 * Outcome of a session init; all fields are nullable.
 */
package com.evernote.client

import com.evernote.edam.type.User

data class InitSessionResult(
    val session: EvernoteSession?,

    val user: User?,

    @JvmField
    val authToken: String?,

    val errMessage: String?,

    val extra: String?
)

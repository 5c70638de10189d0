package com.evernote.client

import com.evernote.edam.type.User

data class InitSessionResult(
    @JvmField
    val session: EvernoteSession?,

    @JvmField
    val user: User?,

    @JvmField
    val authToken: String?,

    @JvmField
    val errMessage: String?,

    @JvmField
    val extra: String?
)

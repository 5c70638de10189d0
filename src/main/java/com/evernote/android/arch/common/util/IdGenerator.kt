package com.evernote.android.arch.common.util

import java.util.UUID

/**
 * Callers receive this through injection; DeviceIdGenerator is the implementation provided.
 */
interface IdGenerator {

    /**
     * Create a random UUID
     */
    fun randomUuid(): UUID
}

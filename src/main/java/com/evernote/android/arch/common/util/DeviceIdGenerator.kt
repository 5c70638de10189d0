package com.evernote.android.arch.common.util

import java.util.UUID

/**
 * IdGenerator for use on the app
 */
object DeviceIdGenerator : IdGenerator {
    /**
     * Returns a new random version 4 UUID on each call.
     */
    override fun randomUuid(): UUID = UUID.randomUUID()
}

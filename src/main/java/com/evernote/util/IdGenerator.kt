/*
 * Source of random UUIDs; DeviceIdGenerator fills it with UUID.randomUUID.
 */
package com.evernote.util

import java.util.UUID

interface IdGenerator {
    fun randomUuid(): UUID
}

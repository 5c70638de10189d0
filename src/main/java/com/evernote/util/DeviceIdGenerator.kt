/*
 * IdGenerator that returns a new random version-4 UUID on each call.
 */
package com.evernote.util

import java.util.UUID

class DeviceIdGenerator : IdGenerator {
    override fun randomUuid(): UUID = UUID.randomUUID()
}

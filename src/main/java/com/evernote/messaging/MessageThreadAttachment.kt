/*
 * Sealed base for items attached to a message thread, sharing note-store location and owner
 * fields.
 */
package com.evernote.messaging

sealed class MessageThreadAttachment(
        open val guid: String,
        open val title: String,
        open val noteStoreUrl: String?,
        open val webPrefixUrl: String?,
        open val shardId: String?,
        open val ownerUserId: Int
)

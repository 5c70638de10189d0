/*
 * Note attachment of a message thread; as a data class it gets value equality over all seven
 * fields, including messageId. ownerUserId and messageId default to 0 when omitted.
 */
package com.evernote.messaging

data class MessageThreadNote (
        override val guid: String,
        override val title: String,
        override val noteStoreUrl: String?,
        override val webPrefixUrl: String?,
        override val shardId: String?,
        override val ownerUserId: Int = 0,
        val messageId: Int = 0
): MessageThreadAttachment(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId)

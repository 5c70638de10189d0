package com.evernote.messaging

import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.edam.type.ContactType

/**
 * Models a notebook or note originating from a message thread and shared with the local user
 */
data class SharedWithMeItem(
    override val guid: String,
    override val title: String,
    override val noteStoreUrl: String?,
    override val webPrefixUrl: String?,
    override val shardId: String?,
    override val ownerUserId: Int = 0,
    val messageThreadId: Long = 0L,
    var contactName: String? = null,
    val contactId: String? = null,
    val contactPhotoUrl: String? = null,
    val contactType: ContactType? = null,
    val sentAt: Long = 0L,
    val joined: Boolean = false,
    val type: MessageAttachmentType
) : MessageThreadAttachment(
    guid,
    title,
    noteStoreUrl,
    webPrefixUrl,
    shardId,
    ownerUserId
)

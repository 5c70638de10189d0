/*
 * Carries a notebook attached to a message thread, passing its location fields up to
 * MessageThreadAttachment and adding the owner's name and a business flag.
 */
package com.evernote.messaging

/**
 * Equality and copy use all eight constructor values; omitted ownerUserId becomes 0 and isBusiness
 * false.
 */
data class MessageThreadNotebook(
    override val guid: String,
    override val title: String,
    override val noteStoreUrl: String?,
    override val webPrefixUrl: String?,
    override val shardId: String?,
    override val ownerUserId: Int = 0,
    val ownerName: String?,
    val isBusiness: Boolean = false
) : MessageThreadAttachment(
    guid,
    title,
    noteStoreUrl,
    webPrefixUrl,
    shardId,
    ownerUserId
)

package com.evernote.client

import com.evernote.android.account.service.ServiceInfo

/**
 * Immutable ServiceInfo that pairs a service host with a shard id.
 */
data class AppServiceInfo(
        override val serviceHost: String,
        override val shardId: String
): ServiceInfo

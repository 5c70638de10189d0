package com.evernote.android.account.service

/**
 * Per-account service details, reached through Account.serviceInfo.
 */
interface ServiceInfo {

    /**
     * The host where we can reach the Evernote api.
     */
    val serviceHost: String

    /**
     * The shard id for the current service under which this account operates, for example "s1" for the shard 1.
     */
    val shardId: String
}

/*
 * Callback pair that reports a fetched note shard ID or a failure.
 */
package com.obnevio.summary

interface FetchNoteShardIdCallback{
    fun onFetch(shardId : String)
    fun onFailure()
}

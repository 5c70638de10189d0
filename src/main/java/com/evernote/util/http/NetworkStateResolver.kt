/*
 * Declares one query that tells callers whether the network can be reached now.
 */
package com.evernote.util.http

interface NetworkStateResolver {
    fun isNetworkReachable(): Boolean
}

/*
 * Holds the reply's code and msg, alongside the inherited httpCode; code starts at 0.
 */
package com.obnevio.profile.bean

/**
 * Result of joinSharedNote. code 200 joined; 4011 the note's share limit is reached.
 */
class JoinSharedNote : ProfileBaseBean() {
    var code: Int = 0
    var msg: String? = null
}

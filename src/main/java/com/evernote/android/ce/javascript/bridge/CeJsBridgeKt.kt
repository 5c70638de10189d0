/*
 * Holds the bridge's log tag as a top-level compile-time constant.
 */
package com.evernote.android.ce.javascript.bridge

const val TAG = "CeJsBridge"

package com.evernote.android.pagecam

/**
 * Two-element array of zeros. Arrays are mutable, so a write into it changes the value for every
 * user of this shared top-level val.
 */
val sizeIgnored = intArrayOf(0, 0)

/*
 * Pairs an update-found flag with an optional, nullable download Uri.
 */
package com.evernote.common.util

import android.net.Uri

data class AutoUpdateInfo(
        val isUpdateFound: Boolean,
        val downloadUri: Uri?
)

/*
 * Two item versions, each tagged with the suffix "_old" or "_new".
 */
package com.evernote.android.media.processor

enum class MediaProcessorItemType(val suffix: String) {
    ORIGINAL("_old"),
    NEW("_new");
}

/*
 * Lists three decision states; since they are stored by name, renaming a constant breaks values
 * already stored.
 */
package com.evernote.android.media.processor

/**
 * What the user decided about a processed item: nothing yet, saved it as a note, or ignored it.
 * Persisted by name.
 */
enum class MediaProcessorDecision {
    ACTIVE,
    SAVED,
    IGNORED
}

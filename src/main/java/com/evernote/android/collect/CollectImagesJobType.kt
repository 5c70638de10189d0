package com.evernote.android.collect

/**
 * Ordinals are persisted in job extras, so the constant order must not change.
 */
enum class CollectImagesJobType {
    FULL_PIPELINE, // normal scheduling, includes all steps
    ONLY_PASSED_URIS, // reads only the passed URIs to add to Collect
    IMMEDIATELY // normal scheduling, but not for 15-30s, but right now
}

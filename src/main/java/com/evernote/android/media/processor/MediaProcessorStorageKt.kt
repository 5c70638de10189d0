/*
 * Name of the preferences file, and the keys for pipeline, items and counter.
 */
@file:JvmName("MediaProcessorStorageKt")

package com.evernote.android.media.processor

const val PREF_NAME = "media_processor_storage"
const val URIS_IN_PIPELINE = "URIS_IN_PIPELINE"
const val ITEMS = "MEDIA_PROCESSOR_ITEMS"
const val IMAGE_ID_COUNTER = "IMAGE_ID_COUNTER"

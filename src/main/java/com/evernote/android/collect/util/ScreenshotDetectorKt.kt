@file:JvmName("ScreenshotDetectorKt")

package com.evernote.android.collect.util

/**
 * Filter path elements indicating that it is a screenshot
 */
val filteredElements = listOf("screenshot", "screen_shot")

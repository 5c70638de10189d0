/*
 * Keeps the dialog's screen title and forwarded extras under fixed keys in an arguments Bundle,
 * through extension properties that both the writing and the reading side use.
 */
package com.evernote.messaging.notesoverview.shortcut

import android.os.Bundle

/*
 * The arguments CreateShortcutDialog.create() stores and the dialog reads back.
 */

private const val EXTRA_SCREEN_TITLE = "EXTRA_SCREEN_TITLE"
private const val EXTRA_FORWARDED_EXTRAS = "EXTRA_FORWARDED_EXTRAS"

internal var Bundle.screenTitle: CharSequence?
    get() = getCharSequence(EXTRA_SCREEN_TITLE)
    set(value) = putCharSequence(EXTRA_SCREEN_TITLE, value)

/**
 * Reading never gives null: a missing entry yields Bundle.EMPTY.
 */
internal var Bundle.forwardedExtras: Bundle
    get() = getBundle(EXTRA_FORWARDED_EXTRAS) ?: Bundle.EMPTY
    set(value) = putBundle(EXTRA_FORWARDED_EXTRAS, value)

/*
 * Mutable holder for a single dark-mode flag that can be reassigned after creation.
 */
package com.obnevio.everconnection.quicknote

import androidx.annotation.Keep

@Keep
data class ModeElement(var darkMode: Boolean)

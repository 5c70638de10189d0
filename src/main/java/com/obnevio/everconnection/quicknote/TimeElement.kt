/*
 * Wraps one timestamp kept as text; @Keep stops shrinkers removing it.
 */
package com.obnevio.everconnection.quicknote

import androidx.annotation.Keep

@Keep
data class TimeElement(
    val timestamp: String
)

/*
 * Immutable pair of a location name and its detail text, both required.
 */
package com.obnevio.everconnection.quicknote

import androidx.annotation.Keep

@Keep
data class LocationElement(val name: String,
                           val detail: String
)

/*
 * A rectangle given by four float edges, converted to and from JSON by
 * DimensionsRectangleJsonAdapter.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DimensionsRectangle(
    val top: Float,
    val left: Float,
    val bottom: Float,
    val right: Float
)

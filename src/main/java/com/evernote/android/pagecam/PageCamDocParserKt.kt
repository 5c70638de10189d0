/*
 * XmlPullParser helpers that PageCamDocParser uses to read integer attributes and element text.
 */
@file:JvmName("PageCamDocParserKt")

package com.evernote.android.pagecam

import org.xmlpull.v1.XmlPullParser

fun XmlPullParser.readIntAttribute(name: String, default: Int = 0): Int =
    this.getAttributeValue(null, name)?.toInt() ?: default

fun XmlPullParser.readText(): String? {
    var result: String? = null
    // If the next event is not text, as with an empty element, this returns null and leaves the
    // parser on that event.
    if (this.next() == XmlPullParser.TEXT) {
        result = this.text
        this.next()
    }
    return result
}

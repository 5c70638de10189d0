/*
 * Decides whether ENML content can be opened in the native editor by scanning its tags against a
 * fixed allow-list. A pull parser from a shared factory walks the document, and only start-tag
 * names are checked, without their attributes or text. The first tag missing from the list stops
 * the scan, gets logged, and can be reported through an optional ReasonForHtml. Any parse failure
 * makes the content count as not editable.
 */
package com.evernote.note.composer.richtext

import android.util.Log
import com.evernote.enml.ENMLInfo
import com.evernote.enml.XmlParserFactory

import java.io.Reader
import java.util.HashMap
import java.util.Locale

import org.xmlpull.v1.XmlPullParser

import timber.log.Timber

object NativeEditorUtil {
    /**
     * A single factory is shared by every call, and each call asks it for a new parser.
     */
    @JvmField
    val factory = XmlParserFactory()
    const val blank = ""
    /**
     * The map is used as a set: only the keys matter, and every value is the blank string.
     */
    @JvmField
    val editableTags = HashMap<String, String>()

    init {
        editableTags["br"] = blank
        editableTags["p"] = blank
        editableTags["div"] = blank
        editableTags["font"] = blank
        editableTags["span"] = blank
        editableTags["b"] = blank
        editableTags["i"] = blank
        editableTags["u"] = blank
        editableTags["em"] = blank
        editableTags["strong"] = blank
        editableTags["a"] = blank
        editableTags["pre"] = blank
        editableTags["ul"] = blank
        editableTags["ol"] = blank
        editableTags["li"] = blank
        editableTags["strike"] = blank
        editableTags["sup"] = blank
        editableTags["sub"] = blank
        editableTags["en-todo"] = blank
        editableTags["en-note"] = blank
        editableTags["hr"] = blank
        editableTags["table"] = blank
        editableTags["tbody"] = blank
        editableTags["tr"] = blank
        editableTags["td"] = blank
        editableTags["th"] = blank
        editableTags["en-crypt"] = blank
        editableTags["h1"] = blank
        editableTags["h2"] = blank
        editableTags["h3"] = blank
        editableTags["h4"] = blank
        editableTags["h5"] = blank
        editableTags["h6"] = blank
        editableTags["blockquote"] = blank
        editableTags["colgroup"] = blank
        editableTags["col"] = blank
        editableTags["s"] = blank
        editableTags["en-media"] = blank
    }

    /**
     * Check the ENML content and try to determine whether the native editor can handle the content of the note.
     */
    @JvmStatic
    @JvmOverloads
    fun isEditableByNativeEditor(reader: Reader, reason: ENMLInfo.ReasonForHtml? = null): Boolean {
        try {
            factory.newPullParser().apply {
                setInput(reader)
                // This local copy shadows the parser's eventType property inside apply, then
                // advances through next() until END_DOCUMENT.
                var eventType = eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Names are lowercased before lookup, so a tag such as "DIV" matches the
                        // "div" key.
                        val tagName = name.lowercase(Locale.getDefault())

                        // For example, in "<en-note><div>x</div><img/></en-note>" the img tag is
                        // not a key, so the scan stops there, reason is set to "img", and the
                        // method returns false.
                        if (!editableTags.containsKey(tagName)) {
                            if (Timber.isLoggable(Log.DEBUG, null)) {
                                Timber.rawLog(Log.DEBUG, null, null, "Not editable, tag:$tagName")
                            }
                            reason?.let {
                                it.reason = tagName
                                // reason type for an unsupported tag
                                it.reasonType = 1
                            }
                            // Returning here leaves the reader only partly consumed.
                            return false
                        }
                    }
                    eventType = next()
                }
            }

            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Content is editable.")
            }
            // This is reached only after every start tag in the document matched the allow-list.
            return true
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, e, "Failed to parse ENML. Returning uneditable.")
            }
            return false
        }
    }
}

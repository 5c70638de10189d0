package com.evernote.android.ce.event

/**
 * Base class of the event messages exchanged with the editor's JavaScript side.
 */
open class CeEvent {

    /*
        All known event classes are the keys of `messageMapping`.
     */
    companion object {
        /**
         * A class that is not a key in messageMapping can never be produced by
         * CeJavascriptEventParser.parse.
         */
        internal val subClasses = messageMapping.keys

    }
}

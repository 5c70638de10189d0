/*
 * Turns named JavaScript event messages into CeEvent objects and turns events and payloads back
 * into JSON. All of this uses one Moshi instance extended with FormDialogElementFactory.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElementFactory
import com.squareup.moshi.Moshi
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CeJavascriptEventParser @Inject constructor(
    moshi: Moshi
) {
    private val moshi = moshi
        .newBuilder()
        .add(FormDialogElementFactory())
        .build()

    /**
     * Built once from messageMapping, so every key has a messageId and none throws here.
     */
    private val eventTypes =
        CeEvent.subClasses.associateBy { it.messageId() }

    @Throws(IOException::class)
    fun parse(eventName: String, message: String): CeEvent? {
        // An unknown name returns null without reading message; malformed JSON throws from the
        // adapter.
        return eventTypes[eventName]
            ?.let { clazz ->
                moshi.adapter(clazz).fromJson(message)
            }
    }

    fun toMessage(ceEvent: CeEvent): String {
        // Uses the runtime class, so the subclass's own adapter writes its fields.
        return moshi.adapter(ceEvent.javaClass).toJson(ceEvent)
    }

    fun toMessage(payloads: Array<Payload>): String {
        return moshi.adapter(Array<Payload>::class.java).toJson(payloads)
    }
}

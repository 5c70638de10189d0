/*
 * Turns a message name and optional payload from the page into a LightNoteEvent, and serializes
 * events back to JSON with Moshi. Unknown names yield null; an empty or "{}" payload yields a
 * default-constructed instance of the mapped class.
 */
package com.obnevio.everconnection.quicknote.editor

import android.text.TextUtils

import com.squareup.moshi.Moshi
import com.obnevio.everconnection.quicknote.event.DeleteContactEvent

import java.io.IOException

object LightNoteEventParser {

    private val moshi = Moshi.Builder().build()
    private val eventTypes: Map<String, Class<out LightNoteEvent>>

    init {
        // Inverts lightNoteEventMapping, so for example "ready" resolves to OnReadyEvent.
        eventTypes = LightNoteEvent.subClasses.associateBy { it.messageId() }
    }

    @Throws(IOException::class, IllegalAccessException::class, InstantiationException::class)
    fun parse(eventName: String, message: String?): LightNoteEvent? {

        val eventType = eventTypes[eventName] ?: return null

        return if (TextUtils.isEmpty(message) || message.equals("{}")) {
            //没有数据
            eventType.newInstance()
        } else when (eventName) {
        /**
         * 点击了删除联系人
         */
            "userDeleteContact" -> {
                // This payload is not parsed: the raw message string is stored as contacts.
                val contactEvent = eventType.newInstance()
                (contactEvent as DeleteContactEvent).contacts = message
                contactEvent
            }
            else -> {
                moshi.adapter(eventType)
                        .fromJson(message!!)
            }
        }
    }

    fun toMessage(ceEvent: LightNoteEvent): String{
        return moshi.adapter(ceEvent.javaClass).toJson(ceEvent)
    }

}

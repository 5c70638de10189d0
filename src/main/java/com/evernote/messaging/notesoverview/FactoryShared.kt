/*
 * Groups items by the month they were sent. Each key is a send timestamp, and dateFormat turns it
 * into a year-month name shared by all items from that month. Groups stay in the order the query
 * returned them.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import java.text.SimpleDateFormat
import java.util.Locale

internal class FactoryShared(
        messageUtil: MessageUtil) :
        Factory(messageUtil) {

    val dateFormat = SimpleDateFormat("yyyy年MM月 ", Locale.getDefault())

    override fun createGroupName(note: SharedWithMeItem, key: String) = dateFormat.format(key.toLong())

    override fun createKey(note: SharedWithMeItem) = note.sentAt.toString()

    override fun sortGroupsInCode() = false

    override fun keyAndNameEqual() = false
}

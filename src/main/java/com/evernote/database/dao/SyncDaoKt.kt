/*
 * These helpers write ContentValues filled by a caller's lambda into usn_state with no WHERE
 * clause, so every row changes; the AppAccount form only picks the account's writable database.
 */
@file:JvmName("SyncDaoKt")

package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.evernote.client.AppAccount

import java.io.IOException

@Throws(IOException::class)
fun AppAccount.updateSyncStateTable(
    valuesUpdateAction: (ContentValues) -> Unit
) {
    val db = databaseHelper.writableDatabase
    db.updateSyncStateTable(valuesUpdateAction)
}

fun SQLiteDatabase.updateSyncStateTable(valuesUpdateAction: (ContentValues) -> Unit) {
    val values = ContentValues()
    valuesUpdateAction(values)
    update("usn_state", values, null, null)
}

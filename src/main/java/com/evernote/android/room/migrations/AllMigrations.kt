/*
 * Lists the Room migrations to apply; here only the 126 to 127 step.
 */
package com.evernote.android.room.migrations

import androidx.room.migration.Migration

val ALL_MIGRATIONS: Array<Migration> = arrayOf(
    Migration126To127
)

/*
 * Upgrades the database schema from version 126 to 127 by running a fixed sequence of helper
 * migrations, one after another, each given the same database handle. Room picks this object when
 * it opens a database stored at version 126 and the declared version is 127. The helpers share no
 * state beyond that handle and the tables it exposes, and none of them returns a value. If any
 * helper throws, the exception leaves migrate at once and the helpers after it never run.
 */
package com.evernote.android.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.evernote.android.room.migrations.legacy.Migration126To127DataLossReports
import com.evernote.android.room.migrations.legacy.Migration126To127DuplicateRemoteNotebooks
import com.evernote.android.room.migrations.legacy.Migration126To127ErrorLogs
import com.evernote.android.room.migrations.legacy.Migration126To127GuidUpdates
import com.evernote.android.room.migrations.legacy.Migration126To127Identities
import com.evernote.android.room.migrations.legacy.Migration126To127LinkedNotesTable
import com.evernote.android.room.migrations.legacy.Migration126To127LinkedNoteTagTable
import com.evernote.android.room.migrations.legacy.Migration126To127LinkedResources
import com.evernote.android.room.migrations.legacy.Migration126To127LinkedSearchHistory
import com.evernote.android.room.migrations.legacy.Migration126To127LinkedTagsTable
import com.evernote.android.room.migrations.legacy.Migration126To127MessageAttachmentsTable
import com.evernote.android.room.migrations.legacy.Migration126To127MessageThreadChangesTable
import com.evernote.android.room.migrations.legacy.Migration126To127MessageThreadsTable
import com.evernote.android.room.migrations.legacy.Migration126To127MessagesTable
import com.evernote.android.room.migrations.legacy.Migration126To127NoteTagTable
import com.evernote.android.room.migrations.legacy.Migration126To127NoteUploadStateTable
import com.evernote.android.room.migrations.legacy.Migration126To127NotebooksTable
import com.evernote.android.room.migrations.legacy.Migration126To127NotesTable
import com.evernote.android.room.migrations.legacy.Migration126To127OutboundMessageAttachmentsTable
import com.evernote.android.room.migrations.legacy.Migration126To127OutboundMessageThreadChangesTable
import com.evernote.android.room.migrations.legacy.Migration126To127OutboundMessageThreadsTable
import com.evernote.android.room.migrations.legacy.Migration126To127OutboundMessagesTable
import com.evernote.android.room.migrations.legacy.Migration126To127OutboundReshareRecipients
import com.evernote.android.room.migrations.legacy.Migration126To127OutboundThreadContacts
import com.evernote.android.room.migrations.legacy.Migration126To127RemoteNotebooksTable
import com.evernote.android.room.migrations.legacy.Migration126To127ResourcesTable
import com.evernote.android.room.migrations.legacy.Migration126To127SavedSearchesTable
import com.evernote.android.room.migrations.legacy.Migration126To127SearchResultsTable
import com.evernote.android.room.migrations.legacy.Migration126To127SharedNotebooksTable
import com.evernote.android.room.migrations.legacy.Migration126To127SharedNotesTable
import com.evernote.android.room.migrations.legacy.Migration126To127ShortcutsLogTable
import com.evernote.android.room.migrations.legacy.Migration126To127SmartTagsTable
import com.evernote.android.room.migrations.legacy.Migration126To127SnippetsTable
import com.evernote.android.room.migrations.legacy.Migration126To127StringGroupingLookupTable
import com.evernote.android.room.migrations.legacy.Migration126To127SyncErrorsTable
import com.evernote.android.room.migrations.legacy.Migration126To127TagsTable
import com.evernote.android.room.migrations.legacy.Migration126To127UserInfoTable
import com.evernote.android.room.migrations.legacy.Migration126To127UserProfilesTable
import com.evernote.android.room.migrations.legacy.Migration126To127UsnStateTable
import com.evernote.android.room.migrations.legacy.Migration126To127WorkspaceMembershipsTable
import com.evernote.android.room.migrations.legacy.Migration126To127WorkspacesTable

/**
 * Migration(126, 127) sets the start and end versions, so Room runs this step only for an upgrade
 * from exactly 126 to 127.
 */
object Migration126To127 : Migration(126, 127) {
    /**
     * Nothing here writes the version number; 127 is recorded only after this method returns
     * without throwing, so a failure leaves the stored version at 126.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        // The data-loss helper deletes rows whose guid is null before copying its table, so those
        // rows are gone for good once the step completes.
        Migration126To127DataLossReports.migrate(db)
        Migration126To127DuplicateRemoteNotebooks.migrate(db)
        Migration126To127ErrorLogs.migrate(db)
        Migration126To127GuidUpdates.migrate(db)
        // The identities helper likewise deletes rows whose identity_id is null before rebuilding
        // its table.
        Migration126To127Identities.migrate(db)
        Migration126To127LinkedNotesTable.migrate(db)
        // This helper only swaps the indexes on linked_note_tag and leaves its rows untouched.
        Migration126To127LinkedNoteTagTable.migrate(db)
        Migration126To127LinkedResources.migrate(db)
        Migration126To127LinkedSearchHistory.migrate(db)
        Migration126To127LinkedTagsTable.migrate(db)
        Migration126To127MessageAttachmentsTable.migrate(db)
        // Messages run before message thread changes and message threads, unlike the alphabetical
        // import list; execution follows this call order, not the imports.
        Migration126To127MessagesTable.migrate(db)
        Migration126To127MessageThreadChangesTable.migrate(db)
        Migration126To127MessageThreadsTable.migrate(db)
        Migration126To127NotebooksTable.migrate(db)
        Migration126To127NotesTable.migrate(db)
        Migration126To127NoteTagTable.migrate(db)
        Migration126To127NoteUploadStateTable.migrate(db)
        Migration126To127OutboundMessageAttachmentsTable.migrate(db)
        Migration126To127OutboundMessagesTable.migrate(db)
        Migration126To127OutboundMessageThreadChangesTable.migrate(db)
        Migration126To127OutboundMessageThreadsTable.migrate(db)
        Migration126To127OutboundReshareRecipients.migrate(db)
        Migration126To127OutboundThreadContacts.migrate(db)
        Migration126To127RemoteNotebooksTable.migrate(db)
        Migration126To127ResourcesTable.migrate(db)
        Migration126To127SavedSearchesTable.migrate(db)
        Migration126To127SearchResultsTable.migrate(db)
        Migration126To127SharedNotebooksTable.migrate(db)
        Migration126To127SharedNotesTable.migrate(db)
        Migration126To127ShortcutsLogTable.migrate(db)
        Migration126To127SmartTagsTable.migrate(db)
        Migration126To127SnippetsTable.migrate(db)
        Migration126To127StringGroupingLookupTable.migrate(db)
        Migration126To127SyncErrorsTable.migrate(db)
        Migration126To127TagsTable.migrate(db)
        Migration126To127UserInfoTable.migrate(db)
        Migration126To127UserProfilesTable.migrate(db)
        Migration126To127UsnStateTable.migrate(db)
        Migration126To127WorkspaceMembershipsTable.migrate(db)
        Migration126To127WorkspacesTable.migrate(db)
    }
}

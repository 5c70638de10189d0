/*
 * Declares the app's Room database: every entity table, schema version 127, and two DAO accessors.
 * A companion factory builds it under a given file name with every migration in ALL_MIGRATIONS
 * registered. Room generates the concrete subclass at compile time. Because exportSchema is true,
 * the annotation processor writes each version's schema to JSON, which migration tests can compare
 * against.
 */
package com.evernote.android.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evernote.android.room.dao.DataLossReportDao
import com.evernote.android.room.dao.DuplicateRemoteNotebookDao
import com.evernote.android.room.entity.DataLossReport
import com.evernote.android.room.entity.DuplicateRemoteNotebook
import com.evernote.android.room.entity.ErrorLog
import com.evernote.android.room.entity.GuidUpdate
import com.evernote.android.room.entity.Identity
import com.evernote.android.room.entity.LinkedNote
import com.evernote.android.room.entity.LinkedNoteAttributesMapData
import com.evernote.android.room.entity.LinkedNoteTag
import com.evernote.android.room.entity.LinkedResource
import com.evernote.android.room.entity.LinkedResourceAppData
import com.evernote.android.room.entity.LinkedSearchHistory
import com.evernote.android.room.entity.LinkedTag
import com.evernote.android.room.entity.Message
import com.evernote.android.room.entity.MessageAttachment
import com.evernote.android.room.entity.MessageThread
import com.evernote.android.room.entity.MessageThreadChange
import com.evernote.android.room.entity.MessageThreadParticipant
import com.evernote.android.room.entity.Note
import com.evernote.android.room.entity.NoteAttributesMapData
import com.evernote.android.room.entity.NoteTag
import com.evernote.android.room.entity.NoteUploadState
import com.evernote.android.room.entity.Notebook
import com.evernote.android.room.entity.OutboundMessage
import com.evernote.android.room.entity.OutboundMessageAttachment
import com.evernote.android.room.entity.OutboundMessageThread
import com.evernote.android.room.entity.OutboundMessageThreadChange
import com.evernote.android.room.entity.OutboundReshareRecipient
import com.evernote.android.room.entity.OutboundThreadContact
import com.evernote.android.room.entity.RemoteNotebook
import com.evernote.android.room.entity.Resource
import com.evernote.android.room.entity.ResourceAppData
import com.evernote.android.room.entity.SavedSearch
import com.evernote.android.room.entity.SearchResult
import com.evernote.android.room.entity.SharedNote
import com.evernote.android.room.entity.SharedNotebook
import com.evernote.android.room.entity.ShortcutLog
import com.evernote.android.room.entity.SmartTag
import com.evernote.android.room.entity.Snippet
import com.evernote.android.room.entity.StringGroupingLookup
import com.evernote.android.room.entity.SyncError
import com.evernote.android.room.entity.Tag
import com.evernote.android.room.entity.UserInfo
import com.evernote.android.room.entity.UserProfile
import com.evernote.android.room.entity.UsnState
import com.evernote.android.room.entity.Workspace
import com.evernote.android.room.entity.WorkspaceMembership
import com.evernote.android.room.entity.WorkspaceToNotebook
import com.evernote.android.room.migrations.ALL_MIGRATIONS

/**
 * Each listed class becomes a table. Adding, removing or altering one needs a higher version and a
 * matching migration in ALL_MIGRATIONS. Otherwise Room throws IllegalStateException when an older
 * file is opened, because no destructive fallback is configured.
 */
@Database(
        entities = [
            DataLossReport::class,
            DuplicateRemoteNotebook::class,
            ErrorLog::class,
            GuidUpdate::class,
            Identity::class,
            LinkedNote::class,
            LinkedNoteAttributesMapData::class,
            LinkedNoteTag::class,
            LinkedResource::class,
            LinkedResourceAppData::class,
            LinkedSearchHistory::class,
            LinkedTag::class,
            Message::class,
            MessageAttachment::class,
            MessageThread::class,
            MessageThreadChange::class,
            MessageThreadParticipant::class,
            Note::class,
            NoteAttributesMapData::class,
            Notebook::class,
            NoteTag::class,
            NoteUploadState::class,
            OutboundMessage::class,
            OutboundMessageAttachment::class,
            OutboundMessageThread::class,
            OutboundMessageThreadChange::class,
            OutboundReshareRecipient::class,
            OutboundThreadContact::class,
            RemoteNotebook::class,
            Resource::class,
            ResourceAppData::class,
            SavedSearch::class,
            SearchResult::class,
            SharedNote::class,
            SharedNotebook::class,
            ShortcutLog::class,
            SmartTag::class,
            Snippet::class,
            StringGroupingLookup::class,
            SyncError::class,
            Tag::class,
            UserInfo::class,
            UserProfile::class,
            UsnState::class,
            Workspace::class,
            WorkspaceMembership::class,
            WorkspaceToNotebook::class],
        version = 127,
        exportSchema = true)
/**
 * Abstract because Room generates the implementation; instances come only from get.
 */
abstract class EvernoteDatabase : RoomDatabase() {

    // Room implements these; only two DAOs are exposed, although many more tables are declared.
    abstract fun dataLossReportDao(): DataLossReportDao
    abstract fun duplicateRemoteNotebookDao(): DuplicateRemoteNotebookDao

    companion object {
        /**
         * JvmStatic lets Java call EvernoteDatabase.get(context, name), and operator lets Kotlin
         * write EvernoteDatabase[context, name]. Synchronized locks on the companion, so
         * concurrent calls build one at a time. Every call still returns a new instance that the
         * caller must keep and close.
         */
        @JvmStatic
        @Synchronized
        operator fun get(context: Context, name: String): EvernoteDatabase {
            // applicationContext keeps the database from holding a shorter-lived Activity context.
            // name is the file inside the app's databases directory. build() does not open the
            // file; the version check and migrations run on first access. For example, a stored
            // version 125 is upgraded through the registered 125→126 and 126→127 steps.
            return Room.databaseBuilder(context.applicationContext, EvernoteDatabase::class.java, name)
                    .addMigrations(*ALL_MIGRATIONS)
                    .build()
        }
    }
}

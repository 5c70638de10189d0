/*
 * Defines the Room row for a notebook held in the remote_notebooks table, indexed by notebook_guid
 * so rows can be found by notebook. The same immutable value is also Parcelable through
 * @Parcelize, so one instance can be stored by Room and passed between Android components. Room
 * builds the table from the constructor parameters. Columns whose types SQLite cannot hold
 * directly are stored through the converters listed on the class.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.NotebookRestrictionsConverter
import com.evernote.android.room.converter.RemoteSourceConverter
import com.evernote.android.room.converter.SubscriptionSettingsConverter
import com.evernote.android.room.converter.SyncModeConverter
import com.evernote.android.room.converter.UriConverter
import com.evernote.android.room.types.sync.RemoteSource
import com.evernote.android.room.types.sync.SubscriptionSettings
import com.evernote.android.room.types.sync.SyncMode
import com.evernote.edam.type.NotebookRestrictions
import kotlinx.android.parcel.Parcelize

/**
 * Entity class for remote notebooks, stored in the remote_notebooks table.
 */
@Parcelize
@Entity(tableName = "remote_notebooks",
    indices = [
        Index(value = ["notebook_guid"], name = "index_remote_notebooks_notebook_guid"),
        Index(
            value = ["name_string_group", "name_num_val", "share_name", "share_name"],
            name = "index_remote_notebooks_share_name"),
    ]
)
/**
 * Declared on the entity, these converters cover all of its fields. They let Room store the
 * restrictions, remote source, subscription settings, sync mode and the three Uri fields (uri,
 * noteStoreUrl, webPrefixUrl) as column values and rebuild them when reading.
 */
@TypeConverters(
    NotebookRestrictionsConverter::class,
    RemoteSourceConverter::class,
    SubscriptionSettingsConverter::class,
    SyncModeConverter::class,
    UriConverter::class
)
data class RemoteNotebook(
        @PrimaryKey val guid: String,
        @ColumnInfo(name = "usn") val usn: Int = 0,
        @ColumnInfo(name = "share_name") val name: String? = null,
        @ColumnInfo(name = "user_name") val username: String? = null,
        @ColumnInfo(name = "shard_id") val shardId: String? = null,
        @ColumnInfo(name = "share_key") val sharedNotebookGlobalId: String? = null,
        val uri: Uri? = null,
        @ColumnInfo(name = "uploaded") val uploadedSize: Long = 0L,
        @ColumnInfo(name = "sync_mode") val syncMode: SyncMode = SyncMode.NONE,
        @ColumnInfo(name = "notebook_guid") val notebookGuid: String? = null,
        @ColumnInfo(name = "notestore_url") val noteStoreUrl: Uri? = null,
        @ColumnInfo(name = "web_prefix_url") val webPrefixUrl: Uri? = null,
        @ColumnInfo(name = "stack") val stackName: String? = null,
        @ColumnInfo(name = "dirty") val isDirty: Boolean = false,
        @ColumnInfo(name = "permissions") val notebookRestrictions: NotebookRestrictions = NotebookRestrictions(),
        @ColumnInfo(name = "business_id") val businessId: Int? = null,
        @ColumnInfo(name = "subscription_settings") val subscriptionSettings: SubscriptionSettings = SubscriptionSettings.NONE,
        @ColumnInfo(name = "are_subscription_settings_dirty") val areSubscriptionSettingsDirty: Boolean = false,
        @ColumnInfo(name = "share_id") val shareId: Int? = null,
        @ColumnInfo(name = "user_id") val userId: Int? = 0,
        @ColumnInfo(name = "needs_catch_up") val needsCatchUp: Boolean = false,
        @ColumnInfo(name = "note_count") val noteCount: Int = 0,
        @ColumnInfo(name = "nb_order") val notebookOrder: Long = 0L,
        @ColumnInfo(name = "linked_update_count") val linkedUpdateCount: Int = 0,
        val contact: String? = null,
        @ColumnInfo(name = "user_last_updated") val userLastUpdatedTimestamp: Long? = 0L,
        @ColumnInfo(name = "published_to_business") val isPublishedToBusiness: Boolean = false,
        @ColumnInfo(name = "share_name_dirty") val isShareNameDirty: Boolean = false,
        @ColumnInfo(name = "stack_dirty") val isStackNameDirty: Boolean = false,
        @ColumnInfo(name = "downloaded") val isDownloaded: Boolean = false,
        @ColumnInfo(name = "name_string_group") val nameStringGroup: String? = null,
        @ColumnInfo(name = "name_num_val") val nameNumVal: Int? = 0,
        @ColumnInfo(name = "stack_string_group") val stackStringGroup: String? = null,
        @ColumnInfo(name = "stack_num_val") val stackNumVal: Int? = 0,
        @ColumnInfo(name = "remote_source") val remoteSource: RemoteSource,
        @ColumnInfo(name = "notebook_usn") val notebookUsn: Int = 0,
        @ColumnInfo(name = "service_updated") val serviceUpdatedTimestamp: Long? = 0L,
        @ColumnInfo(name = "service_created") val serviceCreatedTimestamp: Long? = 0L,
        @ColumnInfo(name = "workspace_association_dirty") val isWorkspaceAssociationDirty: Boolean = false
) : Parcelable

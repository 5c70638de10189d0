/*
 * Stores one recipient's membership in a workspace as a Room row that can also be parcelled. The
 * composite key of workspace guid, recipient type and recipient id allows one row per recipient
 * per workspace, while a workspace can hold many recipients. Every other column is nullable and
 * defaults to null, so a row can be built from the three key values alone.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.converter.RecipientTypeConverter
import com.evernote.android.room.converter.WorkspacePrivilegeLevelConverter
import com.evernote.edam.membership.RecipientType
import com.evernote.edam.space.WorkspacePrivilegeLevel
import kotlinx.android.parcel.Parcelize

/**
 * Room uses these converters to store the RecipientType and WorkspacePrivilegeLevel properties.
 * privilege has no ColumnInfo, so its column takes the property name.
 */
@TypeConverters(RecipientTypeConverter::class, WorkspacePrivilegeLevelConverter::class)
@Entity(tableName = "workspaces_membership",
        primaryKeys = ["workspace_guid",
            "recipient_type",
            "recipient_id"])
@Parcelize
data class WorkspaceMembership(
    @ColumnInfo(name = "workspace_guid")
    val workspaceGuid: String,
    @ColumnInfo(name = "recipient_type")
    val recipientType: RecipientType,
    @ColumnInfo(name = "recipient_id")
    val recipientId: Int,
    @ColumnInfo(name = "sharer_user_id")
    val sharerUserId: Int? = null,
    @ColumnInfo(name = "entity_owner_id")
    val entityOwnerId: Int? = null,
    @ColumnInfo(name = "service_created")
    val serviceCreatedAtTimestamp: Long? = null,
    @ColumnInfo(name = "service_updated")
    val serviceUpdatedAtTimestamp: Long? = null,
    val privilege: WorkspacePrivilegeLevel? = null,
    @ColumnInfo(name = "restrictions_for_manage")
    val restrictionsForManage: Long? = null
) : Parcelable

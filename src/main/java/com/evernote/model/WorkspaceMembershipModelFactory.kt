/*
 * Creates WorkspaceMembershipModel instances from three sources. One is a cursor row using the
 * same column names that toContentValues writes. Another is a WorkspaceMembership, whose common
 * part supplies the recipient, sharer, owner and timestamp fields. The last is a default
 * membership for a local user.
 */
package com.evernote.model

import android.database.Cursor

import com.evernote.edam.membership.RecipientType
import com.evernote.edam.space.WorkspaceMembership
import com.evernote.edam.space.WorkspacePrivilegeLevel

object WorkspaceMembershipModelFactory {
   fun fromCursor(c: Cursor): WorkspaceMembershipModel {
      val guid = c.getString(c.getColumnIndex("workspace_guid"))
      // The recipient type and privilege enums are rebuilt from their stored integers with
      // findByValue, reversing the value-based storage in toContentValues.
      val recipientType = RecipientType.findByValue(c.getInt(c.getColumnIndex("recipient_type")))
      val recipientId = c.getLong(c.getColumnIndex("recipient_id"))
      val sharerUserId = c.getInt(c.getColumnIndex("sharer_user_id"))
      val entityOwnerId = c.getInt(c.getColumnIndex("entity_owner_id"))
      val serviceCreate = c.getLong(c.getColumnIndex("service_created"))
      val serviceUpdated = c.getLong(c.getColumnIndex("service_updated"))
      val privilege = WorkspacePrivilegeLevel.findByValue(c.getInt(c.getColumnIndex("privilege")))

      return WorkspaceMembershipModel(
         guid, recipientType, recipientId, sharerUserId,
         entityOwnerId, serviceCreate, serviceUpdated, privilege
      )
   }

   fun fromWorkspaceMembership(membership: WorkspaceMembership): WorkspaceMembershipModel{
      return WorkspaceMembershipModel(
         membership.workspaceGuid,
         membership.common.recipientType,
         membership.common.recipientId,
         membership.common.sharerUserId,
         membership.common.entityOwnerId,
         membership.common.serviceCreated,
         membership.common.serviceUpdated,
         membership.privilege
      )
   }

   /**
    * Makes the given user both recipient and sharer with EDIT_AND_MANAGE privilege. For example,
    * userId 42 gives recipientId 42L and sharerUserId 42. Owner and timestamps stay null, so
    * toContentValues omits them.
    */
   fun localUser(workspaceGuid: String, userId: Int): WorkspaceMembershipModel {
      return WorkspaceMembershipModel(
         guid = workspaceGuid,
         recipientId = userId.toLong(),
         recipientType = RecipientType.USER,
         sharerUserId = userId,
         privilege = WorkspacePrivilegeLevel.EDIT_AND_MANAGE
      )
   }
}

/*
 * Holds one workspace membership with a required workspace guid and optional recipient, sharer,
 * owner, timestamp and privilege fields, and converts it to ContentValues for a database write.
 */
package com.evernote.model

import android.content.ContentValues

import com.evernote.edam.membership.RecipientType
import com.evernote.edam.space.WorkspacePrivilegeLevel

data class WorkspaceMembershipModel(
   val guid: String,
   var recipientType: RecipientType? = null,
   var recipientId: Long? = null,
   var sharerUserId: Int? = null,
   var entityOwnerId: Int? = null,
   var serviceCreated: Long? = null,
   var serviceUpdated: Long? = null,
   var privilege: WorkspacePrivilegeLevel? = null
) {
   /**
    * Only non-null fields become keys, so a null field is omitted rather than written as NULL.
    * recipientType and privilege are stored as their integer values.
    */
   fun toContentValues(): ContentValues {
      val v = ContentValues()
      v.put("workspace_guid", guid)
      recipientType?.let { v.put("recipient_type", it.value) }
      recipientId?.let { v.put("recipient_id", it) }
      sharerUserId?.let { v.put("sharer_user_id", it) }
      entityOwnerId?.let { v.put("entity_owner_id", it) }
      serviceCreated?.let { v.put("service_created", it) }
      serviceUpdated?.let { v.put("service_updated", it) }
      privilege?.let { v.put("privilege", it.value) }

      return v
   }
}

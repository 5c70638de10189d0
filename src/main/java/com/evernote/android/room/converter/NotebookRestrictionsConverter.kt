/*
 * Packs NotebookRestrictions into one integer column for Room and unpacks it. Each boolean flag
 * owns a single bit from 0x1 up to 0x2000000, while the canMoveToContainer status is carried by
 * the two bits 0x800000 and 0x1000000. The read and write methods must use the same bit for every
 * flag, so adding or moving a flag means editing both.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.type.CanMoveToContainerRestrictions
import com.evernote.edam.type.CanMoveToContainerStatus
import com.evernote.edam.type.NotebookRestrictions
import kotlin.jvm.JvmStatic

object NotebookRestrictionsConverter {
    @JvmStatic
    @TypeConverter
    fun intToNotebookRestrictions(value: Int?): NotebookRestrictions {
        // A null column yields a new NotebookRestrictions whose fields are left unassigned,
        // including canMoveToContainerRestrictions; for a non-null value, every flag is assigned
        // true or false from its bit.
        return NotebookRestrictions().apply {
            value?.let {
                // Example: 0x1800005 sets noCreateNotes (0x1) and noCreateTags (0x4), and because
                // 0x800000 and 0x1000000 are both set, the move status becomes
                // INSUFFICIENT_CONTAINER_PRIVILEGE; all other flags come out false.
                this.isNoCreateNotes = value and 0x1 == 0x1
                this.isNoCreateSharedNotebooks = value and 0x2 ==
                        0x2
                this.isNoCreateTags = value and 0x4 == 0x4
                this.isNoExpungeNotebook = value and 0x10 ==
                        0x10
                this.isNoExpungeNotes = value and 0x20 == 0x20
                this.isNoExpungeTags = value and 0x40 == 0x40
                this.isNoPublishToBusinessLibrary = value and 0x80 ==
                        0x80
                this.isNoPublishToPublic = value and 0x100 == 0x100
                this.isNoReadNotes = value and 0x200 == 0x200
                this.isNoSendMessageToRecipients = value and 0x400 ==
                        0x400
                this.isNoSetDefaultNotebook = value and 0x800 == 0x800
                this.isNoSetNotebookStack = value and 0x1000 == 0x1000
                this.isNoSetParentTag = value and 0x2000 == 0x2000
                this.isNoShareNotes = value and 0x4000 == 0x4000
                this.isNoUpdateNotebook = value and 0x8000 == 0x8000
                this.isNoUpdateNotes = value and 0x10000 == 0x10000
                this.isNoUpdateTags = value and 0x20000 == 0x20000
                // No-email is read from its own 0x8 bit.
                this.isNoEmailNotes = value and 0x8 == 0x8

                this.isNoRenameNotebook = value and 0x40000 == 0x40000
                this.isNoSetInMyList = value and 0x80000 == 0x80000
                this.isNoSetReminderNotifyEmail = value and 0x100000 ==
                        0x100000
                this.isNoSetReminderNotifyInApp = value and 0x200000 ==
                        0x200000
                this.isNoSetRecipientSettingsStack = value and 0x400000 ==
                        0x400000

                //Without the 0x800000 bit the notebook can be moved; with it,
                //the 0x1000000 bit tells which privilege is missing.
                if (value and 0x800000 != 0x800000) {
                    // Any non-null value lacking 0x800000, including 0, gets a fresh restrictions
                    // object with CAN_BE_MOVED, so this branch never leaves the move restrictions
                    // null.
                    this.canMoveToContainerRestrictions = CanMoveToContainerRestrictions().apply {
                        canMoveToContainer = CanMoveToContainerStatus.CAN_BE_MOVED
                    }
                } else {
                    this.canMoveToContainerRestrictions = CanMoveToContainerRestrictions().apply {
                        if (value and 0x1000000 == 0x1000000) {
                            canMoveToContainer = CanMoveToContainerStatus.INSUFFICIENT_CONTAINER_PRIVILEGE
                        } else {
                            // 0x800000 without 0x1000000 means INSUFFICIENT_ENTITY_PRIVILEGE.
                            canMoveToContainer = CanMoveToContainerStatus.INSUFFICIENT_ENTITY_PRIVILEGE
                        }
                    }
                }
                // 0x2000000 is independent of the move-status bits and is read whichever branch
                // ran.
                this.isNoCanMoveNote = value and 0x2000000 == 0x2000000
            }
        }
    }

    @JvmStatic
    @TypeConverter
    fun notebookRestrictionsToInt(notebookRestrictions: NotebookRestrictions?): Int {
        // A null object stores 0, which reads back as all flags false with status CAN_BE_MOVED
        // rather than as an unset object.
        return notebookRestrictions?.let {
            var value = 0
            if (notebookRestrictions.isNoCreateNotes) value = value or 0x1
            if (notebookRestrictions.isNoCreateSharedNotebooks) value = value or 0x2
            if (notebookRestrictions.isNoCreateTags) value = value or 0x4
            // Written from isNoEmailNotes only. Reading derives that flag from 0x8 as well.
            if (notebookRestrictions.isNoEmailNotes) value = value or 0x8
            if (notebookRestrictions.isNoExpungeNotebook) value = value or 0x10
            if (notebookRestrictions.isNoExpungeNotes) value = value or 0x20
            if (notebookRestrictions.isNoExpungeTags) value = value or 0x40
            if (notebookRestrictions.isNoPublishToBusinessLibrary) value = value or 0x80
            if (notebookRestrictions.isNoPublishToPublic) value = value or 0x100
            if (notebookRestrictions.isNoReadNotes) value = value or 0x200
            if (notebookRestrictions.isNoSendMessageToRecipients) value = value or 0x400
            if (notebookRestrictions.isNoSetDefaultNotebook) value = value or 0x800
            if (notebookRestrictions.isNoSetNotebookStack) value = value or 0x1000
            if (notebookRestrictions.isNoSetParentTag) value = value or 0x2000
            if (notebookRestrictions.isNoShareNotes) value = value or 0x4000
            if (notebookRestrictions.isNoUpdateNotebook) value = value or 0x8000
            if (notebookRestrictions.isNoUpdateNotes) value = value or 0x10000
            if (notebookRestrictions.isNoUpdateTags) value = value or 0x20000
            if (notebookRestrictions.isNoRenameNotebook) value = value or 0x40000
            if (notebookRestrictions.isNoSetInMyList) value = value or 0x80000
            if (notebookRestrictions.isNoSetReminderNotifyEmail) value = value or 0x100000
            if (notebookRestrictions.isNoSetReminderNotifyInApp) value = value or 0x200000
            if (notebookRestrictions.isNoSetRecipientSettingsStack) value = value or 0x400000
            // Only the two insufficient-privilege statuses set bits. CAN_BE_MOVED, a null status
            // or null move restrictions write neither 0x800000 nor 0x1000000, and each of these
            // reads back as CAN_BE_MOVED.
            if (notebookRestrictions.canMoveToContainerRestrictions != null) {
                val canMoveToContainerStatus =
                        notebookRestrictions.canMoveToContainerRestrictions?.canMoveToContainer
                when (canMoveToContainerStatus) {
                    // Container privilege sets both bits so the reader, which checks 0x800000
                    // first and then 0x1000000, can tell it apart from entity privilege, which
                    // sets only 0x800000.
                    CanMoveToContainerStatus.INSUFFICIENT_CONTAINER_PRIVILEGE -> value = value or 0x800000 or 0x1000000
                    CanMoveToContainerStatus.INSUFFICIENT_ENTITY_PRIVILEGE -> value = value or 0x800000
                    else -> {
                    }
                }
            }
            if (notebookRestrictions.isNoCanMoveNote) value = value or 0x2000000
            value
        } ?: 0
    }
}

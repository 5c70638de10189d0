/*
 * Decides movability from the container status in the restrictions; only CAN_BE_MOVED gives true,
 * and a missing status counts as insufficient privilege, giving false.
 */
@file:JvmName("NotebookRestrictionsKt")

package ext.com.evernote.edam.type

import com.evernote.edam.type.CanMoveToContainerStatus
import com.evernote.edam.type.NotebookRestrictions

fun NotebookRestrictions.canMoveToContainer(): Boolean =
    (canMoveToContainerRestrictions?.canMoveToContainer ?: CanMoveToContainerStatus.INSUFFICIENT_CONTAINER_PRIVILEGE
            ) == CanMoveToContainerStatus.CAN_BE_MOVED

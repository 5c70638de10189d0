/*
 * Converts between the stored SmartTagType and PageCamSmartTag in both directions. Each of the six
 * constants maps to the counterpart with the same name.
 */
package ext.com.evernote.android.client.tags

import com.evernote.android.pagecam.PageCamSmartTag
import com.evernote.android.room.types.tags.SmartTagType

/**
 * The when has no else branch, so a new SmartTagType constant will not compile until it is mapped
 * here.
 */
fun SmartTagType.toPageCamSmartTag(): PageCamSmartTag =
    when (this) {
        SmartTagType.ACTION -> PageCamSmartTag.ACTION
        SmartTagType.REJECTED -> PageCamSmartTag.REJECTED
        SmartTagType.APPROVED -> PageCamSmartTag.APPROVED
        SmartTagType.TRAVEL -> PageCamSmartTag.TRAVEL
        SmartTagType.WORK -> PageCamSmartTag.WORK
        SmartTagType.HOME -> PageCamSmartTag.HOME
    }

/**
 * Inverse of toPageCamSmartTag, so converting one way and back returns the constant you started
 * with.
 */
fun PageCamSmartTag.toSmartTypeTag(): SmartTagType =
    when (this) {
        PageCamSmartTag.ACTION -> SmartTagType.ACTION
        PageCamSmartTag.REJECTED -> SmartTagType.REJECTED
        PageCamSmartTag.APPROVED -> SmartTagType.APPROVED
        PageCamSmartTag.TRAVEL -> SmartTagType.TRAVEL
        PageCamSmartTag.WORK -> SmartTagType.WORK
        PageCamSmartTag.HOME -> SmartTagType.HOME
    }

/*
 * Holds one row of the notebook picker, which may be a notebook, workspace, co-space or co-space
 * notebook, as an immutable value that can be passed through a Parcel. Each secondary constructor
 * maps one source model onto the same ten fields and fills the fields that model lacks with fixed
 * defaults. writeToParcel and the Parcel constructor must keep the same field order, because
 * values are read back purely by position. As a data class, two items with equal fields compare
 * equal, and the picker adapter relies on this when it checks whether a recycled row still shows
 * the same item.
 */
package com.evernote.ui

import android.os.Parcel
import android.os.Parcelable

import com.evernote.model.NotebookModel
import com.evernote.ui.notebook.NotebookQueryHelper
import com.obnevio.cospace.module.CoSpace
import com.obnevio.cospace.module.CoSpaceNotebook

import ext.kotlin.toInt

/**
 * Secondary constructors fill gaps with defaults. A NotebookModel with a null isRemote, noteCount
 * or permissions yields false, 0 and 0, and is never a cooperation space. From ItemInfo, guid
 * prefers the original notebook guid and remoteGuid takes the notebook guid: with original A and
 * notebook guid B the item holds A and B, and with no original it holds B twice. Co-space items
 * get no note count or restrictions, with isCooperationSpace true by default, and a co-space
 * notebook stores its spaceId as remoteGuid. The workspace constructor marks the item business,
 * remote and workspace.
 */
data class NotebookItem(val isBusiness: Boolean,
                        val guid: String?,
                        val remoteGuid: String?,
                        val isRemote: Boolean,
                        val name: String?,
                        val isWorkspaceGuid: Boolean,
                        val noteCount: Int,
                        val notebookRestrictions: Int,
                        val notebookItemSelectionType: NotebookItemSelectionType,
                        val isCooperationSpace: Boolean) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotebookItem> = object : Parcelable.Creator<NotebookItem> {
            override fun createFromParcel(source: Parcel): NotebookItem {
                return NotebookItem(source)
            }

            override fun newArray(size: Int): Array<NotebookItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and booleans come back true
     * only when the stored int is 1. The selection type is stored by its enum name, so a name
     * unknown to NotebookItemSelectionType makes valueOf throw IllegalArgumentException.
     */
    constructor(source: Parcel) : this(
            (source.readInt() == 1),//isBusiness
            source.readString(),//guid
            source.readString(),//remoteGuid
            (source.readInt() == 1),//isRemote
            source.readString(),//name
            (source.readInt() == 1),//isWorkspaceGuid
            source.readInt(),//noteCount
            source.readInt(),//notebookRestrictions
            NotebookItemSelectionType.valueOf(source.readString()!!),//notebookItemSelectionType
            (source.readInt() == 1))//isCooperationSpace

    //constructor for notebook model
    constructor(notebookModel: NotebookModel, isBusiness: Boolean, isWorkspaceGuid: Boolean = false,
                itemSelectionType: NotebookItemSelectionType )
            : this(isBusiness,
            notebookModel.guid,
            notebookModel.remoteGuid,
            notebookModel.isRemote ?: false,
            notebookModel.name,
            isWorkspaceGuid,
            notebookModel.noteCount ?: 0,
            notebookModel.permissions ?: 0,
            itemSelectionType,
            false)

    //constructor for notebook
    constructor(itemInfo: NotebookQueryHelper.ItemInfo, isWorkspaceGuid: Boolean = false, noteCount: Int,
                itemSelectionType: NotebookItemSelectionType)
            : this(itemInfo.mIsBusiness,
            if (itemInfo.mOriginalNotebookGuid == null) itemInfo.mNotebookGuid else itemInfo.mOriginalNotebookGuid,
            itemInfo.mNotebookGuid,
            itemInfo.mIsLinked,
            itemInfo.mNotebookName,
            isWorkspaceGuid,
            noteCount,
            itemInfo.mNotebookRestrictions, itemSelectionType, false)

    //constructor for coSpace
    constructor(coSpaceInfo: CoSpace,
                isCooperationSpace: Boolean = true, itemSelectionType: NotebookItemSelectionType)
            : this(false,
            coSpaceInfo.guid,
            null,
            false,
            coSpaceInfo.name,
            isWorkspaceGuid = true,
            noteCount = 0,
            notebookRestrictions = 0, notebookItemSelectionType = itemSelectionType, isCooperationSpace = isCooperationSpace)

    //constructor for coSpace notebook
    constructor(coSpaceNotebookInfo: CoSpaceNotebook,
                isCooperationSpace: Boolean = true, itemSelectionType: NotebookItemSelectionType)
            : this(false,
            coSpaceNotebookInfo.guid,
            coSpaceNotebookInfo.spaceId,
            false,
            coSpaceNotebookInfo.name,
            false,
            noteCount = 0,
            notebookRestrictions = 0, notebookItemSelectionType = itemSelectionType, isCooperationSpace = isCooperationSpace)

    //constructor for workspace
    constructor(workspaceGuid: String, workspaceName: String, restrictions: Int,
                itemSelectionType: NotebookItemSelectionType)
            : this(true,
            workspaceGuid,
            null,
            true,
            workspaceName,
            isWorkspaceGuid = true,
            noteCount = 0,
            notebookRestrictions = restrictions, notebookItemSelectionType = itemSelectionType,
            isCooperationSpace = false)

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as ints through toInt and the enum goes out as its name. A null guid,
     * remoteGuid or name comes back as null, because writeString and readString both carry null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isBusiness.toInt())
        dest.writeString(guid)
        dest.writeString(remoteGuid)
        dest.writeInt(isRemote.toInt())
        dest.writeString(name)
        dest.writeInt(isWorkspaceGuid.toInt())
        dest.writeInt(noteCount)
        dest.writeInt(notebookRestrictions)
        dest.writeString(notebookItemSelectionType.name)
        dest.writeInt(isCooperationSpace.toInt())
    }
}

/*
 * Holds one space record from a response and converts it either to a CoSpace or to a SpaceBean
 * with a single entry. toCoSpace passes the record's fields positionally, turns ownerId into a
 * string, and gives empty nicknames for absent users. toSpaceBean copies fields into a fresh
 * SpaceProto and wraps it.
 */
package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.module.CoSpace

class SpaceResponse : CommonResponseBean() {
    var space: SpaceProto = SpaceProto()

    companion object {
        fun toCoSpace(bean: SpaceResponse): CoSpace = CoSpace(
            bean.space.guid,
            bean.space.name,
            bean.space.joinPermission,
            bean.space.ownerId.toString(),
            bean.space.createUser?.nickName ?: "",
            bean.space.updateUserId.toString(),
            bean.space.updateUser?.nickName ?: "",
            bean.space.createTs,
            bean.space.updateTs,
            bean.space.isSharing,
            bean.space.noteCount,
            bean.space.isActive,
            bean.space.isTombstone,
            bean.space.shardId
        )

        // Copies the listed fields into a new SpaceProto. A null joinPermission, createTs,
        // updateTs or shardId makes the !! throw a NullPointerException, so those fields must be
        // set.
        fun toSpaceBean(bean: SpaceResponse): SpaceBean {
            val spaceBean = SpaceBean()
            with(SpaceProto()) {
                guid = bean.space.guid
                name = bean.space.name
                joinPermission = bean.space.joinPermission!!
                ownerId = bean.space.ownerId.toString()
                updateUserId = bean.space.updateUserId
                createTs = bean.space.createTs!!
                updateTs = bean.space.updateTs!!
                isSharing = bean.space.isSharing
                isActive = bean.space.isActive
                isTombstone = bean.space.isTombstone

                spaceUpdateCount = bean.space.spaceUpdateCount
                notebooksUpdateCount = bean.space.notebooksUpdateCount
                notesUpdateCount = bean.space.notesUpdateCount
                membersUpdateCount = bean.space.membersUpdateCount

                shardId = bean.space.shardId!!

                // Inside with, this is the new SpaceProto. The space list is replaced, so the
                // result holds exactly that one entry and the value of with is discarded.
                spaceBean.also {
                    it.space = ArrayList()
                    it.space.add(this)
                }
            }

            return spaceBean
        }
    }
}

/*
 * Maps server space records to CoSpace objects and holds a space list response with its limits.
 * SpaceProto fields pass positionally into the CoSpace constructor, and a null createUser or
 * updateUser gives an empty nickname. toCoSpaceList runs the same mapping over every entry of a
 * SpaceBean's space list, in order.
 */
package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.bean.PayWalls
import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.module.CoSpace
import java.io.Serializable

class SpaceBean : CommonResponseBean(), Serializable {
    companion object {
        fun toCoSpace(bean: SpaceProto): CoSpace = CoSpace(
            bean.guid,
            bean.name,
            bean.joinPermission,
            bean.ownerId,
            bean.createUser?.nickName ?: "",
            bean.updateUserId.toString(),
            bean.updateUser?.nickName ?: "",
            bean.createTs,
            bean.updateTs,
            bean.isSharing,
            bean.noteCount,
            bean.isActive,
            bean.isTombstone,
            bean.shardId
        )


        /**
         * Builds a new list with one CoSpace for each element of bean.space, in the same order; an
         * empty space list gives an empty list.
         */
        fun toCoSpaceList(bean: SpaceBean): ArrayList<CoSpace> {
            val coSpaceBeans = ArrayList<CoSpace>()
            val size = bean.space.size
            if (size > 0) {
                for (i in 0 until size) {
                    val coSpace = CoSpace(
                        bean.space[i].guid,
                        bean.space[i].name,
                        bean.space[i].joinPermission,
                        bean.space[i].ownerId,
                        bean.space[i].createUser?.nickName ?: "",
                        bean.space[i].updateUserId.toString(),
                        bean.space[i].updateUser?.nickName ?: "",
                        bean.space[i].createTs,
                        bean.space[i].updateTs,
                        bean.space[i].isSharing,
                        bean.space[i].noteCount,
                        bean.space[i].isActive,
                        bean.space[i].isTombstone,
                        bean.space[i].shardId
                    )
                    coSpaceBeans.add(coSpace)
                }
            }
            return coSpaceBeans
        }
    }

    /**
     * This instance constant seeds notebookLimit, so a fresh SpaceBean reports 250 until the field
     * is assigned.
     */
    private val NOTEBOOK_LIMIT_DEFAULT = 250
    var space = ArrayList<SpaceProto>()
    var notebookLimit = NOTEBOOK_LIMIT_DEFAULT
    var payWalls: PayWalls? = null
    /**
     * Nullable, but starts at -1 rather than null.
     */
    var monolithUsn: Int? = -1
}

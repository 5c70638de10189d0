/*
 * Wraps a created space's SpaceProto and turns it into a CoSpace model through the companion
 * function toCoSpace.
 */
package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.module.CoSpace

import java.io.Serializable

class CreateSpaceBean : CommonResponseBean(), Serializable {
    var space:SpaceProto = SpaceProto()

    companion object{
        fun toCoSpace(bean:CreateSpaceBean):CoSpace {
            // Arguments are positional, so their order must match the CoSpace constructor; a null
            // creator or updater gives an empty nickname, and updateUserId is turned into a
            // string.
            return CoSpace(bean.space.guid,
            bean.space.name,
            bean.space.joinPermission,
            bean.space.ownerId,
            bean.space.createUser?.nickName?: "",
            bean.space.updateUserId.toString(),
            bean.space.updateUser?.nickName?: "",
            bean.space.createTs,
            bean.space.updateTs,
            bean.space.isSharing,
            bean.space.noteCount,
            bean.space.isActive,
            bean.space.isTombstone,
                 bean.space.shardId
            )
        }
    }
}

/*
 * Paged member response holding offset, total and member beans; toCoSpacceMember flattens each
 * bean and its nested profile into a CoSpaceMember, keeping list order.
 */
package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.module.CoSpaceMember

class MemberListBean : CommonResponseBean(){
    var offset:Int = 0
    var total:Int = 0
    var members:ArrayList<MemberBean> = ArrayList()

    companion object {
        fun toCoSpacceMember(members:ArrayList<MemberBean>):ArrayList<CoSpaceMember> {
            val coSpaceMembers:ArrayList<CoSpaceMember> = ArrayList()
            val membersSize = members.size
            var index = 0
            // The do-while body runs before its test, so without this check an empty list would
            // read index 0; empty input returns an empty list.
            if (membersSize>0) {
                do {
                    coSpaceMembers.add(CoSpaceMember(members[index].userId,
                    members[index].spaceId,
                    members[index].profileInfo!!.iconUrl,
                    members[index].profileInfo!!.nickName,
                    members[index].role,
                    members[index].joinTime,
                    members[index].isActive))
                    index++
                } while(index < membersSize)
            }
            return coSpaceMembers
        }
    }
}

package com.obnevio.retrofit.bean.cospace

import com.obnevio.cospace.bean.SpaceProto

/**
 * Data information beans related to SpaceUpdate (including notebooks, notes, members, tombstones)
 */
class UpdateDataBean: CommonResponseBean() {

    /**
     * Lists start empty but are nullable, so readers must handle both null and empty.
     */
    var space: SpaceProto? = SpaceProto()
    var notebooks : ArrayList<NoteBookBean>? = ArrayList()
    var notes : ArrayList<NoteProto>? = ArrayList()
    var members : ArrayList<MemberBean>? = ArrayList()
    var tombstones: ArrayList<TombstoneProto>? = ArrayList()
}

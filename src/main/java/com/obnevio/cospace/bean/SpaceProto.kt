/*
 * Serializable record of a space that Gson fills from the keys named in @SerializedName. Fields
 * whose keys are missing from the JSON keep their declared defaults: null for most, and 0 or empty
 * for the rest.
 */
package com.obnevio.cospace.bean

import com.google.gson.annotations.SerializedName
import com.obnevio.retrofit.bean.cospace.CreateUserBean
import com.obnevio.retrofit.bean.cospace.UpdateUserBean
import java.io.Serializable

class SpaceProto : Serializable {

    @SerializedName("isActive")
    var isActive: Boolean? = null

    @SerializedName("isTombstone")
    var isTombstone: Boolean? = null

    @SerializedName("isSharing")
    var isSharing: Boolean? = null

    @SerializedName("joinPermission")
    var joinPermission: Int? = null

    @SerializedName("createUser")
    var createUser: CreateUserBean? = null

    @SerializedName("updateTs")
    var updateTs: Long? = null

    @SerializedName("createTs")
    var createTs: Long? = null

    @SerializedName("updateUser")
    var updateUser: UpdateUserBean? = null

    @SerializedName("shardId")
    var shardId: String? = null

    @SerializedName("ownerId")
    var ownerId: String? = null

    /**
     * The JSON key is "uuid" while the property is guid. It defaults to empty rather than null, so
     * an absent key reads the same as an empty value.
     */
    @SerializedName("uuid")
    var guid: String = ""

    @SerializedName("name")
    var name: String? = null

    @SerializedName("updateUserId")
    var updateUserId: Int? = null

    @SerializedName("noteCount")
    var noteCount: Int? = null

    /**
     * The five update counters are non-null and default to 0, so absent keys read as zero.
     */
    @SerializedName("spaceUpdateCount")
    var spaceUpdateCount: Int = 0

    @SerializedName("notesUpdateCount")
    var notesUpdateCount: Int = 0

    @SerializedName("notebooksUpdateCount")
    var notebooksUpdateCount: Int = 0

    @SerializedName("membersUpdateCount")
    var membersUpdateCount: Int = 0

    @SerializedName("tombstoneUpdateCount")
    var tombstoneUpdateCount: Int = 0
}

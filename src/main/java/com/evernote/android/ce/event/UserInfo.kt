/*
 * Holds one user's identity and display details and can be serialized both through Java
 * serialization and by Moshi. Status and userType are stored as enum ordinals, defaulting to
 * ON_LINE and YX_USER.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true) data class UserInfo constructor(
    val userID: String?,
    var name: String?,
    var color: String,
    var avatarUrl: String?,
    var status: Int = AwarenessStatus.ON_LINE.ordinal,
    var userType: Int = AwarenessUserType.YX_USER.ordinal,
    var userDeviceID: String = "",
    var clientID: Long = 0L

) : Serializable {
  override fun equals(other: Any?): Boolean {
    if (other is UserInfo) {
      // Without a user ID, identity rests on color, client and device alone
      if (userID == null) {
        return color == other.color && clientID == other.clientID && userDeviceID == other.userDeviceID
      }
      return userID == other.userID && color == other.color && clientID == other.clientID && userDeviceID == other.userDeviceID
    }
    return false
  }

  /**
   * Only color, clientID and userDeviceID are hashed, which are the fields both equals branches
   * compare, so equal objects hash alike. Name, avatarUrl, status and userType affect neither
   * method.
   */
  override fun hashCode(): Int {
    var result = color.hashCode()
    result = 31 * result + clientID.hashCode()
    result = 31 * result + userDeviceID.hashCode()
    return result
  }
}

/*
 * Immutable contact record where only contactId is required; text fields default to empty, and
 * themeId and order both default to 1.
 */
package com.obnevio.everconnection.quicknote

import androidx.annotation.Keep

@Keep
data class ContactElement(val contactId: Int,
                          val contactName: String = "",
                          val contactAvatar: String = "",
                          val contactTitle: String = "",
                          val contactCompany: String = "",
                          val themeId: Int = 1,
                          val order: Int = 1

)

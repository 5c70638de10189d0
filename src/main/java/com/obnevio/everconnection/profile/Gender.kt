/*
 * Integer codes for a gender choice, with NOT_SET stored as 0.
 */
package com.obnevio.everconnection.profile

/**
 * Profile.gender and Contact.gender store these integer values rather than the enum itself.
 */
enum class Gender(val value: Int) {
    NOT_SET(0), MALE(1), FEMALE(2)
}

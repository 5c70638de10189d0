/*
 * Maps an Android permission group name to the individual permission names hard-coded for it. The
 * single method is stateless and builds a fresh list on every call, so callers share nothing.
 * Names matched by no branch yield an empty list.
 */
package com.evernote.android.permissions

import android.Manifest

object PermissionUtil {

    /**
     * Matching uses string equality on the argument, so a group constant must be passed exactly;
     * names come back in the order they are added below, e.g. CAMERA gives a one-element list.
     */
    fun queryPermissionsByGroup(permissionGroup: String): List<String> {
        val permissions = mutableListOf<String>()
        // There is no else branch: an unrecognised or empty string falls through, and the empty
        // list is returned.
        when (permissionGroup) {
            // PHONE yields six names in the order written here.
            Manifest.permission_group.PHONE -> {
                permissions.add(Manifest.permission.READ_PHONE_NUMBERS)
                permissions.add(Manifest.permission.CALL_PHONE)
                permissions.add(Manifest.permission.ADD_VOICEMAIL)
                permissions.add(Manifest.permission.USE_SIP)
                permissions.add(Manifest.permission.ANSWER_PHONE_CALLS)
                permissions.add(Manifest.permission.ACCEPT_HANDOVER)
            }

            Manifest.permission_group.SMS -> {
                permissions.add(Manifest.permission.SEND_SMS)
                permissions.add(Manifest.permission.RECEIVE_SMS)
                permissions.add(Manifest.permission.READ_SMS)
                permissions.add(Manifest.permission.RECEIVE_WAP_PUSH)
                permissions.add(Manifest.permission.RECEIVE_MMS)
            }

            Manifest.permission_group.LOCATION -> {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            Manifest.permission_group.CONTACTS -> {
                permissions.add(Manifest.permission.READ_CONTACTS)
                permissions.add(Manifest.permission.WRITE_CONTACTS)
                permissions.add(Manifest.permission.GET_ACCOUNTS)
            }

            Manifest.permission_group.CAMERA -> {
                permissions.add(Manifest.permission.CAMERA)
            }

            Manifest.permission_group.CALENDAR -> {
                permissions.add(Manifest.permission.READ_CALENDAR)
                permissions.add(Manifest.permission.WRITE_CALENDAR)
            }

            Manifest.permission_group.STORAGE -> {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            Manifest.permission_group.MICROPHONE -> {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }

            Manifest.permission.ACCESS_FINE_LOCATION -> {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            // SENSORS returns three names, mixing body sensors with the fingerprint and biometric
            // permissions.
            Manifest.permission_group.SENSORS -> {
                permissions.add(Manifest.permission.BODY_SENSORS)
                permissions.add(Manifest.permission.USE_FINGERPRINT)
                permissions.add(Manifest.permission.USE_BIOMETRIC)
            }
        }
        return permissions
    }
}

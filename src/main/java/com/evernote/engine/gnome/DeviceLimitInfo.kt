/*
 * Holds a count of devices in use alongside the advertised device limit.
 */
package com.evernote.engine.gnome

data class DeviceLimitInfo(
    val currentDevicesUsed: Int,
    val advertisedDeviceLimit: Int
)

/*
 * Holds string keys for sharing settings; @JvmField exposes each one to Java as a static field.
 */
package com.evernote.config.constants

object ShareConstants {
    @JvmField
    val PUBLIC_SHARE_ENABLE = "publicShareEnabled"
    @JvmField
    val STOP_SHAREING_ENABLE = "stopSharingEnabled"
    @JvmField
    val SHARE_ITEMS_CONFIG_CONSTANTS = "shareItemsConfig"
    @JvmField
    val SHARE_ITEMS_CONFIG_NEW_CONSTANTS = "shareItemsConfigNew"
}

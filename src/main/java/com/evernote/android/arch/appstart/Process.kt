package com.evernote.android.arch.appstart

enum class Process(
    internal val id: Int,
    /**
     * Whether this is a separate process of the app, matched by its process name suffix.
     */
    val forked: Boolean,
    internal val processName: String
) {
    /**
     * MAIN is the only non-forked entry, and its empty processName is never used for suffix
     * matching.
     */
    MAIN(1, forked = false, processName = ""),
    CAMERA(id = 2, forked = true, processName = ":camera"),
    IMAGE_PROCESSING_SERVICE(id = 3, forked = true, processName = ":imageProcessingService"),
    MARKUP(id = 4, forked = true, processName = ":markup"),
    WEB_SOCKET(id = 5, forked = true, processName = ":ws"),
    /**
     * GROUND matches the ":guard" suffix, not its own name.
     */
    GROUND(id = 6, forked = true, processName = ":guard"),
    XG_PUSH_VIP(id = 7, forked = true, processName = ":xg_vip_service"),
    BAIDU(id = 8, forked = true, processName = ":remote");

    companion object {
        /**
         * Set once by [ProcessNameProvider.onCreate].
         * @see ProcessNameProvider
         */
        internal var current: Process? = null
    }
}

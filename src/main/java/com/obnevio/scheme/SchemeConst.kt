/*
 * Holds the url prefixes, path segments and query keys that SchemeProxy joins by plain string
 * concatenation to recognise incoming links, plus the full prefix of notification links.
 */
package com.obnevio.scheme

object SchemeConst {

    object HOST {
        /**
         * SCHEME HOST
         */
        const val SCHEME_HOST_YINXIANGBIJI = "yinxiangbiji://"
        const val SCHEME_HOST_OFFLINE_TRANSLATE = "yxbj:/"

        const val SCHEME_HOST = "yxbj://"
    }


    object PATH {
        /**
         * SCHEME PATH
         */
        /**
         * 离线语音转换
         */
        const val OFFLINE_TRANSLATE = "scanpen/audio/transcription"
        const val PROFILE_JOINGROUP = "profile/joinGroup"

        //共享空间逻辑
        const val COSPACE_PERMISSION = "cospace/join"
        const val COSPACE_PERMISSION_APPLLY = "cospace/apply"
    }

    object QUERY {
        const val GUID = "guid"
        const val CHANNEL = "channel"
    }
    /**
     * This is a full url prefix rather than a host and path pair, and isSupportXG and
     * startXGScheme match it as a whole.
     */
    const val SCHEME_XG = "xg_everconnection://com.xg.push/notify_detail"

}

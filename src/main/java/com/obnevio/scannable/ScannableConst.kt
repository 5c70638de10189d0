/*
 * Constants for the scanner deep-link code: scanner package and activity, link query keys, the
 * link prefix and the retry timing.
 */
package com.obnevio.scannable

object ScannableConst {

    const val PKG_NAME_SCANNER = "com.obnevio.scannable"

    const val SCANNER_MAIN_ACTIVITY = "com.evernote.android.multishotcamera.magic.MagicHomeActivity"

    const val SCANNER_QUERY_USERID = "userId"

    const val SCANNER_QUERY_OFFERCODE = "offerCode"

    const val LAUNCH_YXBJ_DEEPLINK_PREFIX = "everconnection://openWithScannable"

    /**
     * Wait between visibility checks; with RETRY_5_TIMES this allows six checks, about 3 seconds
     * in all.
     */
    const val DELAY_500_MS = 500L

    const val RETRY_5_TIMES = 5

}

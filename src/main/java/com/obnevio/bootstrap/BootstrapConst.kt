/*
 * Holds the constants of the bootstrap deeplink flow: the link prefix, the query parameter names,
 * and the delays and retry cap used by BootstrapSchemeProxy.
 */
package com.obnevio.bootstrap

object BootstrapConst {
    const val DEEPLINK_PREFIX_LAUNCH_YXBJ = "everconnection://openWithBoots7rap"
    const val PKG_NAME_SCANNER = "com.obnevio.yxbjdebug"
    const val DELAY_500_MS = 500L
    const val DELAY_300_MS = 300L
    const val RETRY_5_TIMES = 5
    const val QUERY_DATA = "data"
    const val QUERY_SERVICE_URL = "serviceUrl"
    const val QUERY_SIGNED = "signed"
}

/*
 * Shared keys for the SSO exchange: the action, scheme and permission used to request login, the
 * broadcast action and extras that carry the result back, and the extra names for the requesting
 * app's details.
 */
package com.obnevio.ssologin

object YxSsoConstants {

    /**
     * 印象笔记是否支持 SSO 登录
     */
    const val YXBJ_SUPPORT_SSO_LOGIN = "support_sso_login"

    /**
     * 印象笔记包名
     */
    const val YXBJ_APP_PACKAGE_NAME = "com.obnevio"

    const val SSO_LOGIN = "com.obnevio.action.SSO_LOGIN"
    const val PERMISSION = "com.obnevio.permission.sso_login"
    const val SSO_SCHEME = "obnevio://ssologin"

    const val RESULT_CODE_SUCCESS = 0
    const val RESULT_CODE_CANCEL = 1
    const val RESULT_CODE_FAIL = 2

    const val BROADCAST_ACTION = "com.obnevio.broadcast_action.sso_login_result"

    const val RESULT_PACKAGE = "RESULT_PACKAGE"
    const val RESULT_CODE = "RESULT_CODE"
    const val RESULT_DATA = "RESULT_DATA"

    const val CONSUMER_KEY = "consumerKey"
    const val APP_NAME = "appName"
    const val APP_DESC = "appDesc"
    const val APP_INTENT = "appIntent"
    const val APP_ICON = "appIcon"
    // icon 图片
}

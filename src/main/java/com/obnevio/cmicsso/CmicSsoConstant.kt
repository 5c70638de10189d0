/*
 * App credentials, plus the config key name that toggles one-click mobile login.
 */
package com.obnevio.cmicsso

object CmicSsoConstant {
    const val APP_ID = "YOUR_CMIC_APP_ID"
    const val APP_KEY = "YOUR_CMIC_APP_KEY"

    /**
     * 移动认证功能配置项
     */
    const val ONE_CLICK_LOGIN_ENABLED = "OneClickLoginEnabled"
}

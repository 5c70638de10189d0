/*
 * Shared keys and values for the privacy consent flow: broadcast actions, preference keys that
 * record agreement per profile region, a remote config key with its rule values, and the bracketed
 * term markers the dialog searches for to place links.
 */
package com.obnevio.privacy

object PrivacyConst {

    /**
     * 隐私条款相关广播
     */
    const val ACTION_RESET_USER_AGREE_PRIVACY = "com.obnevio.action.RESET_USER_AGREE_PRIVACY"
    const val ACTION_USER_AGREE_PRIVACY = "com.obnevio.action.USER_AGREE_PRIVACY"

    /**
     * 是否已点击同意隐私政策，中文
     */
    const val SP_PRIVACY_POLICY_IS_AGREE = "sp_privacy_policy_is_agree"
    /**
     * 是否已点击同意隐私政策，英文
     */
    const val SP_PRIVACY_POLICY_IS_AGREE_EN = "sp_privacy_policy_is_agree_en"

    const val SP_CUSTOM_UUID = "sp_custom_uuid"

    /**
     * apollo key - 隐私条款控制规则
     */
    const val APOLLO_KEY_PRIVACY_CONTROL_RULE = "privacy_control_rule"

    const val APOLLO_PRIVACY_POLICY_CONFIG_0 = 0

    const val APOLLO_PRIVACY_POLICY_CONFIG_1 = 1

    const val APOLLO_PRIVACY_POLICY_CONFIG_2 = 2

    const val APOLLO_PRIVACY_POLICY_CONFIG_3 = 3

    /**
     * PrivacyDialog looks for these exact strings, brackets included, in its message text to
     * attach links.
     */
    const val PRIVACY_TERMS_ZH = "《隐私条款》"
    const val PRIVACY_TERMS_EN = "「Privacy Terms」"

    const val SERVICE_TERMS_ZH = "《服务条款》"
    const val SERVICE_TERMS_EN = "「Service Terms」"
}

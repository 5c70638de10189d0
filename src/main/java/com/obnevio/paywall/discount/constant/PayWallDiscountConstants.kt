/*
 * Holds the remote config key for each paywall discount scenario and the namespace passed when
 * fetching paywall config. It also holds the target_account_type values that
 * PayWallDiscountManager compares against to decide which users still qualify for the new-user
 * discount.
 */
package com.obnevio.paywall.discount.constant

object PayWallDiscountConstants {

    //离线笔记本
    const val APOLLO_KEY_PAYWALL_OFFLINE_NOTEBOOK = "paywall_discount_offline_notebook"

    //模板
    const val APOLLO_KEY_PAYWALL_TEMPLATES = "paywall_discount_templates"

    //OCR
    const val APOLLO_KEY_PAYWALL_OCR = "paywall_discount_ocr"

    //单篇笔记变大
    const val APOLLO_KEY_PAYWALL_NOTE_SIZE = "paywall_discount_note_size"

    //全局/文档搜索
    const val APOLLO_KEY_PAYWALL_DOC_SEARCH = "paywall_discount_doc_search"

    //任务完成度
    const val APOLLO_KEY_PAYWALL_TASK = "paywall_discount_task"

    //额度
    const val APOLLO_KEY_PAYWALL_QUOTA = "paywall_discount_quota"

    //新用户
    const val APOLLO_KEY_PAYWALL_NEW_REGISTER_USER = "paywall_discount_new_register_user"

    //ConfigurationManager.getInstance().fetchAppConfigByUrl(NAME_SPACE_PAY_WALL) 去拉接口的时候需要传递的参数
    const val NAME_SPACE_PAY_WALL = "YXFontEnd.android.paywall"

    //限定人群 premium
    const val TARGET_ACCOUNT_TYPE_PREMIUM = "premium"

    //限定人群 pro
    const val TARGET_ACCOUNT_TYPE_PRO = "pro"
}

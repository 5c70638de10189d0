package com.obnevio.everconnection.profile

/**
 * value can differ from the enum name: WECHAT stores "WEIXIN", and UNKNOWN stores
 * THIRD_PARTY_PLATFORM_DEFAULT.
 */
enum class ThirdPartyPlatform(val value: String) {
    UNKNOWN("THIRD_PARTY_PLATFORM_DEFAULT"), // 其他
    WEIBO("WEIBO"), // 微博
    WECHAT("WEIXIN"), // 微信
    ZHIHU("ZHIHU"), // 知乎
    XIAOHONGSHU("XIAOHONGSHU") // 小红书
}

package com.obnevio.clipper.bean

/**
 * 缓存数据
 * @param expiration 过期时间
 * @param data 数据
 */
data class CacheData<T>(
    val expiration:Long,
    val data:T
)

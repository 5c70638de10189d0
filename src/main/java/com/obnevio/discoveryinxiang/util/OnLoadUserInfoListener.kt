/*
 * Single-method callback interface that is handed a CommonUserInfo object.
 */
package com.obnevio.discoveryinxiang.util

import com.obnevio.discoveryinxiang.model.CommonUserInfo

interface OnLoadUserInfoListener {
    fun onUserInfoLoaded(userInfo: CommonUserInfo)
}

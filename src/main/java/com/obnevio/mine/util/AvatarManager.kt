/*
 * Resolves the signed-in user's avatar URL and fills avatar and nickname views with it. setAvatar
 * uses the URL from getAvatarUrl directly when it is non-empty; otherwise it falls back to
 * requestUserInfo, which writes to the views only from the OnLoadUserInfoListener callback of
 * CommonUserInfoManager.
 */
package com.obnevio.mine.util

import android.text.TextUtils
import android.widget.TextView

import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.discoveryinxiang.util.OnLoadUserInfoListener

object AvatarManager {

    /**
     * The source depends on isNewProfilePageEnable: CommonUserInfoManager's avatar URL, or else
     * the account's photoUrl.
     */
    fun getAvatarUrl(): String? {
        return if (CommonUserInfoManager.isNewProfilePageEnable()) CommonUserInfoManager.getInstance()
            .getAvatarUrl() else Global.accountManager().account.info().photoUrl
    }

    fun requestUserAvatar(iv: AvatarImageView?) {
        requestUserInfo(iv, null)
    }

    fun requestUserInfo(iv: AvatarImageView?, nickNamTv: TextView?) {
        CommonUserInfoManager.getInstance().requestPersonalInfo(object : OnLoadUserInfoListener {
            override fun onUserInfoLoaded(userInfo: CommonUserInfo) {
                // Empty fields are skipped, so an image or text already on the view stays in
                // place.
                if (null != iv && !TextUtils.isEmpty(userInfo.avatarUrl)) {
                    iv.setUrl(userInfo.avatarUrl)
                }
                if (null != nickNamTv && !TextUtils.isEmpty(userInfo.nickname)) {
                    nickNamTv.text = "Hi " + userInfo.nickname
                }
            }
        })
    }

    fun setAvatar(iv: AvatarImageView) {
        if (TextUtils.isEmpty(getAvatarUrl())) {
            requestUserAvatar(iv)
        } else {
            iv.setUrl(getAvatarUrl())
        }
    }
}

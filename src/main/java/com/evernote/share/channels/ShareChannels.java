/*
 * Lists the share targets with the label, icon and not-installed message resource ids for each
 * one; startShare reads notInstalled when a channel's app is missing.
 */
package com.evernote.share.channels;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.everconnection.R;

public enum ShareChannels {
    WECHAT(R.string.share_to_wechat, R.drawable.share_to_wechat_selector,R.string.wechat_not_installed_official_notebook),
    MOMENTS(R.string.share_to_moments, R.drawable.share_to_moments_selector,R.string.wechat_not_installed_official_notebook),
    /**
     * Reuses the WeChat label and icon, so it looks the same as WECHAT wherever these ids are
     * shown.
     */
    WECHAT_FAVORITE(R.string.share_to_wechat, R.drawable.share_to_wechat_selector, R.string.wechat_not_installed_official_notebook),
    QQ(R.string.share_to_qq,R.drawable.share_to_qq_selector,R.string.qq_not_installed),
    QZONE(R.string.share_to_qzone, R.drawable.share_to_qzone_selector, R.string.qq_not_installed),
    WEIBO(R.string.share_to_weibo, R.drawable.share_to_weibo_selector,R.string.weibo_not_installed),
    /**
     * 0 is not a valid resource id, so these three entries must not be passed to anything that
     * shows desc, drawableId or notInstalled.
     */
    SMS(0, 0, 0),
    Email(0, 0, 0),
    CopyLink(0, 0, 0);

    @StringRes
    public int desc;

    @DrawableRes
    public int drawableId;

    @StringRes
    public int notInstalled;

    ShareChannels(@StringRes int desc, @DrawableRes int drawableId, @StringRes int notInstalled) {
        this.desc = desc;
        this.drawableId = drawableId;
        this.notInstalled = notInstalled;
    }
}

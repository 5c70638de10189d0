/*
 * A lazily created singleton turns the picked ShareChannels value into a fresh BaseShare and
 * starts it from the given activity. The started share is remembered as the current one, and
 * activity results later passed to onResultIntent go to it; each new share replaces it.
 * isCanBeShareForYX and isCanBeDeleteForYX are fixed to true, and md5 only delegates to Utils.md5.
 */
package com.obnevio.share.utils;

import android.app.Activity;
import android.content.Intent;

import com.evernote.share.channels.BaseShare;
import com.evernote.share.channels.EmailShare;
import com.evernote.share.channels.LinkShare;
import com.evernote.share.channels.QQShareUtil;
import com.evernote.share.channels.SMSShare;
import com.evernote.share.channels.ShareChannels;
import com.evernote.share.channels.WechatShare;
import com.evernote.share.channels.WeiboShare;
import com.evernote.share.model.ShareInfo;
import com.obnevio.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Sends a share to the channel the user picked. The share of the last channel is kept, so that a channel that
 * answers through the calling activity's result (QQ, Weibo) gets that result through {@link #onResultIntent}.
 */
public class ShareUtils {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ShareUtils sInstance;

    /**
     * Null until the first share starts, then always the most recently started share.
     */
    private BaseShare mCurrentShare;

    private ShareUtils() {
    }

    public static ShareUtils getInstance() {
        if (sInstance == null) {
            synchronized (ShareUtils.class) {
                if (sInstance == null) {
                    sInstance = new ShareUtils();
                }
            }
        }
        return sInstance;
    }

    /** Shares {@code shareInfo} from {@code activity} to {@code channel}; a null channel does nothing. */
    public void shareDiversion(Activity activity, ShareChannels channel, ShareInfo shareInfo) {
        BaseShare share = createShare(channel);
        if (share == null) {
            return;
        }
        // Stored before startShare, so a result that arrives during or right after the start
        // already finds it. A channel without a share returns above and leaves the previous share
        // in place.
        mCurrentShare = share;
        share.startShare(activity, channel, shareInfo);
    }

    /** Hands an activity result to the share that is waiting for it (QQ, Weibo). */
    public void onResultIntent(Intent data) {
        // Before any share has started, results are dropped.
        if (mCurrentShare != null) {
            mCurrentShare.onResultIntent(data);
        }
    }

    /** The share implementation of a channel; null for a null channel. */
    static BaseShare createShare(ShareChannels channel) {
        if (channel == null) {
            return null;
        }
        // Each call builds a new share object, so no channel state carries over between shares
        // except through mCurrentShare.
        switch (channel) {
            case WECHAT:
                return new WechatShare(false);
            case MOMENTS:
                return new WechatShare(true);
            case WECHAT_FAVORITE:
                // Favorites use the int constructor with the SDK's favorite scene, while the two
                // cases above pass a boolean.
                return new WechatShare(SendMessageToWX.Req.WXSceneFavorite);
            case QQ:
                return new QQShareUtil(false);
            case QZONE:
                return new QQShareUtil(true);
            case WEIBO:
                return new WeiboShare();
            case SMS:
                return new SMSShare();
            case Email:
                return new EmailShare();
            case CopyLink:
                return new LinkShare();
            // Any channel not listed gets no share, and shareDiversion then returns without doing
            // anything.
            default:
                return null;
        }
    }

    /**
     * Whether notes can be shared from the note screens. This edition always offers note sharing (the menu item
     * is then shown or hidden by the note's own state and role).
     */
    public boolean isCanBeShareForYX() {
        return true;
    }

    /**
     * Whether deleting notes uses the shared-note wording (deleting also removes the note for the people it is
     * shared with). This edition always shares notes, so it always does.
     */
    public boolean isCanBeDeleteForYX() {
        return true;
    }

    /** MD5 of the UTF-8 bytes of {@code text}, as 32 lower-case hex digits. */
    public String md5(String text) {
        return Utils.md5(text);
    }
}

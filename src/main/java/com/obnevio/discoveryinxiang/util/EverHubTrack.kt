/*
 * Sends analytics events through GATracker under the category "discover", with labels, actions and
 * dimension keys kept as string constants. Every helper goes through track, which puts only the
 * non-null optional arguments into a custom-dimension map, logs the call and then sends the event.
 * trackSocial fixes the action to ACTION. trackShare fixes it to ACTION_SHARE and always adds the
 * current account's user id.
 */
package com.obnevio.discoveryinxiang.util

import com.evernote.client.tracker.GATracker
import com.evernote.util.Global

object EverHubTrack {
    const val ACTION = "shitang_social"
    const val ACTION_SHARE = "shitang_share"

    const val LABEL_CARD_SHARE_EDIT = "card_share_edit"
    const val LABEL_SHARE_ARTICLE_SELECT_PANEL_SHOW = "share_article_select_panelshow"
    const val LABEL_SHARE_CARD_PREVIEW_SHOW = "share_finish_card_previewshow"
    const val LABEL_CARD_SHARE_EDIT_SUCCESS = "card_share_edit_success"
    const val LABEL_FINISH_CARD_FINISH = "share_finish_card_finish"

    const val CUSTOM_CONTENT = "custom_content"

    const val USERID = "userid"
    const val SOURCE = "source"
    const val TO = "to"

    const val SOURCE_SELF = "self"
    const val SOURCE_ARTICLE_SELECT = "article_select"
    const val SOURCE_NO_FAN = "nullfan"
    const val SOURCE_OTHER = "other"

    const val CLICK_BUTTON_UNFOLLOW = "click_button_unfollow"
    const val CLICK_BUTTON_FOLLOW = "click_button_follow"
    const val CLICK_SHARE_BTN = "click_share_button"
    const val SHARED = "share_finish"
    const val SHARE_TO_WEIBO = "weibo"
    const val SHARE_TO_WEIXIN = "weixin"
    const val SHARE_TO_PENGYOUQUAN = "pengyouquan"
    const val SHARE_TO_QQ = "qq"
    const val SHARE_TO_QZONE = "qzone"
    const val SHARE_TO_SAVE = "save"
    const val SHARE_TO_CARD = "card"
    const val SHARE_TO_URL = "url"

    const val PV_WATCH_LIST = "pv_watchlist"
    const val PV_FAN_LIST = "pv_fanlist"

    /**
     * Missing arguments are left out of the map rather than sent empty. For example, source "self"
     * with hasCustomContent false yields {source=self, custom_content=0}. The value argument
     * passed to the tracker is always null.
     */
    fun track(label:String, action:String,
              source: String?=null,
              to: String?=null,
              hasCustomContent:Boolean?=null,
              userId:String?=null
    ) {
        val customDimensions = HashMap<String, String>()
        source?.let {
            customDimensions[SOURCE] = it
        }

        userId?.let { customDimensions[USERID] = it }
        to?.let { customDimensions[TO] = it }

        hasCustomContent?.let {
            customDimensions[CUSTOM_CONTENT] = if(it) "1" else "0"
        }

        EverHubUtil.everHubShareLogi("label:${label};action:${action};source:${source};to:${to};hasCustomContent:${hasCustomContent};userId:${userId}")
        GATracker.trackEventWithCustomDimensions("discover", action, label, null, customDimensions)
    }

    fun trackSocial(label: String, source: String? = null, userId:String? = null) {
        track(label, ACTION, source, null, null, userId)
    }

    fun trackShare(label: String, source: String?=null, to:String? = null, hasCustomContent:Boolean? = null) {

        // Reads the user id from the current account on every call, so it relies on
        // Global.accountManager() returning an account.
        track(label, ACTION_SHARE, source, to, hasCustomContent,  Global.accountManager().account.userId.toString())
    }

    fun trackClickShareBtn(source: String? = null) {
        trackShare(CLICK_SHARE_BTN, source)
    }

    /**
     * Reports the given label as a share event with source nullfan and no destination.
     */
    fun trackClickShareNoFans(label: String) {
        trackShare(label, SOURCE_NO_FAN)
    }

    /**
     * Chooses the label from the flag and sends it as a social event; for example, isUnFollow true
     * sends click_button_unfollow.
     */
    fun trackClickFollow(isUnFollow:Boolean, userId: String?=null, source:String?=null) {
        trackSocial(if(isUnFollow) CLICK_BUTTON_UNFOLLOW else CLICK_BUTTON_FOLLOW, source, userId)
    }

}

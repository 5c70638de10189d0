/*
 * Turns websocket messages into app actions: it routes a message's url to an activity, stores an
 * unread message and raises the badge count, and answers an agree or refuse prompt. Each result
 * goes out on RxBus as a close, notification, badge or send bean, and whatever subscribes to those
 * types does the work. The badge total that gets posted is the websocket count plus the
 * message-notification count, both held as shared state on WebSocketService.
 */
package com.obnevio.websocket.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.evernote.engine.EngineUrlHelper
import com.evernote.util.Global
import com.obnevio.rxbus.RxBus
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketTableUtil
import com.obnevio.websocket.service.WebSocketService

object WebSocketUtils {

    /**
     * 关闭Socket.
     */
    fun closeWebSocket() {
        RxBus.getInstance().post(WebSocketCloseBean())
    }

    /**
     * 处理未知类型， url 跳转.
     *
     * @param ctx 上下文
     * @param receiveBean 未知类型数据
     */
    fun handleUnknownWebSocketTypeRoute(ctx: Context?, receiveBean: WebSocketReceiveBean?) {
        // A null context, a null bean or an empty url all return without starting anything.
        ctx?.run {
            receiveBean?.run {
                if (TextUtils.isEmpty(data.url)) {
                    return
                }

                val url = data.url
                // A supported deep link is started directly. Otherwise the url is passed to the
                // openWebActivity deep link below.
                if (EngineUrlHelper.isSupportedDeepLink(url)) {
                    val feedIntent: Intent? = EngineUrlHelper.getIntentForDeepLink(Global.accountManager().account, ctx, url)
                    if (feedIntent != null) {
                        startActivity(feedIntent)
                        return
                    }
                }

                // This fallback runs for unsupported links, or when no intent could be built. The
                // raw url is appended as is to the openWebActivity deep link, and if that also
                // yields no intent, nothing happens.
                val feedIntent: Intent? = EngineUrlHelper.getIntentForDeepLink(
                    Global.accountManager().account,
                    ctx,
                    "everconnection://openWebActivity?url=$url"
                )
                if (feedIntent != null) {
                    startActivity(feedIntent)
                }
            }
        }

    }

    /**
     * 处理未知类型， 数据操作经落库
     *
     * @param receiveBean 未知类型数据
     */
    fun insertUnknownWebSocketTypeData(receiveBean: WebSocketReceiveBean) {
        // The row is stored as unread before either bean is posted, so it is already in the table
        // when both events go out.
        receiveBean.data.isRead = false
        WebSocketTableUtil.insert(receiveBean)

        /**
         * 发送消息通知.
         */
        RxBus.getInstance().post(WebSocketNotificationEmptyBean())

        /**
         * 消息数＋1
         */
        WebSocketService.mWebSocketBadgeCount += 1
        /**
         * 发送消息数.
         */
        RxBus.getInstance().post(WebSocketBadgeBean().apply {
            // Example: with 3 websocket badges and 2 notification badges before this call, the
            // websocket count becomes 4 and 6 is posted.
            badgeCount =
                WebSocketService.mWebSocketBadgeCount + WebSocketService.mMessageNotificationBadgeCount
        })
    }

    /**
     * 发送通知同意.
     *
     * @param receiveBean 内容
     */
    fun sendNotificationToWebSocketAgree(receiveBean: WebSocketReceiveBean) {
        // The reply carries the received id and type. agree is "1" here and "2" in the refuse
        // path, and clientActionType is 2 in both.
        val bean = WebSocketSendBean().apply {
            data = WebSocketSendBean.receiveDataToSendData(receiveBean.data).apply {
                agree = "1"
                clientActionType = 2
            }
            id = receiveBean.id
            type = receiveBean.type
        }

        // The received bean is stored as it arrived, with isRead untouched, before the reply is
        // posted on the bus.
        WebSocketTableUtil.insert(receiveBean)

        RxBus.getInstance().post(bean)
    }

    /**
     * 发送通知拒绝.
     *
     * @param receiveBean 内容
     */
    fun sendNotificationToWebSocketRefuse(receiveBean: WebSocketReceiveBean) {
        val bean = WebSocketSendBean().apply {
            data = WebSocketSendBean.receiveDataToSendData(receiveBean.data).apply {
                agree = "2"
                clientActionType = 2
            }
            id = receiveBean.id
            type = receiveBean.type
        }

        WebSocketTableUtil.insert(receiveBean)

        RxBus.getInstance().post(bean)
    }
}

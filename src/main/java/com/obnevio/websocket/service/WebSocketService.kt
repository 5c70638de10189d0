/*
 * Keeps one WebSocket connection open for the logged-in account inside a bound Android service,
 * answers each incoming message, stores it, and raises badge counts and system notifications.
 * start() binds the service; onCreate registers with RxBus, builds the presenter, opens the socket
 * through initWebSocket and createWebSocket, then registers the connectivity receiver. Each text
 * frame is parsed into a WebSocketReceiveBean, echoed back as a WebSocketSendBean, passed to
 * WebSocketSyncManager, then routed by onMessageSuccess. The badge counters and serviceConnection
 * in the companion object are shared state for the whole process. onFailure reconnects at most ten
 * times in a row, and onDestroy tears down in a fixed order.
 */
package com.obnevio.websocket.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.evernote.Evernote
import com.evernote.client.BootstrapUtils
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivityHelper
import com.evernote.ui.helper.Utils
import com.evernote.ui.phone.NavigationManager
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.Global
import com.evernote.util.http.UserAgentInterceptor
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.obnevio.cospace.request.CoSpaceMemberRequest
import com.obnevio.cospace.util.CoSpaceUtil
import com.obnevio.everconnection.R
import com.obnevio.profile.proxy.ProfileServiceProxy
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.utils.ShareUtils
import com.obnevio.utils.CompatUtils
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketCoSpaceBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus
import com.obnevio.websocket.db.WebSocketTableUtil
import com.obnevio.websocket.manager.WebSocketSyncManager
import com.obnevio.websocket.presenter.WebSocketPresenter
import com.obnevio.websocket.util.WebSocketUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

import timber.log.Timber

/**
 * AnkoLogger supplies the loggerTag used by every Log call here, and IWebSocketService is met
 * through sendMessageToServer.
 */
class WebSocketService : Service(), IWebSocketService, AnkoLogger {

    /**
     * Built again on every createWebSocket call, so the connect timeout follows the current
     * mRetryTimes; it is cleared together with the socket.
     */
    private var mOkHttpClientBuilder: OkHttpClient.Builder? = null
    /**
     * Kept between 0 and 10 by onFailure, and set back to 0 by onClosed or a handled message.
     */
    private var mRetryTimes = 0
    /**
     * The live socket, or null when none is open; a send that finds null starts a reconnect
     * instead of sending.
     */
    private var mWebSocket: WebSocket? = null
    /**
     * Must be set before initWebSocket runs, because onOpen, onFailure and onClosed dereference it
     * with !!.
     */
    private var mPresenter: WebSocketPresenter? = null
    /**
     * The receiver and filter are stored so onDestroy can unregister the same receiver instance.
     */
    private var networkChangeReceiver: NetworkChangeReceiver? = null
    private var intentFilter: IntentFilter? = null

    companion object {
        /**
         * Replaced on every start() call, so unbindService always unbinds the most recent
         * connection.
         */
        var serviceConnection: WebSocketServiceConnection? = null
        /**
         * Counts stored socket messages; onMessageSuccess adds it to
         * mMessageNotificationBadgeCount to get the posted badge total. It lives in the companion,
         * so it persists when the service is recreated.
         */
        var mWebSocketBadgeCount: Int = 0
        var mMessageNotificationBadgeCount: Int = 0
        /**
         * Holds the result of the last bindService call; unbindService only tries to unbind when
         * it is true.
         */
        private var isConnected: Boolean = false

        /**
         * 重置角标、小红点
         */
        @JvmStatic
         fun resetBadgeRedDot() {
            // Only the counters are cleared; no WebSocketBadgeBean is posted here, so listeners
            // keep the old total until the next stored message posts a new one.
            mWebSocketBadgeCount = 0
            mMessageNotificationBadgeCount = 0
        }

        /**
         * Start to connect WebSocket Service.
         */
        @JvmStatic
         fun start(context: Context) {
            // Does nothing when logged out. BIND_AUTO_CREATE creates the service if it is not
            // running, which triggers onCreate and the first connection attempt.
            if (!Global.accountManager().isLoggedIn) return
            val intent = Intent(context, WebSocketService::class.java)
            serviceConnection = WebSocketServiceConnection()
            isConnected = context.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
        }

        /**
         * Unbind WebSocket Service.
         */
        @JvmStatic
         fun unbindService(context: Context) {
            if (serviceConnection != null && isConnected) {
                try {
                    // If unbinding throws, the exception is logged and serviceConnection keeps its
                    // value.
                    context.unbindService(serviceConnection!!)
                    serviceConnection = null
                } catch (e: Exception) {
                    Timber.e("unbindService error:${e.message}")
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        // Registering first lets the @RxBusSubscribe methods receive events; the presenter is
        // created before initWebSocket because the socket callbacks use it.
        RxBus.getInstance().register(this)
        mPresenter = WebSocketPresenter(this)
        initWebSocket()

        // 设置过滤器--监听网络变化
        intentFilter = IntentFilter()
        // CONNECTIVITY_ACTION is registered at runtime; NetworkChangeReceiver only logs whether a
        // network is available.
        intentFilter!!.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        networkChangeReceiver = NetworkChangeReceiver(mPresenter)
        registerReceiver(networkChangeReceiver, intentFilter)
    }

    override fun onDestroy() {
        networkChangeReceiver?.let {
            unregisterReceiver(it)
        }
        // The socket is closed directly after the receiver is removed: RxBus delivers a posted
        // WebSocketCloseBean later on the main thread, and unregister below would drop it.
        closeWebSocket(WebSocketCloseBean())
        // Unregistered after closeWebSocket so the direct close above completes first.
        RxBus.getInstance().unregister(this)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    /**
     * Observable.create with no scheduler runs on the calling thread, so the send happens before
     * subscribe returns. Success is logged only when a send was actually issued, and errors are
     * ignored.
     */
    override fun sendMessageToServer(sendMsg: String) {
        val sendMessageObservable = getSendMsgToServerObservable(sendMsg)
        sendMessageObservable.subscribe(object : Observer<String> {
            override fun onNext(t: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "sendMessageToServer Success: $sendMsg")
                }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * SendMsg WebSocket Server Observable
     */
    private fun getSendMsgToServerObservable(sendMsg: String): Observable<String> {
        // Emits onNext only when a socket exists. When mWebSocket is null it starts a reconnect,
        // and this message is not sent then or later.
        return Observable.create { e: ObservableEmitter<String> ->
            if (mWebSocket == null) {
                initWebSocket()
            } else {
                // The Boolean result of OkHttp's send is ignored, so onNext reports that the
                // message was queued, not that it was delivered.
                mWebSocket!!.send(sendMsg)
                e.onNext("sendMsgToServerObservable Start: $sendMsg")
            }
            e.onComplete()
        }
    }

    /**
     * Init WebSocket
     */
    private fun initWebSocket() {
        // Any exception from createWebSocket only prints a stack trace, so callers such as
        // onFailure and the send path never learn that an attempt failed.
        if (!Global.accountManager().isLoggedIn) return
        try {
            createWebSocket()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createWebSocket() {
        if (!Global.accountManager().isLoggedIn) return
        // The device id is MD5-hashed before it goes out as the deviceId header.
        val deviceId = ShareUtils.getInstance().md5(Utils.getDeviceId())
        val serviceUrl = OfficialNotebookWebActivityHelper.getServiceUrl()
        // Production always uses one endpoint. Otherwise the first marker found in the service URL
        // picks the host, checked in the order stage-3, stage-8, stage-10, stage-11; a URL
        // containing none of them falls back to the plain stage endpoint.
        val webSocketURL = if (BootstrapUtils.isProduction()) {
            "wss://wss.app.service.example/ws"
        } else {
            when {
                serviceUrl.contains("stage-3") -> {
                    "wss://wss.stage-3.service.example/ws"
                }
                serviceUrl.contains("stage-8") -> {
                    "wss://wss.stage-8.service.example/ws"
                }
                serviceUrl.contains("stage-10") -> {
                    "wss://wss.stage-10.service.example/ws"
                }
                serviceUrl.contains("stage-11") -> {
                    "wss://wss.stage-11.service.example/ws"
                }
                else -> {
                    "wss://wss.stage.service.example/ws"
                }
            }
        }

        // The server identifies the client only through these headers: auth token, numeric userId
        // as text, hashed device id and user agent.
        val request = Request.Builder()
            .header("token", Global.accountManager().account.authToken)
            .header("userId", "${Global.accountManager().account.userId}")
            .header("deviceId", deviceId)
            .header("User-Agent", UserAgentInterceptor.getUserAgentString())
            .url(webSocketURL)
            .build()

        // The connect timeout grows by 3 s per retry, for example mRetryTimes 3 gives 60000 + 9000
        // = 69000 ms and the cap of 10 gives 90000 ms; read and write timeouts stay at 60 s.
        mOkHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout((60000 + mRetryTimes * 3000).toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .writeTimeout(60000L, TimeUnit.MILLISECONDS)
            .addInterceptor(UserAgentInterceptor())

        // Each connection attempt gets a new OkHttpClient.
        val okHttpClient = mOkHttpClientBuilder!!.build()
        // newWebSocket returns at once and connects in the background. Listener callbacks run on
        // OkHttp's threads, not the main thread, so they change mRetryTimes and mWebSocket from
        // there.
        mWebSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onOpen --- $response")
                }
                // The heartbeat starts only after the connection opens; onFailure and onClosed
                // stop it.
                mPresenter!!.heartBeat()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onMessage --- $text")
                }
                // A frame that is not valid JSON for the bean is ignored silently, with no reply
                // and no reset of mRetryTimes.
                var webSocketReceiveBean: WebSocketReceiveBean? = null
                try {
                    webSocketReceiveBean = Gson().fromJson(text, WebSocketReceiveBean::class.java)
                } catch (e: Exception) {
                }
                if (webSocketReceiveBean == null) return
                try {
                    // Messages of type "-1" are dropped without a reply; the retry counter is kept for them
                    if (webSocketReceiveBean.type == "-1") return
                    // The reply copies id and type, converts the data and sets clientActionType to
                    // 0. It is sent before sync and processing, so the server still gets it if a
                    // later step throws.
                    val webSocketSendBean = WebSocketSendBean()
                    webSocketSendBean.id = webSocketReceiveBean.id
                    webSocketSendBean.type = webSocketReceiveBean.type
                    webSocketSendBean.data = WebSocketSendBean.receiveDataToSendData(webSocketReceiveBean.data)
                    webSocketSendBean.data.clientActionType = 0
                    sendMsgToWebSocketServer(webSocketSendBean)

                    // Sync starts for every answered message, whatever its type.
                    WebSocketSyncManager.startSync(webSocketReceiveBean)

                    onMessageSuccess(webSocketReceiveBean)
                } catch (e: Exception) {

                }
                // Reached after any message other than type "-1", whether or not its handling threw.
                mRetryTimes = 0
            }

            // Tears the connection down and sets mWebSocket to null, so a later send or the retry
            // below creates a fresh socket.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onFailure --- Throwable:$t --- response:$response")
                }
                mPresenter!!.heartBeatStop()
                mWebSocket?.apply {
                    cancel()
                    close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
                }
                mWebSocket = null
                mOkHttpClientBuilder = null
                // Reconnecting is bounded: after 10 failures in a row no new socket is created.
                // Only onClosed or a handled message sets the counter back to 0, which
                // allows 10 more attempts.
                if (mRetryTimes < 10) {
                    // The retry runs at once with no delay. For example, at mRetryTimes 9 the
                    // counter becomes 10 and one last attempt uses a 90000 ms connect timeout; a
                    // failure at 10 creates nothing.
                    mRetryTimes++
                    initWebSocket()
                }
            }

            // Only logs; nothing is done here to answer the server's close.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onClosing --- $reason")
                }
            }

            // Stops the heartbeat and resets the retry budget, but opens no new connection.
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onClosed --- $reason")
                }
                mPresenter!!.heartBeatStop()
                mRetryTimes = 0
            }
        })
    }

    /**
     * 当收到 Websocket 消息后的处理 Logic
     */
    private fun onMessageSuccess(webSocketReceiveBean: WebSocketReceiveBean) {

        // Types are compared as strings. Only these five are handled here; any other type goes to
        // insertUnknownWebSocketTypeData at the end.
        if (webSocketReceiveBean.type == "1"
                || webSocketReceiveBean.type == "2"
                || webSocketReceiveBean.type == "4"
                || webSocketReceiveBean.type == "7"
                || webSocketReceiveBean.type == "10") {

            // When agree is "4", type "1" sends a profile notification with code 8 and type "2"
            // rejects the join request; both return early, so nothing is stored, badged or
            // notified. Types "4", "7" and "10" carry on to storage.
            if (webSocketReceiveBean.data.agree == "4") {
                if (webSocketReceiveBean.type == "1") {
                    val jsonArray = JsonArray()
                    jsonArray.add(webSocketReceiveBean.data.senderId)
                    ProfileServiceProxy.getInstance().sendNotification(jsonArray, "" + Global.accountManager().account.userId,
                            8, webSocketReceiveBean.data.guid,
                            "" + Global.accountManager().account.info().userId)
                    return
                } else if (webSocketReceiveBean.type == "2") {
                    // 拒绝加入请求
                    CoSpaceMemberRequest.getInstance().processJoinRequest(webSocketReceiveBean.data.guid, webSocketReceiveBean.data.senderId, false, null)
                    return
                }

            } else if (webSocketReceiveBean.data.agree == "3") {
                // Same as the agree "4" branch, but with notification code 7 and
                // processJoinRequest called with true.
                if (webSocketReceiveBean.type == "1") { // 允许加入
                    val jsonArray = JsonArray()
                    jsonArray.add(webSocketReceiveBean.data.senderId)
                    ProfileServiceProxy.getInstance().sendNotification(jsonArray, "" + Global.accountManager().account.userId,
                            7, webSocketReceiveBean.data.guid,
                            "" + Global.accountManager().account.info().userId)
                    return
                } else if (webSocketReceiveBean.type == "2") {
                    // 允许加入请求
                    CoSpaceMemberRequest.getInstance().processJoinRequest(webSocketReceiveBean.data.guid, webSocketReceiveBean.data.senderId, true, null)
                    return
                }
            }

            if (webSocketReceiveBean.type == "7") {
                Timber.i("WebSocketService message speech")
            }

            // Marked unread before insertion so it is stored as a new message.
            webSocketReceiveBean.data.isRead = false
            WebSocketTableUtil.insert(webSocketReceiveBean)

            val webSocketNotificationEmpty = WebSocketNotificationEmptyBean()
            // An empty bean posted only as a signal that a new notification was stored.
            RxBus.getInstance().post(webSocketNotificationEmpty)

            // For example, with mWebSocketBadgeCount at 2 and mMessageNotificationBadgeCount at 5,
            // the counter becomes 3 and the posted badgeCount is 8.
            mWebSocketBadgeCount++
            val webSocketBadgeBean = WebSocketBadgeBean()
            webSocketBadgeBean.badgeCount = mWebSocketBadgeCount + mMessageNotificationBadgeCount
            RxBus.getInstance().post(webSocketBadgeBean)

            //Send system notification
            if (!(webSocketReceiveBean.data.agree == "3"
                            || webSocketReceiveBean.data.agree == "4")) {
                // Type "7" gets no system notification, but its customData is still checked below.
                if (webSocketReceiveBean.type != "7") {
                    // An empty title falls back to the app name string resource.
                    sendNotification(webSocketReceiveBean.id, if (TextUtils.isEmpty(webSocketReceiveBean.data.title)) resources.getString(com.pushsdk.R.string.app_name) else webSocketReceiveBean.data.title, webSocketReceiveBean.data.content)
                }

                val customData = webSocketReceiveBean.data.customData
                if (!TextUtils.isEmpty(customData)) {
                    try {
                        // customData must be a JSON object. optInt returns 0 for a "type" that is
                        // not numeric, which matches none of the three co-space types. Malformed
                        // JSON is only logged.
                        val jsonObject = JSONObject(customData)
                        if (jsonObject.has("type")) {
                            val type = jsonObject.optInt("type")
                            if (type == WebSocketCoSpaceBean.REMOVE_MEMBER ||
                                    type == WebSocketCoSpaceBean.DELETE_SPACE ||
                                    type == WebSocketCoSpaceBean.STOP_SHARE_SPACE) {

                                // For these three types, the stored update count for the space
                                // named by guid is cleared before the RxBus event tells listeners
                                // which space it was.
                                CoSpaceUtil.UpdateCountUtil.deleteCoSpaceUpdateCount(webSocketReceiveBean.data.guid)

                                val webSocketCoSpaceBean = WebSocketCoSpaceBean()
                                webSocketCoSpaceBean.type = type
                                webSocketCoSpaceBean.spaceId = webSocketReceiveBean.data.guid
                                RxBus.getInstance().post(webSocketCoSpaceBean)
                            }
                        }
                    } catch (e: Exception) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, e.toString())
                        }
                    }
                }
            }
        } else {
            WebSocketUtils.insertUnknownWebSocketTypeData(webSocketReceiveBean)
        }
    }

    /**
     * Send message to WebSocket
     */
    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
        // The bean is serialized with Gson and sent through the same path as any other message.
        // @Keep stops code shrinking from removing the method, because it is reached only through
        // its RxBus annotation.
        val jsonString = Gson().toJson(bean)
        sendMessageToServer(jsonString)
    }

    /**
     * Send system notification
     */
    private fun sendNotification(id: String, title: String, content: String) {
        // This static flag is set before the intent is checked, so it changes even when no
        // notification is shown.
        SplashPresenter.isFromBrowserScheme = true
        val intent = NavigationManager.getLaunchMessagesHomeIntent(this)
        if (intent != null) {
            val notification: Notification
            // On Android O and later, each message id gets its own channel named after the title.
            // The fixed notification id 1 below makes each new notification replace the one before
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(id, title)
                notification = getChannelNotification(id, title, content, intent).build()
            } else {
                notification = getNotificationO(title, content, intent).build()
            }
            manager.notify(1, notification)
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String) {
        // If a channel with this id already exists, createNotificationChannel does not change its
        // importance.
        val notificationImportance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(channelId, channelName, notificationImportance)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun getChannelNotification(id: String, title: String, content: String,
                                       intent: Intent): Notification.Builder {
        // Request code 0 is used every time, so every notification shares one PendingIntent for
        // the same target intent.
        return Notification.Builder(applicationContext, id)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher_round))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this,
                        0,
                        intent,
                        CompatUtils.compatMutableFlag(0, true)))
    }

    private fun getNotificationO(title: String, content: String,
                                 intent: Intent): NotificationCompat.Builder {
        // Builds without a channel id; it is only used below Android O, where channels do not
        // exist.
        return NotificationCompat.Builder(applicationContext)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher_round))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, CompatUtils.compatMutableFlag(0, true)))
    }

    /**
     * Looked up again from the system on every access.
     */
    private val manager: NotificationManager
        get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     *Stop WebSocket
     */
    private fun stopWebSocket() {
        mPresenter!!.heartBeatStop()
        // When no socket is open, the !! throws after the heartbeat has already been stopped;
        // closeWebSocket catches and logs it.
        mWebSocket!!.apply {
            cancel()
            close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        }
        mWebSocket = null
        mOkHttpClientBuilder = null
    }

    /**
     * Close WebSocket
     */
    @RxBusSubscribe
    @Keep
    fun closeWebSocket(bean: WebSocketCloseBean) {
        // Called directly by onDestroy and through RxBus when a WebSocketCloseBean is posted. It
        // leaves mRetryTimes as it is.
        try {
            stopWebSocket()
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * Network Receiver
     */
    class NetworkChangeReceiver(val presenter: WebSocketPresenter?) : BroadcastReceiver(), AnkoLogger {
        /**
         * Only logs; the presenter passed in is not used here. With no active network,
         * activeNetworkInfo is null, the !! throws, and the catch logs it.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = Evernote.getEvernoteApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            try {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo!!.isAvailable) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "网络可用")
                    }
                } else {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "网络不可用")
                    }
                }
            } catch (e: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, e.toString())
                }
            }
        }
    }

    @Keep
    class SpeechToTextSuccessEvent(val id: String)
}

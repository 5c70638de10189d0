/*
 * Bound Android service that opens an OkHttp WebSocket to a URL built from WebSocketConstants and
 * account data, forwards binary frames from RxBus events to it, and republishes connection status
 * and parsed server replies back over RxBus. Callers bind through start, which puts the business
 * type and UUID into the intent that onBind reads; they then call setMacID or setParams on the
 * returned binder, which stores the parameters and builds the socket. Frames arrive through
 * sendMsgToWebSocketServer only while the service is registered on RxBus, between onCreate and
 * onDestroy. On destroy, stopWebSocket sends an end marker carrying the UUID and then closes the
 * socket.
 */
package com.obnevio.websocket.realtimeservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.evernote.util.Global
import com.evernote.util.http.UserAgentInterceptor
import com.google.gson.Gson
import com.obnevio.audiotranscribe.common.Bit
import com.obnevio.audiotranscribe.common.BizType
import com.obnevio.audiotranscribe.common.LanguageTranscribe
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.constants.WebSocketConstants
import com.obnevio.websocket.service.WebSocketServiceConnection

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

import org.json.JSONObject

import timber.log.Timber

/**
 * BIZ_TYPE feeds only the URL and is changed only by setParams, while mBizType comes from the bind
 * intent and drives status posting, message routing and the end marker; the two are independent,
 * so binding with one type and calling setMacID leaves BIZ_TYPE at its PEN default. normalStop is
 * set only in onDestroy and is checked only in onFailure.
 */
open class RealTimeWebSocketService : Service(), IRealTimeWebSocketService {
    //是否为主动断开 true： 主动
    var normalStop = false

    //最大尝试次数
    val RETRY_MAX_TIMES = 3
    //业务类型
    var BIZ_TYPE = BizType.PEN.value
    //语言类型
    var LANGUAGE_TYPE = LanguageTranscribe.EN.value
    //TOKEN
    var TOKEN = ""
    //MAC地址
    var MAC_ID: String? = null
    //webSocket
    var mWebSocket: WebSocket? = null
    //okhttpClientBuilder
    var mOkHttpClientBuilder: OkHttpClient.Builder? = null
    //重试次数
    var mRetryTimes = 0
    //业务类型
    var mBizType = BizType.PEN.value
    // UUID
    var mUuidString = ""


    companion object {
        /**
         * Intent extra keys shared by start and onBind; onBind falls back to PEN and an empty UUID
         * when an extra is absent.
         */
        const val EXTRA_BIZ_TYPE = "extra_biz_type"
        const val EXTRA_UUID_STRING = "extra_uuid_string"
        // start：开始服务（通过onBind回调中提供的binder，来调用setMacID方法，进行初始化websocket连接）
        fun start(context: Context, connection: WebSocketServiceConnection) {
            // This overload always binds with the PEN type and a fresh random UUID.
            val bizType = BizType.PEN.value
            val uuid = UUID.randomUUID().toString()
            start(bizType, uuid, context, connection)
        }

        fun start(bizType: Int, uuidString: String, context: Context, connection: WebSocketServiceConnection) {
            // When no account is logged in nothing is bound, so the caller's connection gets no
            // onServiceConnected callback.
            if (!Global.accountManager().isLoggedIn) {
                return
            }
            val i = Intent(context, RealTimeWebSocketService::class.java)
            i.putExtra(EXTRA_BIZ_TYPE, bizType)
            i.putExtra(EXTRA_UUID_STRING, uuidString)
            // BIND_AUTO_CREATE creates the service if needed; it stays alive while any connection
            // is bound, and the last unbind leads to onDestroy.
            context.bindService(i, connection, Context.BIND_AUTO_CREATE)
        }

        // stop：停止服务（停止服务，不然应用一直占用socket连接）
        fun stop(context: Context, connection: WebSocketServiceConnection) {
            // When no account is logged in, unbindService is not called at all.
            if (!Global.accountManager().isLoggedIn) {
                return
            }
            try {
                // unbindService throws for a connection that is not bound; catching it lets a
                // repeated stop only log.
                context.unbindService(connection)
            } catch (e: Exception) {
                Timber.d { "RealTimeWebSocketService stop e = ${e.message}" }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Android calls onBind once per intent that filterEquals, which ignores extras, so later
        // binds get the cached binder and these two fields keep the first bind's values.
        mBizType = intent.getIntExtra(EXTRA_BIZ_TYPE, BizType.PEN.value)
        mUuidString = intent.getStringExtra(EXTRA_UUID_STRING) ?: ""
        return binder
    }

    //内部类 MyBinder ,为外部活动提供连接方法 setMacID
    inner class MyBinder : Binder() {
        val service: RealTimeWebSocketService
            get() = this@RealTimeWebSocketService

        /**
         * BIZ_TYPE is left unchanged; OkHttp connects asynchronously, so success shows up later as
         * the status post from onOpen.
         */
        fun setMacID(macId: String, language: String) {
            MAC_ID = macId
            LANGUAGE_TYPE = language
            initWebSocket()
        }

        /**
         * Also sets the type used in the URL; mBizType from the intent is not touched.
         */
        fun setParams(macId: String, language: String, bizType: Int) {
            MAC_ID = macId
            LANGUAGE_TYPE = language
            BIZ_TYPE = bizType
            initWebSocket()
        }
    }

    val binder = MyBinder()

    fun initWebSocket() {
        if (!Global.accountManager().isLoggedIn) {
            return
        }
        // Errors while building the request, such as an invalid URL from Request.Builder.url, are
        // caught so a binder call never throws into the caller.
        try {
            createWebSocket()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @RequiresApi(24)
    override fun onCreate() {
        super.onCreate()
        // Enables delivery to the @RxBusSubscribe method; onDestroy unregisters after stopping the
        // socket, and any bean delivered in between finds mWebSocket null and is dropped.
        RxBus.getInstance().register(this)

    }

    override fun onDestroy() {
        // Set before stopWebSocket so an onFailure during the close does not post a
        // disconnected status.
        normalStop = true
        stopWebSocket()
        RxBus.getInstance().unregister(this)
        Timber.d { "RealTimeWebSocketService onDestroy" }
        super.onDestroy()
    }

    //创建WebSocket:请配置好URL求。超时等参数
    fun createWebSocket() {
        if (!Global.accountManager().isLoggedIn) {
            return
        }
        // A null token becomes empty rather than failing.
        TOKEN = Global.accountManager().account.info().authToken ?: ""
        val macID = if (MAC_ID.isNullOrEmpty()) "" else MAC_ID
        // The query is appended as-is to the base URL, so that base must already end where the
        // first parameter begins.
        val path = "biz=${BIZ_TYPE}&state=${macID}&lang=${LANGUAGE_TYPE}&token=${TOKEN}"
        val webUrl = WebSocketConstants.getTranslateWss(Global.accountManager().account.info()) + path
        // Only the part before the token is logged.
        Timber.d { "webUrl = ${webUrl.substringBefore("&token=")}" }
        val request: Request = Request.Builder()
                .url(webUrl)
                .build()

        // Cleared before cancel, so the old socket's onFailure no longer sees itself as mWebSocket.
        mWebSocket?.let { old -> mWebSocket = null; old.cancel() }
        //重新设置连接超时和读取超时参数
        mOkHttpClientBuilder = OkHttpClient.Builder()
        // Example: with mRetryTimes 0 the connect timeout is 60000 ms, with 2 it is 66000 ms.
        mOkHttpClientBuilder!!.connectTimeout(60000L + mRetryTimes * 3000, TimeUnit.MILLISECONDS)
        mOkHttpClientBuilder!!.readTimeout(60000L ,TimeUnit.MILLISECONDS)
        mOkHttpClientBuilder!!.writeTimeout(60000L ,TimeUnit.MILLISECONDS)
        mOkHttpClientBuilder!!.addInterceptor(UserAgentInterceptor())
        // newWebSocket returns at once and connects in the background; the listener callbacks run
        // on OkHttp's thread, not the main thread.
        mWebSocket = mOkHttpClientBuilder!!.build().newWebSocket(request, object : WebSocketListener() {

            override fun onOpen(webSocket: WebSocket, response: Response) {
                //连接成功
                Timber.d { "RealTimeWebSocketService onOpen --- $response" }
                RxBus.getInstance().post(WebSocketConnectStatusBean(true))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                //连接断开但是服务没有关闭
                Timber.d { "RealTimeWebSocketService onClosing --- $reason ---$code" }
                // AUDIO_TRANSCRIPTION and VOICE_NOTE_APP get no disconnected status on close; for
                // other types a normal close posts false twice, here and again in onClosed.
                if (mBizType != BizType.AUDIO_TRANSCRIPTION.value && mBizType != BizType.VOICE_NOTE_APP.value) {
                    RxBus.getInstance().post(WebSocketConnectStatusBean(false))
                }

            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                //连接已关闭
                super.onClosed(webSocket, code, reason)
                Timber.d { "RealTimeWebSocketService onClosed --- $reason" }
                mRetryTimes = 0
                if (mBizType != BizType.AUDIO_TRANSCRIPTION.value && mBizType != BizType.VOICE_NOTE_APP.value) {
                    RxBus.getInstance().post(WebSocketConnectStatusBean(false))
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                //连接失败（包括连接失败，发送失败，接收失败）
                Timber.d { "RealTimeWebSocketService onFailure --- Throwable:$t --- response:$response" }
                // Only the current socket is handled; a socket already replaced in createWebSocket
                // or released in stopWebSocket no longer matches, so its failure posts nothing and
                // cannot clear a newer socket.
                if (mWebSocket === webSocket) {
                    if (!normalStop) {
                        RxBus.getInstance().post(WebSocketConnectStatusBean(false))
                    }
                    // Clearing both fields makes later sends drop until initWebSocket builds a new
                    // socket.
                    mWebSocket?.cancel()
                    mWebSocket = null
                    mOkHttpClientBuilder = null
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                //接收到服务端发送的消息
                Timber.d { "RealTimeWebSocketService onMessage --- $text" }
                try {
                    // First tries a status envelope: getInt and getString throw when code or
                    // message is missing, sending the text to the Gson path below, while a missing
                    // data field becomes an empty string.
                    val rootObject = JSONObject(text)
                    val code = rootObject.getInt("code")
                    val msg = rootObject.getString("message")
                    val data = rootObject.optString("data")
                    Timber.d { "RealTimeWebSocketService code --- $code ----$msg--$data" }
                    // PEN forwards only code 66612 as a TranslateLimitBean, VOICE_NOTE_APP
                    // forwards every envelope as a status bean, and other types drop it.
                    if(mBizType == BizType.PEN.value){
                        if(code == 66612){
                            RxBus.getInstance().post(TranslateLimitBean(code))
                        }
                    }else {
                        if(mBizType == BizType.VOICE_NOTE_APP.value){
                            RxBus.getInstance().post(WebSocketConnectStatusBean(code, data, msg))
                        }
                    }
                    // An envelope never reaches the mRetryTimes reset below.
                    return
                } catch (e: Exception) {
                    try {
                        Timber.d { "RealTimeWebSocketService onMessage e...... ${e.message}" }
                        var data: Any? = null
                        try {
                            // A Gson failure leaves data null and is only logged.
                            data = Gson().fromJson(text, WebSocketReceiveRealTimeBean::class.java)
                        } catch (e: Exception) {
                            Timber.d { "RealTimeWebSocketService onMessage ee = ${e.message}" }
                        }
                        val wo = data as WebSocketReceiveRealTimeBean?
                        val empty =
                            wo != null && wo.segmentList != null && wo.segmentList!!.size == 0
                        // Only a parsed bean with an empty segmentList is dropped; otherwise data
                        // is posted, and any exception on that path is logged by the outer catch.
                        if (empty) {
                            Timber.d { "RealTimeWebSocketService onMessage ...... " }
                            return
                        } else {
                            Timber.d { "RealTimeWebSocketService onMessage  post${(data as WebSocketReceiveRealTimeBean).segmentList}" }
                            RxBus.getInstance().post(data)
                        }
                    } catch (e: Exception) {
                        Timber.d { "RealTimeWebSocketService onMessage eee......${e.message} " }
                    }
                    // Runs for every non-envelope message except one dropped for its empty list.
                    mRetryTimes = 0
                }

            }

        })
    }

    override fun sendMessageToServer(sendMsg: String) {

    }

    /**
     * Observable.create has no scheduler here, so the send runs on the calling thread before this
     * returns, and errors are ignored.
     */
    override fun sendMessageToServer(sendMsg: ByteString) {
        getSendMsgToServerObservable(sendMsg).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(value: String) {
                Timber.d { "RealTimeWebSocketService sendMessageToServer Success" }
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {}
        })
    }

    /**
     * With mWebSocket null nothing is sent and the observable only completes; OkHttp's send just
     * queues the frame, and its boolean result is not checked.
     */
    fun getSendMsgToServerObservable(sendMsg: ByteString): Observable<String> {
        return Observable.create<String>{
            mWebSocket?.run {
                send(sendMsg)
                it.onNext("sendMsgToServerObservable Start: $sendMsg")
            }
            it.onComplete()
        }
    }

    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketRealTimeBean) {
        try {
            Timber.d { "SendRecordingToServerController sendMsgToWebSocketServer" }
            sendMessageToServer(bean.byteArray)
        } catch (e: Exception) {
            Timber.d { "RealTimeWebSocketService e = ${e.message}" }
        }
    }

    fun stopWebSocket() {
        // Without a bind UUID a random one is used, so the marker always carries some id.
        val uuid = if (TextUtils.isEmpty(mUuidString)) UUID.randomUUID().toString() else mUuidString
        stopWebSocket(uuid)
    }

    //发送结束标记给服务器
    fun stopWebSocket(uuid: String) {
        // Picks the third marker segment from mBizType; PEN and unknown types share the PEN value.
        val bizType = when (mBizType) {
            BizType.PEN.value -> {
                Bit.Bit3.BIT3_PEN.value
            }
            BizType.VOICE_NOTE_APP.value, BizType.AUDIO_TRANSCRIPTION.value -> {
                Bit.Bit3.BIT3_LONG_SPEECH.value
            }
            else -> Bit.Bit3.BIT3_PEN.value
        }
        // The marker is three Bit values concatenated, followed by the UUID, sent as one binary
        // frame.
        val tempSendBit = Bit.Bit1And2.BIT_1_2_YX.value + bizType + Bit.Bit4.BIT4_END.value
        val uuidString: String = tempSendBit + uuid
        val sendData = ByteArray(uuidString.length)
        val tempArr: ByteArray = uuidString.toByteArray()
        System.arraycopy(tempArr, 0, sendData,0, tempArr.size)
        sendMessageToServer(sendData.toByteString(0,sendData.size))
        // With no socket the marker above was already dropped, and nothing is closed.
        if(mWebSocket != null){
            // close sends its frame after the queued marker. A failure while closing is not
            // reported, because onFailure ignores a socket that is no longer mWebSocket.
            mWebSocket?.close(1000, null)
            // Nulling right after close makes later sends drop, while onClosing and onClosed still
            // fire for this socket and may post status.
            mWebSocket = null
            mOkHttpClientBuilder = null
        }
    }
}

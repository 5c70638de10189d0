/*
 * Sends a periodic heartbeat over the socket through the service that owns this presenter.
 * heartBeat builds an interval stream one time, subscribes to it and keeps the subscription
 * handle. On each tick, unless the network is unreachable, it sends a small JSON message whose
 * type is the heartbeat code.
 */
package com.obnevio.websocket.presenter

import com.evernote.Evernote
import com.evernote.ui.helper.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.websocket.constants.WebSocketConstants
import com.obnevio.websocket.service.IWebSocketService

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class WebSocketPresenter(view: IWebSocketService) : IWebSocketPresenter, AnkoLogger {
  /**
   * The owning service, which actually sends each heartbeat message.
   */
  private var iView: IWebSocketService? = view

  /**
   * 心跳相关
   */
  private var mHeartBeatDisposable: Disposable? = null
  private var mObservable: Observable<Long>? = null

  override fun heartBeat() {
    // Because of this null check, a second call to heartBeat does not create a second timer or
    // subscription.
    if (mObservable == null) {
      // The interval fires first after 30 seconds, then every 30 seconds after that.
      mObservable =
        Observable.interval(WebSocketConstants.WEB_SOCKET_HEART_BEATS_TIME_MINUTES, TimeUnit.SECONDS)
          .observeOn(Schedulers.io())
          .takeWhile { true }
          .subscribeOn(AndroidSchedulers.mainThread())
      mObservable!!.subscribe(object : Observer<Long> {
        override fun onNext(t: Long) {
          // When the network is offline, that tick is skipped and the next attempt waits a full
          // interval.
          if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            return
          }
          info("heartBeat onNext")
          val jsonHeartBeat = JsonObject()
          // This produces the payload {"type":"-1"}.
          jsonHeartBeat.addProperty(WebSocketConstants.TYPE, WebSocketConstants.WEB_SOCKET_TYPE_HEARTBEAT)
          iView!!.sendMessageToServer(Gson().toJson(jsonHeartBeat))
        }

        override fun onSubscribe(d: Disposable) {
          // Stores the subscription handle so the running timer can be referenced later.
          mHeartBeatDisposable = d
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
      })
    }
  }

  override fun heartBeatStop() {
  }
}

/*
 * The contract for starting and stopping the periodic socket heartbeat.
 */
package com.obnevio.websocket.presenter

interface IWebSocketPresenter {

  fun heartBeat()

  fun heartBeatStop()
}

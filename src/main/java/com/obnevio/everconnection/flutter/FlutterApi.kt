/*
 * Keeps a process-wide list of YXFlutterApi channels, one added per attached engine, and forwards
 * native-side events to them. Broadcast calls go to every registered channel and discard the
 * replies. requestAddContact asks only the first channel and passes its answer to the callback.
 * The list has no locking of its own.
 */
package com.obnevio.everconnection.flutter

import com.evernote.util.Global
import com.obnevio.everconnection.method_api.MethodApi

import kotlin.Unit

object FlutterApi {
    private var mFlutterApiList = arrayListOf<MethodApi.YXFlutterApi>()

    fun addFlutterApi(flutterApi: MethodApi.YXFlutterApi) {
        mFlutterApiList.add(flutterApi)
    }

    fun removeFlutterApi(flutterApi: MethodApi.YXFlutterApi) {
        mFlutterApiList.remove(flutterApi)
    }

    fun handleEvent(eventName: String, extra: Map<String, String>) {
        mFlutterApiList.forEach {
            // Each reply callback is empty, so the sender never waits for or inspects Dart's
            // answer.
            it.handleEvent(eventName, extra) { }
        }
    }

    fun emitUpdateMemoSuccessEvent() {
        handleEvent("updateMemoSuccess", mutableMapOf())
    }

    fun emitAddMemoSuccessEvent() {
        handleEvent("addMemoSuccess", mutableMapOf())
    }

    /**
     * 请求添加联系人
     */
    fun requestAddContact(
        contact: String, addType: Int,
        callback: (String?) -> Unit
    ) {
        // The elvis branch runs only when no channel is registered, and then it calls back with
        // null at once. addType is widened to Long for the channel.
        mFlutterApiList.firstOrNull()?.requestAddContact(contact, addType.toLong()) {
            callback.invoke(it.contact)
        } ?: (callback.invoke(null))
    }

    /**
     * 实名认证完成
     */
    fun realNameAuthentication() {
        // The userId is read once, and that one value is sent to every channel.
        val userId = Global.accountManager().account.userId
        mFlutterApiList.forEach {
            it.realNameAuthentication(userId) {}
        }
    }

    /**
     * 更新用户手机号
     */
    fun updateUserMobile(mobile: String) {
        mFlutterApiList.forEach {
            it.updateUserMobile(mobile) {}
        }
    }

    fun yxNoteInfo(noteGuid: String, noteName: String) {
        handleEvent("yxNoteInfo", mapOf(
            "noteGuid" to noteGuid,
            "noteName" to noteName
        ))
    }
}

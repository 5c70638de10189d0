/*
 * Requests a QR code for a co-space. It waits for the session from CoSpaceRequest, then posts the
 * space id with that session as the auth token. The result reaches the IRetrofitAnyCallback on the
 * main thread. A status of 0 counts as success; any other status, or an error anywhere in the
 * stream, goes to failed.
 */
package com.obnevio.cospace.request

import com.evernote.util.Global
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.cospace.GenerateQrCodeBean
import com.obnevio.retrofit.callback.IRetrofitAnyCallback
import com.obnevio.retrofit.error.ExceptionHandler
import com.obnevio.retrofit.manager.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers

class CoSpaceShareRequest {

    fun generateQRcode(spaceId: String, callback: IRetrofitAnyCallback) {
        CoSpaceRequest.getInstance().sessionObservable
                .flatMap { session ->
                    val body = JsonObject()
                    body.addProperty("spaceId", spaceId)
                    // The session is sent twice: as the call's first argument and as authToken in
                    // the body.
                    body.addProperty("authToken", session)
                    RetrofitManager.singleton.retrofitApiService.generateQRcode(session, body)
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bean: GenerateQrCodeBean ->
                    if (bean.commonResponse.status == 0) {
                        // The current account's user name is appended with & rather than ?, so it
                        // joins whatever query string the returned url already has.
                        callback.success("${bean.url}&userName=${Global.accountManager().account.userName}")
                    } else {
                        callback.failed(ExceptionHandler.ResponseThrowable(bean.commonResponse.msg, bean.commonResponse.status))
                    }
                }, { throwable ->
                    callback.failed(ExceptionHandler.handleException(throwable))
                })
    }
}

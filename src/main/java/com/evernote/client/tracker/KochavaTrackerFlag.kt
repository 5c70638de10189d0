/*
 * Works out once per instance whether Kochava integration is on. It waits for the first bootstrap
 * profile, then on the IO scheduler asks that profile's service host utility endpoint for one
 * config value. A test preference short-circuits the answer to true. Errors are logged and become
 * false, and the result is cached so later subscribers reuse the first answer.
 */
package com.evernote.client.tracker

import android.util.Log

import com.evernote.Pref
import com.evernote.android.arch.rx.scheduler.IoScheduler
import com.evernote.android.edam.EDAMUtil
import com.evernote.edam.utility.ConfigValuesRequest
import com.evernote.ui.helper.Login
import com.evernote.util.http.EvernoteOkHttpClient

import io.reactivex.Scheduler
import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

import timber.log.Timber

private const val KOCHAVA_KEY = "en.integration.kochava.enabled"
const val DEFAULT = false

@Singleton
class KochavaTrackerFlag @Inject constructor(
    @IoScheduler ioScheduler: Scheduler
) {
    val kochavaEnabledObservable: Single<Boolean> by lazy {
        Login.getInstance().observeBootstrapProfileChanges()
            .firstOrError()
            .observeOn(ioScheduler)
            .map {
                if (Pref.Test.FORCE_ENABLE_KOCHAVA.getValue()) {
                    true
                } else {
                    val serviceHost = it.settings.serviceHost
                    val baseUrl = "https://$serviceHost/utility"
                    val userStoreClient = EDAMUtil.getUtilityClient_v2(
                        baseUrl,
                        EvernoteOkHttpClient.getEvernoteUserAgent()
                    )
                    val request = ConfigValuesRequest().apply {
                        addToKeys(KOCHAVA_KEY)
                    }
                    // The request asks only for KOCHAVA_KEY, so the JSON answer is read for that
                    // single key.
                    val json = userStoreClient.getConfigValuesAsJSON(null, request)
                    // If the key is missing or its value can't be read as a boolean, DEFAULT
                    // (false) is used.
                    JSONObject(json).optBoolean(KOCHAVA_KEY, DEFAULT)
                }
            }.doOnError {
                Timber.log(Log.ERROR, null, it, null)
            }.onErrorReturnItem(false)
            .cache()
    }

    fun isKochavaEnabled(): Single<Boolean> {
        return kochavaEnabledObservable
    }
}

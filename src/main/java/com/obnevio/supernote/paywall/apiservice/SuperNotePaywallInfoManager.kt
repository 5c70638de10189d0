/*
 * Keeps a per-account copy of paywall info as JSON in a temp file and refreshes it from the
 * server. Both network calls subscribe on the IO scheduler and write the response to that file,
 * and a successful write stamps the account pref SN_PAYWALL_INFO_UPDATE_TIME. isExpired compares
 * that stamp against a 24-hour window, which triggerPaywallInfoUpdate uses to decide whether to
 * fetch again. Reads prefer the file, fall back to the bundled asset, and give null when neither
 * parses.
 */
package com.obnevio.supernote.paywall.apiservice

import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.client.AppAccount
import com.evernote.engine.oem.`OEMEngine$$ExternalSyntheticOutline1`
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.supernote.paywall.model.FreeTrialStatus
import com.obnevio.supernote.paywall.model.PaywallInfo

import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class SuperNotePaywallInfoManager private constructor() {

    companion object {
        private val instance = SuperNotePaywallInfoManager()

        fun getInstance() = instance
        /**
         * Built once, when the companion object is first used, so the user ID is that of the
         * account current at that moment.
         */
        val FILE_PATH = "${Global.file().tempPath}/sn_config_${Global.accountManager().account.userId}"
        const val ASSET_FILE_NAME = "sn_config.json"

        // 限购有效期（数据更新时间）24小时
        const val EXPIRE_DURATION = 1000 * 60 * 60 * 24L
    }

    private fun getPaywallFromAsset() =
        runCatching {
            getPaywallInfoFromInputStream(
                Evernote.getEvernoteApplicationContext()
                    .resources.assets.open(ASSET_FILE_NAME)
            )
        }.getOrNull()

    private fun getPaywallFromFile(): PaywallInfo? {
        val file = File(FILE_PATH)
        if (!file.exists()) return null
        // A file that exists but fails to parse still gives null, so paywallInfo falls back to the
        // asset.
        return getPaywallInfoFromInputStream(FileInputStream(file))
    }

    /**
     * Re-read from disk on every access; freeTrialStatus is overwritten with USE_END's code
     * whatever was stored.
     */
    val paywallInfo: PaywallInfo? get() =
        (getPaywallFromFile() ?: getPaywallFromAsset())?.apply {
            freeTrialStatus = FreeTrialStatus.USE_END.code
        }

    private fun getPaywallInfoFromInputStream(inputStream: InputStream): PaywallInfo? {
        return runCatching {
            val stringBuilder = StringBuilder()
            BufferedReader(InputStreamReader(inputStream))
                .forEachLine { stringBuilder.append(it) }
            Gson().fromJson(stringBuilder.toString(), PaywallInfo::class.java)
        }.getOrNull()
    }

    /**
     * Example: a stamp 25 hours old gives 90,000,000 ms, above 86,400,000, so the cache counts as
     * expired; exactly 24 hours does not, since the test is strict.
     */
    fun isExpired() =
        System.currentTimeMillis() -
                Global.accountManager().account.pref().SN_PAYWALL_INFO_UPDATE_TIME.value > EXPIRE_DURATION

    private fun saveInfoToFile(paywallInfo: PaywallInfo?) {
        val file = File(FILE_PATH)
        if (!file.exists()) {
            file.createNewFile()
        }
        runCatching {
            BufferedWriter(OutputStreamWriter(FileOutputStream(file)))
                .use {
                    it.write(Gson().toJson(paywallInfo))
                    it.flush()
                }
        }.onSuccess {
            // The stamp advances only after a successful write, so a failed write leaves the cache
            // due for refresh.
            Global.accountManager().account.pref().SN_PAYWALL_INFO_UPDATE_TIME.value =
                System.currentTimeMillis()
        }
    }

    // 开始免费试用
    fun startFreeTrial(callbackBlock: () -> Unit = {}) {
        val account: AppAccount = Global.accountManager().account
        val paywallService = RetrofitManager.singleton.retrofit!!.create(PaywallService::class.java)
        // doFinally runs callbackBlock after either success or error, on the IO thread, since no
        // observeOn is applied.
        paywallService.updateFreeTrial(account.authToken)
            .subscribeOn(Schedulers.io())
            .doFinally(callbackBlock)
            .subscribe({ saveInfoToFile(it) }, {})
    }

    // 拉取试用信息
    fun triggerPaywallInfoUpdate() {
        // Fetches only when the m() check passes and either the test pref forces it or the stamp
        // has expired.
        if (`OEMEngine$$ExternalSyntheticOutline1`.m() && (Pref.Test.FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO.value || isExpired())) {
            // runCatching covers only the setup, such as the non-null assertion on retrofit;
            // request errors reach the empty error handler.
            runCatching {
                val account: AppAccount = Global.accountManager().account
                val paywallService =
                    RetrofitManager.singleton.retrofit!!.create(PaywallService::class.java)
                paywallService.paywallInfo(account.authToken)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ saveInfoToFile(it) }, {})
            }
        }
    }

}

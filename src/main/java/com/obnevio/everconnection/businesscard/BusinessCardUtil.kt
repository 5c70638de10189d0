/*
 * Sends a business card image to the server for OCR and turns the stored reply into contact JSON.
 * startBusinessCardOcr copies the image, encodes it as Base64, and posts it with auth fields. It
 * keeps the parsed reply in businessCardInfo. convertToContact later maps that reply's named
 * entries onto a Contact. The two share only businessCardInfo, so conversion sees the latest OCR
 * outcome, and a failed run makes it return an empty string.
 */
package com.obnevio.everconnection.businesscard

import android.content.Context

import com.evernote.android.multishotcamera.businesscard.BusinessCardOcr
import com.evernote.util.FileUtils
import com.google.gson.Gson
import com.obnevio.everconnection.profile.Contact
import com.obnevio.everconnection.profile.ContactAddress
import com.obnevio.everconnection.profile.SocialAccount
import com.obnevio.everconnection.profile.ThirdPartyPlatform
import com.obnevio.everconnection.util.BaseHelper
import com.obnevio.everconnection.wxapi.WechatLoginPresenter
import com.obnevio.ocr.util.OcrUtil

import io.reactivex.Single

import java.io.File

import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import timber.log.Timber

object BusinessCardUtil {
    /**
     * Holds the last OCR reply; it is set to null on a non-200 status or any exception.
     */
    var businessCardInfo: BusinessCardOcr? = null

    fun convertToContact(): String {
        val currentBusinessCardInfo = businessCardInfo ?: return ""
        try {
            val contact = Contact().apply {
                // Entries are matched by exact name. Unknown names and names mapped to {} are
                // dropped. Repeated single-value names overwrite, so the last one wins, while both
                // phone labels append to phone in reply order.
                currentBusinessCardInfo.result.forEach {
                    when(it.name) {
                        "姓名" -> name = it.value
                        "英文姓名" -> namePinyin = it.value
                        "公司" -> company = it.value
                        "职位" -> title = it.value
                        "电话" -> phone.add(it.value)
                        "地址" -> {
                            // Only the detail field is filled; the other ContactAddress fields
                            // keep their defaults.
                            address.add(ContactAddress().apply {
                                detail = it.value
                            })
                        }
                        "网址" -> {}
                        "邮箱" -> email.add(it.value)
                        "QQ" -> {}
                        "微信" -> thirdPartyAccount.add(SocialAccount().apply {
                            platform = ThirdPartyPlatform.WECHAT.value
                            account = it.value
                        })
                        "英文公司"-> {}
                        "手机" -> phone.add(it.value)
                    }
                }
            }
            return Gson().toJson(contact)
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
    }

    fun startBusinessCardOcr(authToken: String, imagePath: String, context: Context): Single<BusinessCardOcr> {
        // Nothing runs until subscription, and the network call blocks whichever thread the
        // subscriber schedules it on.
        return Single.fromCallable {
            try {
                // The image is copied into cacheDir so encoding reads a private copy instead of
                // the caller's path.
                val tempFile = File.createTempFile("temp", "scan_code.jpg", context.cacheDir)
                FileUtils.copyFile(imagePath, tempFile.path)
                val helper = BaseHelper()
                val imagePathBase64 = OcrUtil.encodeImg2Base64(tempFile.path)
                val jsonObject = JSONObject().apply {
                    // Shared request auth fields are written first, then authToken and the Base64
                    // image.
                    WechatLoginPresenter.appendReqAuth(this)
                    put("authToken", authToken)
                    put("image", imagePathBase64)
                }
                val mediaType = MediaType.parse("application/json; charset=utf-8")
                val requestBody = RequestBody.create(mediaType, jsonObject.toString())
                val request = Request.Builder()
                    .addHeader("auth", authToken)
                    .url(helper.serverUrl + "/third/everconnection/restful/v1/businessCardOcr")
                    .post(requestBody)
                    .build()
                val response = helper.okHttpClient.newCall(request).execute()
                // Any other status clears businessCardInfo, so no earlier result is returned.
                if (response.code() == 200) {
                    // A missing body becomes an empty string, which Gson parses to null, leaving
                    // businessCardInfo null.
                    val content = response.body()?.string() ?: ""
                    // Info level (4)
                    if (Timber.isLoggable(4, null)) {
                        Timber.rawLog(4, null, null, "businessCardOcr content = $content")
                    }
                    businessCardInfo = Gson().fromJson(content, BusinessCardOcr::class.java)
                } else {
                    businessCardInfo = null
                }
            } catch (e: Exception) {
                // Exceptions are swallowed here rather than rethrown.
                businessCardInfo = null
                e.printStackTrace()
            }
            // With RxJava 2, returning null from fromCallable makes the Single emit a
            // NullPointerException error, so every failed run reaches the subscriber as an error.
            return@fromCallable businessCardInfo
        }
    }
}

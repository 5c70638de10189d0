/*
 * Builds the current user's data directory path from the app data path and the account's user id,
 * and creates the directory if it is missing.
 */
package com.obnevio.everconnection.util

import com.evernote.util.Global
import timber.log.Timber
import java.io.File

object EverConnectionFileUtil {


    /**
     * 获取用户目录的根路径
     * @return 用户目录的根路径，不包含最后的'/'，出错时返回空字符串
     */
    fun getUserPath(): String {

        // Any exception is logged and turns into an empty string rather than propagating.
        return runCatching {
            val userFilePath = "${Global.file().evernoteDataPath}/EverConnection" +
                    "/user-${Global.accountManager().account.userId}"
            val userFileDir = File(userFilePath)
            if (!userFileDir.isDirectory) {
                userFileDir.mkdirs()
            }
            userFilePath
        }.onFailure {
            Timber.e("getUserPath error: $it")
        }.getOrElse {
            ""
        }
    }
}

/*
 * Fails every OkHttp request with an exception while the user is logged out and has not agreed;
 * logged-in users always proceed.
 */
package com.obnevio.privacy

import com.evernote.util.Global
import okhttp3.Interceptor
import okhttp3.Response

class YXPrivacyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!Global.accountManager().isLoggedIn && !PrivacyUtil.checkIsAgree()) {
            throw Exception("Not agree privacy.")
        }
        return chain.proceed(chain.request())
    }
}

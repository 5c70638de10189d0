/*
 * Forwards an SSO login result broadcast to the callback held by YxSsoLoginUtil, but only when the
 * broadcast names this app's own package. A missing code counts as RESULT_CODE_FAIL and missing
 * data as an empty string. A null context gives a null packageName, which nothing matches, so the
 * result is dropped.
 */
package com.obnevio.ssologin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class YxSsoLoginReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val resultPackage = intent?.getStringExtra(YxSsoConstants.RESULT_PACKAGE) ?: ""
        if (resultPackage == context?.packageName) {
            val resultCode =
                intent?.getIntExtra(
                    YxSsoConstants.RESULT_CODE,
                    YxSsoConstants.RESULT_CODE_FAIL
                )
                    ?: YxSsoConstants.RESULT_CODE_FAIL
            val data = intent?.getStringExtra(YxSsoConstants.RESULT_DATA) ?: ""
            YxSsoLoginUtil.callBack?.callback(data, resultCode)
        }
    }
}

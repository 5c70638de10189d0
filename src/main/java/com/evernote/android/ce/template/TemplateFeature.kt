/*
 * Account-scoped helper that gates template features and picks the template service endpoint. Both
 * getUrl and isYXEnv read the environment from the injected account's serviceInfo. isEnabled
 * returns false in every case. isSaveAllowed judges the account passed as an argument, not the
 * injected one.
 */
package com.evernote.android.ce.template

import android.util.Log
import com.evernote.android.account.Account
import com.evernote.android.account.dagger.AccountScope
import com.evernote.android.api.rest.ServiceEnvironment
import ext.com.evernote.android.api.getEnvironment
import javax.inject.Inject

@AccountScope
class TemplateFeature @Inject constructor(@JvmField val account: Account) {

    /**
     * True if the feature is enabled.
     */
    fun isEnabled(): Boolean {
        return false
    }

    fun getUrl(): String {
        // Each numbered STAGE_YX environment gets its own stage path, for example STAGE3_YX maps
        // to the stage-3 host. PROD_YX and every unlisted environment fall to the default app
        // host.
        return when (account.serviceInfo.getEnvironment()) {
            ServiceEnvironment.PROD -> "https://templates.svc.www.notes-service.example"
            ServiceEnvironment.STAGE -> "https://templates.svc.stage.notes-service.example"

            ServiceEnvironment.STAGE_YX -> "https://stage.cn-notes.example/third/template"
            ServiceEnvironment.STAGE1_YX -> "https://stage-1.cn-notes.example/third/template"
            ServiceEnvironment.STAGE2_YX -> "https://stage-2.cn-notes.example/third/template"
            ServiceEnvironment.STAGE3_YX -> "https://stage-3.cn-notes.example/third/template"
            ServiceEnvironment.STAGE4_YX -> "https://stage-4.cn-notes.example/third/template"
            ServiceEnvironment.STAGE5_YX -> "https://stage-5.cn-notes.example/third/template"
            ServiceEnvironment.STAGE6_YX -> "https://stage-6.cn-notes.example/third/template"
            ServiceEnvironment.STAGE7_YX -> "https://stage-7.cn-notes.example/third/template"
            ServiceEnvironment.STAGE8_YX -> "https://stage-8.cn-notes.example/third/template"
            ServiceEnvironment.STAGE9_YX -> "https://stage-9.cn-notes.example/third/template"
            ServiceEnvironment.STAGE10_YX -> "https://stage-10.cn-notes.example/third/template"
            ServiceEnvironment.STAGE11_YX -> "https://stage-11.cn-notes.example/third/template"
            else -> "https://template.svc.app.cn-notes.example"
        }
    }

    /**
     * True for PROD_YX, STAGE_YX and STAGE1_YX through STAGE11_YX; false for every other
     * environment.
     */
    fun isYXEnv(): Boolean{
        return when(account.serviceInfo.getEnvironment()){
            ServiceEnvironment.PROD_YX,
            ServiceEnvironment.STAGE_YX,
            ServiceEnvironment.STAGE1_YX,
            ServiceEnvironment.STAGE2_YX,
            ServiceEnvironment.STAGE3_YX,
            ServiceEnvironment.STAGE4_YX,
            ServiceEnvironment.STAGE5_YX,
            ServiceEnvironment.STAGE6_YX,
            ServiceEnvironment.STAGE7_YX,
            ServiceEnvironment.STAGE8_YX,
            ServiceEnvironment.STAGE9_YX,
            ServiceEnvironment.STAGE10_YX,
            ServiceEnvironment.STAGE11_YX -> true
            else -> false
        }
    }

    /**
     * True if the account is in a personal context or is not a legacy business account.
     */
    fun isSaveAllowed(isSharedTemplate: Boolean = false, account: Account): Boolean{
        // isSharedTemplate only feeds this log line and never changes the result.
        Log.d("create_template menu", "account type is:${account.accountType} and isSharedTemplate is:$isSharedTemplate")
        // Refused only for a legacy business account outside a personal context; a personal
        // context always allows saving.
        return account.isPersonalContext || !account.isLegacyBusinessAccount
    }
}

/*
 * Opens a WeChat mini program at a given page path through the WechatUtil API. A null context does
 * nothing. If WeChat is not installed, a long toast is shown and no request is built.
 */
package com.obnevio.everconnection.quicknote

import android.content.Context
import android.widget.Toast
import com.evernote.Evernote
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.obnevio.everconnection.R
import com.obnevio.everconnection.wxapi.WechatUtil

object MiniProgramHelp {

    const val WX_MINI_APP_ID = "YOUR_WX_MINI_APP_ID" // 微信mini program
    const val TASK_MINI_PROGRAMMER_ID = "YOUR_TASK_MINI_PROGRAM_ID"

    fun launchTaskMiniProgrammer(ctx: Context?, path: String) {
        if (ctx == null) {
            return
        }
        if (!WechatUtil.checkWechatInstallation(WechatUtil.getWXAPI(), ctx)) {
            val toast = Toast.makeText(ctx, R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG)
            toast.show()
            return
        }

        val req = WXLaunchMiniProgram.Req()
        req.userName = TASK_MINI_PROGRAMMER_ID
        req.path = path
        // 0: release version, 2: preview version
        req.miniprogramType = if (Evernote.isPublicBuild()) 0 else 2
        WechatUtil.getWXAPI().sendReq(req)
    }
}

/*
 * Helpers shared by share presenters: lazily creates and caches the WeChat API handle and the mini
 * program presenter, reads the current account's auth token, and hashes strings through
 * ShareUtils. Subclasses must set mActivity before getAuthToken is called and supply the mini
 * program presenter through createWeChatMiniProgramPresenter.
 */
package com.obnevio.share.presenter;

import android.app.Activity;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteService;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramPresenter;
import com.evernote.util.Global;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.share.utils.ShareUtils;

public abstract class ShareBasePresenter {

    public static final Logger LOGGER = Logger.getLogger("ShareNoteDialog");

    public Activity      mActivity;

    public IWXAPI mWxMiniProgramApi;
    public WeChatMiniProgramPresenter mWeChatMiniProgramPresenter;

    public abstract WeChatMiniProgramPresenter createWeChatMiniProgramPresenter();

    /**
     * Created on first use, so whatever the subclass factory reads must already be set by then.
     */
    public WeChatMiniProgramPresenter getWeChatMiniAppPresenter() {
        if (mWeChatMiniProgramPresenter == null) {
            this.mWeChatMiniProgramPresenter = createWeChatMiniProgramPresenter();
        }
        return this.mWeChatMiniProgramPresenter;
    }

    /**
     * Built once from the application context and reused by every later install check.
     */
    public IWXAPI getWxApi() {
        if (this.mWxMiniProgramApi == null) {
            this.mWxMiniProgramApi = WXAPIFactory.createWXAPI(Evernote.getEvernoteApplicationContext(), "YOUR_WECHAT_APP_ID");
        }
        return this.mWxMiniProgramApi;
    }

    /**
     * Any failure while getting the account or session yields an empty string instead of an
     * exception, and callers send that value as it is.
     */
    public String getAuthToken() {
        String authToken = "";
        try {
            authToken = EvernoteService.getSession(this.mActivity, Global.accountManager().getAccount().info()).getAuthenticationToken();
        } catch (Exception e) {
        }
        return authToken;
    }

    public String md5(String str) {
        return ShareUtils.getInstance().md5(str);
    }
}

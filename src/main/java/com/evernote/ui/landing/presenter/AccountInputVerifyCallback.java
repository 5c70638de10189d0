package com.evernote.ui.landing.presenter;

import com.evernote.edam.userstore.LoginInfo;

/**
 * 账户输入校验回调
 */
public interface AccountInputVerifyCallback {
   /**
    * 账户校验结果
    */
   void handleInputVerifyResult(LoginInfo loginInfo);
}

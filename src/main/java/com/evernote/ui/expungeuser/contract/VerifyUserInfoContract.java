/*
 * Declares the user-info step: the view holds the ExpungeUserParam and displays ids through
 * setAppleIdInfo and setWechatInfo; the presenter loads data by user name and runs
 * confirmExpungeUser.
 */
package com.evernote.ui.expungeuser.contract;

import com.evernote.edam.userstore.ExpungeUserParam;

public interface VerifyUserInfoContract {
    interface View extends VerifyBaseContract.VerifyBaseView {
        ExpungeUserParam getUserParam();
        void setAppleIdInfo(String appleId);
        void setWechatInfo(String wechatId);
    }

    interface Presenter {
        void initData(String userName);
        void confirmExpungeUser();
    }
}

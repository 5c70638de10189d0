/*
 * Final confirmation step of account expunge. initData fills in the WeChat and Apple ID nicknames
 * shown by the view, taking each from the account's prefs when it is non-empty and otherwise
 * fetching it from the binding-status service. deliverThirdPartyInfo routes a nickname to the
 * right view setter and can write it back to prefs. confirmExpungeUser calls expungeUser on the io
 * scheduler and reports success or failure through the view dialog.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.AppAccount;
import com.evernote.ui.expungeuser.contract.VerifyUserInfoContract;
import com.evernote.ui.expungeuser.model.ThirdPartyStatusResponse;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class VerifyUserInfoPresenter implements VerifyUserInfoContract.Presenter {
    public static final String PLATFORM_APPLE = "apple";
    /**
     * These values are both the platform keys sent to the binding-status service and the switch
     * keys in deliverThirdPartyInfo.
     */
    public static final String PLATFORM_WECHAT = "weixin";
    public Context context;
    public VerifyUserInfoContract.View view;
    /**
     * Read once when the presenter is built; the pref reads and writes below use this account.
     */
    public AppAccount account = Global.accountManager().getAccount();
    public Gson gson = new Gson();
    public VerifyUserInfoPresenter(Context context, VerifyUserInfoContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void confirmExpungeUser() {
        try {
            final AppAccount account = Global.accountManager().getAccount();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // view.getUserParam() is read here on the io thread, at subscription time, and
                    // not when the method is called.
                    boolean result = account.session().getUserStoreClient().expungeUser(account.getAuthToken(), view.getUserParam());
                    emitter.onSuccess(result);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.FALSE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            view.showErrorDialog(result ? R.string.expunge_user_success : R.string.expunge_user_failed,
                                    result? 7 : 8);
                        }
                    });
        } catch (Exception e) {
            view.showErrorDialog(R.string.expunge_user_auth_issue, 8);
        }
    }

    /**
     * Used for nicknames already held in prefs, so they are shown but not written back.
     */
    public final void deliverThirdPartyInfo(String nickname, String platform) {
        deliverThirdPartyInfo(nickname, platform, false);
    }

    public final void getThirdPartyInfoFromServer(String expungeIdentify, final String platform) {
        try {
            // A failed request becomes an empty JSONObject. Gson parses it with code 0 and no
            // content, so the null-nickname branch runs.
            WechatLoginPresenter.getAccountBindingStatus(expungeIdentify, platform).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(new JSONObject())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            ThirdPartyStatusResponse statusResponse = null;
                            if (null != jsonObject) {
                                statusResponse = gson.fromJson(jsonObject.toString(), ThirdPartyStatusResponse.class);
                            }
                            if (null != statusResponse && statusResponse.code == 200 && null != statusResponse.content
                                    && !TextUtils.isEmpty(statusResponse.content.nickName)) {
                                deliverThirdPartyInfo(statusResponse.content.nickName, platform, true);
                            } else {
                                // A null nickname is also written to prefs. Because
                                // TextUtils.isEmpty treats null as empty, the next initData
                                // queries the server again instead of caching the miss.
                                deliverThirdPartyInfo(null, platform, true);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            deliverThirdPartyInfo(null, platform, true);
        }
    }

    @Override
    public void initData(String expungeIdentify) {
        // WeChat is handled before Apple ID. When both are fetched, the two requests run
        // independently and can complete in either order.
        String nickName = account.pref().USER_WECHAT_NICKNAME.getValue();
        if(!TextUtils.isEmpty(nickName)) {
            deliverThirdPartyInfo(nickName, PLATFORM_WECHAT);
        } else {
            getThirdPartyInfoFromServer(expungeIdentify, PLATFORM_WECHAT);
        }


        nickName = account.pref().USER_APPLEID_NICKNAME.getValue();
        if(!TextUtils.isEmpty(nickName)) {
            deliverThirdPartyInfo(nickName, PLATFORM_APPLE);
        } else {
            getThirdPartyInfoFromServer(expungeIdentify, PLATFORM_APPLE);
        }
    }

    public final void deliverThirdPartyInfo(String nickname, String platform, boolean refreshPref) {
        // Any platform other than "apple" goes to the WeChat setter and pref.
        if(TextUtils.equals(platform, PLATFORM_APPLE)) {
            view.setAppleIdInfo(nickname);
            if(refreshPref) {
                account.pref().USER_APPLEID_NICKNAME.setValue(nickname);
            }
        } else {
            view.setWechatInfo(nickname);
            if(refreshPref) {
                account.pref().USER_WECHAT_NICKNAME.setValue(nickname);
            }
        }
    }
}

/*
 * Runs the first step of account verification: validateInput checks the network and the username
 * format, then startAuthenticationUserName uses bootstrap info to ask the server which login path
 * the identity has. A PASSWORD status with a usable identity sends an ExpungeUserParam and the
 * typed name to the view's password screen. Every other status, and any error in the chain, ends
 * in an error dialog chosen by that status. Bootstrap info comes from Login when cached, and is
 * fetched on the io scheduler otherwise.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.edam.userstore.IdentityStatus;
import com.evernote.edam.userstore.LoginIdentityInfo;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.ui.expungeuser.contract.VerifyAccountContract;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class VerifyAccountPresenter implements VerifyAccountContract.Presenter {
    public Context context;
    public VerifyAccountContract.View view;

    public VerifyAccountPresenter(Context context, VerifyAccountContract.View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Returns the cached wrapper immediately when Login has one, so no network call is made.
     * Otherwise it fetches the bootstrap info and turns a pair without a wrapper into a
     * NullPointerException error, which reaches the caller's error consumer instead of a null
     * value.
     */
    public final Single<BootstrapSession.BootstrapInfoWrapper> bootstrapInfoObservable() {
        BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();

        if (bootstrapInfoWrapper != null) {
            return Single.just(bootstrapInfoWrapper);
        } else {
            return EvernoteService.getBootstrapInfo(Evernote.getEvernoteApplicationContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(pair -> {
                        BootstrapSession.BootstrapInfoWrapper bootstrapInfo = pair.getFirst();
                        if (bootstrapInfo != null) {
                            return Single.just(bootstrapInfo);
                        } else {
                            return Single.error(new NullPointerException());
                        }
                    });
        }
    }

    /**
     * checkEmailExists runs on the io scheduler, while the consumers run on the main thread
     * because they call the view.
     */
    public final void startAuthenticationUserName(final String usernameOrEmail) {
        bootstrapInfoObservable()
                .flatMap(bootstrapInfo -> bootstrapInfo.checkEmailExists(usernameOrEmail))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) throws Exception {
                        // Zero means "no dialog". Only the PASSWORD branch with a usable identity
                        // leaves it at zero, because that branch navigates instead.
                        int stringId = 0;
                        switch (loginInfo.getLoginStatus()) {
                            case PASSWORD:
                                // The identity's content and the name of its type enum go into a
                                // new ExpungeUserParam, which is handed to the password screen
                                // together with the text the user typed.
                                LoginIdentityInfo identityInfo = loginInfo.getIdentityInfo();
                                if (null != identityInfo && null != identityInfo.getIdentity()) {
                                    ExpungeUserParam param = new ExpungeUserParam();
                                    param.setIdentity(identityInfo.getIdentity().getContent());
                                    param.setIdentityType(identityInfo.getIdentity().getType().name());
                                    view.jumpToPasswordActivity(usernameOrEmail, param);
                                } else {
                                    stringId = R.string.invalid_account;
                                }
                                break;
                            case INVALID_FORMAT:
                                // A VIRTUAL_PHONE identity gets the phone-not-found text; a
                                // missing identity or any other status gets the generic mobile
                                // error.
                                if (null != loginInfo.getIdentityInfo() && null != loginInfo.getIdentityInfo().getIdentity()
                                        && loginInfo.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE) {
                                    stringId = R.string.landing_not_found_mobile_phone;
                                } else {
                                    stringId = R.string.mobile_landing_error;
                                }
                                break;
                            // Every status other than PASSWORD and INVALID_FORMAT shows the
                            // username-not-found description.
                            default:
                                stringId = R.string.landing_not_found_username_desc;
                                break;
                        }
                        if (0 != stringId) {
                            view.showErrorDialog(stringId, 5);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every failure gives this same dialog, whether the bootstrap info is
                        // missing, the lookup fails, or an exception is thrown in the success
                        // consumer.
                        view.showErrorDialog(R.string.expunge_user_auth_issue, 5);
                    }
                });
    }

    @Override
    public void validateInput() {
        // The network is checked first, so an offline device sees the network message instead of a
        // later authentication error.
        if (Utils.isNetworkUnreachable(context)) {
            view.showErrorDialog(R.string.network_is_unreachable, 5);
        } else {
            boolean readyForSignIn = false;
            // No branch changes this value, so every non-VALID result of validateUsername shows
            // invalid_account.
            int stringId = R.string.invalid_account;
            String userName = view.getUserName();
            switch (Utils.validateUsername(userName)) {
                case VALID:
                    readyForSignIn = true;
                    break;
                default:
                    break;
            }
            if (!readyForSignIn) {
                view.showErrorDialog(stringId, 5);
            } else {
                startAuthenticationUserName(userName);
            }
        }
    }
}

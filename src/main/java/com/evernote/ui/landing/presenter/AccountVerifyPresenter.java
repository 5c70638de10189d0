/*
 * Finds out, in two asynchronous steps, how the service lets a typed account name sign in. The
 * first step gets bootstrap info: the copy Login kept from the last attempt, or a fresh one from
 * getBootstrapInfo. The second runs that info's checkEmailExists lookup for the input. Network
 * work runs on the io scheduler, and the LoginInfo reaches AccountInputVerifyCallback on the main
 * thread, so the callback may touch views. A failure in either step ends in the log.
 */
package com.evernote.ui.landing.presenter;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.edam.userstore.LoginInfo;
import com.evernote.ui.helper.Login;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

/**
 * 账户输入校验: looks up how a mobile number, email or username can sign in (the service's
 * LoginInfo) and hands the result to the callback on the main thread.
 */
public class AccountVerifyPresenter {
    public static final Logger LOGGER = Logger.getLogger("AccountVerifyPresenter");

    /**
     * Returns at once, and the result arrives later through callback. The input goes to the lookup
     * as it is, with no trimming or empty check here.
     */
    public void verifyInput(final String input, final AccountInputVerifyCallback callback) {
        // Use previous bootstrap info if available, otherwise retrieve it again
        BootstrapSession.BootstrapInfoWrapper bootstrapInfoWrapper = Login.getInstance().getLastBootstrapInfoWrapper();

        Single<BootstrapSession.BootstrapInfoWrapper> obs;
        if (bootstrapInfoWrapper != null) {
            // Cached info skips the bootstrap fetch completely.
            obs = Single.just(bootstrapInfoWrapper);
        } else {
            obs = EvernoteService.getBootstrapInfo(Evernote.getEvernoteApplicationContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(new Function<Pair<BootstrapSession.BootstrapInfoWrapper, Intent>,
                            SingleSource<? extends BootstrapSession.BootstrapInfoWrapper>>() {
                        @Override
                        public SingleSource<? extends BootstrapSession.BootstrapInfoWrapper> apply(
                                Pair<BootstrapSession.BootstrapInfoWrapper, Intent> pair) throws Exception {
                            // A pair without bootstrap info becomes a NullPointerException error,
                            // so the chain fails instead of passing null on. Only the first half
                            // of the pair is read.
                            BootstrapSession.BootstrapInfoWrapper first = pair.getFirst();
                            if (first != null) {
                                return Single.just(first);
                            } else {
                                return Single.error(new NullPointerException());
                            }
                        }
                    });
        }

        // subscribeOn(io) on the whole chain puts the lookup off the main thread, and
        // observeOn(mainThread) runs both consumers on the main thread.
        obs.flatMap(new Function<BootstrapSession.BootstrapInfoWrapper, SingleSource<LoginInfo>>() {
            @Override
            public SingleSource<LoginInfo> apply(BootstrapSession.BootstrapInfoWrapper wrapper) throws Exception {
                return wrapper.checkEmailExists(input);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) throws Exception {
                        callback.handleInputVerifyResult(loginInfo);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the callback is not called; this log entry is the only trace.
                        LOGGER.error("verifyInput(): failed to look up the account", throwable);
                    }
                });
    }
}

/*
 * Checks the username and password the user types before expunging an account. It matches the
 * typed name to one of the signed-in accounts and queues a reauthentication intent for that
 * account on EvernoteService. Each failed check shows its own error dialog and stops; only a full
 * pass enqueues the intent. The outcome is not handled here.
 */
package com.evernote.ui.expungeuser.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.expungeuser.contract.VerifyPasswordContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class VerifyPasswordPresenter implements VerifyPasswordContract.Presenter {
    public Context context;
    public VerifyPasswordContract.View view;

    public VerifyPasswordPresenter(Context context, VerifyPasswordContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void startAuthentication() {
        if (Utils.isNetworkUnreachable(context)) {
            view.showErrorDialog(R.string.network_is_unreachable, 5);
        } else {
            int stringId = R.string.invalid_account;
            boolean readyForSignIn = false;
            String userName = view.getUserName();
            // A null name is rejected before validateUsername sees it, with the invalid-username
            // message.
            if (null == userName) {
                stringId = R.string.invalid_username;
                view.showErrorDialog(stringId, 5);
                return;
            }
            // Results other than the three listed keep invalid_account and readyForSignIn false.
            switch (Utils.validateUsername(userName)) {
                case INVALID_USERNAME:
                    stringId = R.string.invalid_username;
                    break;
                case INVALID_EMAIL:
                    stringId = R.string.invalid_email;
                    break;
                case VALID:
                    readyForSignIn = true;
                    break;
            }

            if (readyForSignIn == false) {
                view.showErrorDialog(stringId, 5);
                return;
            }

            String password = view.getPassword();

            // The password is passed as its own confirmation, so only the rules on the password
            // itself can fail.
            Utils.PasswordValidity passwordValidity = Utils.validatePassword(password, password);
            if (passwordValidity != Utils.PasswordValidity.VALID) {
                view.showErrorDialog(R.string.expunge_user_invalid_password, 5);
                return;
            }
            final EvernoteSession.LoginPayload loginPayload = new EvernoteSession.LoginPayload().setUsername(userName).setPassword(password);
            AppAccount account = null;
            //find target account
            for (AppAccount a : Global.accountManager().getAccounts()) {
                String mobile = a.info().getUserMobile();
                // An account matches on its email, its username, or its mobile's last three
                // characters. For example, a stored mobile ending "234" matches any typed name
                // ending in "234", such as "abc234". The first match in list order wins. Mobiles
                // shorter than three characters are skipped so substring stays in range.
                if (TextUtils.equals(a.info().getUserEmail(), loginPayload.username)
                        || TextUtils.equals(a.info().getUsername(), loginPayload.username)
                        || (!TextUtils.isEmpty(mobile) && mobile.length() >= 3 && null != loginPayload.username &&  loginPayload.username.endsWith(mobile.substring(mobile.length()-3)))) {
                    account = a;
                    break;
                }
            }
            // Only accounts signed in on this device can be verified; a name that matches none of
            // them shows current-account-only.
            if (null == account) {
                view.showErrorDialog(R.string.expunge_user_current_account_only, 6);
            } else {
                // The intent carries the chosen account's user id and the typed credentials, with
                // clear_prefs false and port 0. This method returns once it is queued.
                Intent intent = new Intent("com.obnevio.everconnection.action.REAUTHENTICATE_FOR_EXPUNGE_USER");
                intent.putExtra("clear_prefs", false);
                intent.putExtra("userid", account.getUserId());
                loginPayload.putIntoIntent(intent);
                intent.putExtra("port", 0);
                EvernoteService.enqueue(intent);
            }
        }
    }
}

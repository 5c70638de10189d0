/*
 * Validates mobile sign-up input through MobileRegistrationUtil and reports the first failure in
 * an error dialog on the fragment. When all checks pass, it stores the attempt in registration
 * preferences and asks the landing activity to request registration URLs. The fragment must
 * implement MobileCreateInterface, since every branch casts to it.
 */
package com.evernote.ui.landing.presenter;

import com.evernote.Pref;
import com.evernote.ui.helper.Utils;
import com.evernote.util.MobileRegistrationUtil;
import com.obnevio.everconnection.R;

public class MobileCreatePresenter<T extends MobileCreateBaseInterface> extends MobileCreateBasePresenter{

    public MobileCreatePresenter(MobileCreateBaseInterface fragment) {
        super(fragment);
    }

    public void signUp(String account, String otp, String password) {
        // Checks run in order: account, OTP, password, then network. Only the network failure
        // passes a message; the others pass null.
        if (!MobileRegistrationUtil.validateAccount(account, getFragment().getTheActivity())) {
            ((MobileCreateInterface)getFragment()).showRegistrationErrorDialog(null);
            return;
        } else if (!MobileRegistrationUtil.validateOTP(otp, getFragment().getTheActivity())) {
            ((MobileCreateInterface)getFragment()).showRegistrationErrorDialog(null);
            return;
        } else if (!MobileRegistrationUtil.validatePassword(password, getFragment().getTheActivity())) {
            ((MobileCreateInterface)getFragment()).showRegistrationErrorDialog(null);
            return;
        } else if (Utils.isNetworkUnreachable(getFragment().getTheActivity())) {
            ((MobileCreateInterface)getFragment())
                    .showRegistrationErrorDialog(getFragment().getTheActivity()
                            .getString(R.string.network_is_unreachable));
            return;
        }
        ((MobileCreateInterface)getFragment()).showGenericProgressDialog();

        // The account is saved as both the attempted email and the attempted mobile, and one-click
        // registration is turned off.
        Pref.REG_PREF_ATTEMPTED_EMAIL.setValue(account);
        Pref.REG_PREF_ATTEMPTED_MOBILE.setValue(account);
        Pref.REG_PREF_ATTEMPTED_OTP.setValue(otp);
        Pref.REG_PREF_ATTEMPTED_PASS.setValue(password);
        Pref.REG_PREF_ONE_CLICK.setValue(false);

        getFragment().getTheActivity().requestRegistrationUrls();
    }
}

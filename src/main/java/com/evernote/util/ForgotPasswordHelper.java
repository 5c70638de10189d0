/*
 * Checks a forgot-password input and reports the outcome through exactly one callback. Input
 * containing "@" is treated as an email and must be 6 to 255 characters and match the address
 * pattern; anything else is taken as a username. The checks run in order: invalid input,
 * unreachable network, then no selected bootstrap profile. Only if all pass is onSuccess called,
 * with one of username or email empty.
 */
package com.evernote.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;

import java.util.regex.Pattern;

public class ForgotPasswordHelper {

    public interface ForgotPasswordInterface {
        void onSuccess(String username, String email);
        void displayInvalidInputError();
        void displayNetworkUnavailableError();
        void displayUnknownError();
    }

    public static boolean validateForgotPasswordRequest(String in, ForgotPasswordInterface callbacks) {
        Context context = Evernote.getEvernoteApplicationContext();
        String username = "";
        String email = "";
        boolean isEmailInvalid = false;

        // The input must not be null, since contains would throw.
        boolean isEmail = in.contains("@");
        if (isEmail) {
            // Check if email is valid
            if (TextUtils.isEmpty(in) || in.length() < 6 || in.length() > 255 || !Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$").matcher(in).matches()) {
                isEmailInvalid = true;
            }

            username = "";
            email = in;
        } else {
            username = in;
            email = "";
        }

        // An empty input has no "@" and arrives here with both strings empty, so "" is rejected;
        // "a@b" is rejected by the 6-character minimum.
        if ((username.length() == 0 && email.length() == 0) || isEmailInvalid) {
            callbacks.displayInvalidInputError();
            return false;
        }

        if (Utils.isNetworkUnreachable(context)) {
            callbacks.displayNetworkUnavailableError();
            return false;
        }

        if (Login.getInstance().getSelectedBootstrapProfile() == null) {
            callbacks.displayUnknownError();
            return false;
        } else {
            callbacks.onSuccess(username, email);
            return true;
        }
    }


}

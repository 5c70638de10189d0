package com.evernote.util;

/**
 * Account checks shared by the login flows.
 */
public class AccountUtil {

    /**
     * Whether the current account is logged in (the identity of such an account can be asked
     * from the user store).
     */
    public static boolean m() {
        return Global.accountManager().getAccount().isLoggedIn();
    }
}

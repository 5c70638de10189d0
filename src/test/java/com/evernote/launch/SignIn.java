package com.evernote.launch;

import android.content.Context;

/** Signs up or signs in on the app's landing screens as a user does. */
public final class SignIn {

    private SignIn() {
    }

    /** Points the app at the note server given as host:port, through the app's own bootstrap file. */
    public static void pointAtServer(Context context, String server) {
    }

    public static void run(Screens screens, String account, boolean signUp) throws Exception {
    }
}

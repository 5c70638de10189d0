package com.evernote.launch;

/** Plays Dart's part: sends one host-API call on the main screen's engine and prints the reply. */
public final class HostCalls {

    private HostCalls() {
    }

    public static void run(Screens screens, String call) throws Exception {
    }
}

package com.evernote.launch;

/** Plays Android's part for one step: an intent, a broadcast, a provider query, a tap. */
public final class AndroidPart {

    private AndroidPart() {
    }

    public static void run(Screens screens, String step) throws Exception {
    }
}

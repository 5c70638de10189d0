/*
 * Marks the start and end of named sections in the verbose log with fixed prefixes; endSection
 * carries no title, so nested sections are not paired.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import com.evernote.android.arch.log.compat.Logger;

public final class Trace {
    public static final String TAG = Trace.class.getName();

    /**
     * @param sectionTitle section title
     */
    public static void beginSection(String sectionTitle) {
        Logger.v("=========<<< beginSection " + sectionTitle);
    }

    public static void endSection() {
        Logger.v("=========>>> endSection ");
    }
}

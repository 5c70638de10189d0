package com.evernote.android.job.utils;

import android.app.PendingIntent;
import android.os.Build;

public class CompatUtils {

    /**
     * Adds the {@link PendingIntent} mutability flag that the running platform supports.
     *
     * @param flags The current flags we are using.
     * @param mutable Should the PendingIntent be set to mutable.
     * @return The modified flags.
     */
    public static int compatMutableFlag(int flags, boolean mutable) {
        // Below API 23 there is no mutability flag to add, so the flags pass through unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return flags;
        } else {
            int mutabilityFlag;
            if (mutable) {
                // Before API 31 a PendingIntent is mutable unless marked immutable, so nothing is
                // added.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return flags;
                } else {
                    mutabilityFlag = PendingIntent.FLAG_MUTABLE; // introduced in API 31
                }
            } else {
                mutabilityFlag = PendingIntent.FLAG_IMMUTABLE; // introduced in API 23
            }

            return flags | mutabilityFlag;
        }
    }
}

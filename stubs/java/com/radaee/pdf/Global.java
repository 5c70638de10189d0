// Stand-in for Radaee PDF's Global (not served): no native library to load; the platform renderer is used.
package com.radaee.pdf;

import android.content.Context;

public final class Global {
    private Global() {
    }

    /** Radaee's native engine is not present; rendering goes through android.graphics.pdf.PdfRenderer. */
    public static boolean Init(Context context) {
        return true;
    }
}

// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.alipay.sdk.util;

import java.util.regex.Pattern;

public final class l$$ExternalSyntheticOutline0 {
    /**
     * Whether the whole of input matches regex.
     */
    public static /* synthetic */ boolean m(String regex, String input) {
        return Pattern.compile(regex).matcher(input).matches();
    }
}

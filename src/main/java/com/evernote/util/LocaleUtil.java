/*
 * Resolves the locale the app treats as current and answers language questions about it. getLocale
 * returns a test override in CI and dev builds when one is set, and otherwise the device default.
 * Each predicate reads the locale through getLocale, so an override changes all of their answers.
 */
package com.evernote.util;

import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;

import java.util.Locale;

public class LocaleUtil {

    public static final Logger LOGGER = Logger.getLogger(LocaleUtil.class);

    public static Locale getLocale() {
        Locale o = getLocaleOverride();
        return o == null ? Locale.getDefault() : o;
    }

    @Nullable
    public static Locale getLocaleOverride() {
        // Overrides apply only in CI or dev builds; in any other build this returns null.
        if (Global.features().isCIBuild() || Global.features().isDevBuild()) {
            // The preference holds an index as a string. A non-numeric value makes parseInt throw
            // NumberFormatException, and an index outside 0 to 5 falls through the switch to null.
            int index = Integer.parseInt(Pref.Test.OVERRIDE_LOCALE.getValue());
            switch (index) {
                case 0:
                    return Locale.US;
                case 1:
                    return Locale.JAPAN;
                case 2:
                    return Locale.KOREA;
                case 3:
                    return Locale.TAIWAN;
                case 4:
                    return Locale.SIMPLIFIED_CHINESE;
                case 5:
                    return new Locale("en", "IN");
            }
        }
        return null;
    }

    public static boolean isLanguageEnglish() {
        // Only the language is compared, so en_US, en_GB and en_IN all count as English.
        return getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    /**
     * @return true if we're in Simplified Chinese locale
     */
    public static boolean isLocaleSimplifiedChinese() {
        final Locale locale = getLocale();
        // Country CN is required in any letter case, so zh_TW fails here. The language clauses
        // then accept any zh locale, so zh_CN passes.
        return locale.getCountry().toLowerCase().equals("cn")
                && (locale.equals(Locale.CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE)
                || locale.getLanguage().equals(Locale.CHINESE.getLanguage()));
    }

    /**
     * @return true if we're in Traditional or Simplified Chinese locale
     */
    public static boolean isLocaleChinese() {
        final Locale locale = getLocale();
        // The last clause alone matches any locale whose language is zh, such as zh_HK, so the
        // equality checks before it only short-circuit.
        return locale.equals(Locale.CHINESE) || locale.equals(Locale.SIMPLIFIED_CHINESE)
                || locale.equals(Locale.TRADITIONAL_CHINESE)
                || locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /**
     * @return true if we're in Japanese locale
     */
    public static boolean isLocaleJapanese() {
        final Locale locale = getLocale();
        // Exact equality: ja and ja_JP match, but a Japanese locale with another country or a
        // variant does not.
        return locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE);
    }

}

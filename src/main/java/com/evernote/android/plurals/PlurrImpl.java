/*
 * Formats a template recursively. parse walks the string with a shared position, copying text and
 * substituting each {NAME} through value. For {NAME:...} it parses every form in turn while
 * keeping the one at the chosen index. value can also derive NAME_PLURAL from NAME through
 * pluralForm, whose rules depend on the language fixed in the constructor. format then checks that
 * parsing consumed the whole template.
 */
package com.evernote.android.plurals;

import java.util.HashMap;
import java.util.Map;

/**
 * Formats Plurr templates: {@code {NAME}} is replaced by the value of NAME, {@code {NAME:form0|form1|...}}
 * picks the form whose index is the integer value of NAME (the last form when there are fewer forms),
 * and {@code NAME_PLURAL}, when not given, is the plural form index of NAME for the language. Forms may
 * contain further placeholders.
 */
public class PlurrImpl {

    private static final String PLURAL_SUFFIX = "_PLURAL";

    private final String language;

    public PlurrImpl(String language) {
        // Lower-cases with the root locale so that, for example, "pt_BR" matches the "pt_br" case
        // in pluralForm; null gets the default rules.
        this.language = language == null ? "en" : language.toLowerCase(java.util.Locale.ROOT);
    }

    /** {@code nameValuePairs} is name1, value1, name2, value2, ... */
    public String format(String template, String... nameValuePairs) {
        if (nameValuePairs.length % 2 != 0) {
            throw new IllegalArgumentException("names and values must come in pairs");
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            params.put(nameValuePairs[i], nameValuePairs[i + 1]);
        }
        return format(template, params);
    }

    public String format(String template, Map<String, String> params) {
        // A one-element array lets the nested parse calls advance one shared position.
        int[] pos = {0};
        String result = parse(template, pos, params, false);
        // parse stops at the first '}' outside any placeholder, so leftover text means that brace
        // had no opening one: "a}b" fails at 1.
        if (pos[0] < template.length()) {
            throw new IllegalArgumentException("Unmatched '}' at " + pos[0]);
        }
        return result;
    }

    /**
     * Parses from pos[0] until the end of the text or, inside a choice ({@code inChoice}), until the
     * '|' or '}' that ends the current form; pos[0] is left on that character.
     */
    private String parse(String s, int[] pos, Map<String, String> params, boolean inChoice) {
        StringBuilder out = new StringBuilder();
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]);
            // At the top level '|' is plain text; only inside a choice does it end the current
            // form.
            if (c == '}' || (c == '|' && inChoice)) {
                return out.toString();
            }
            if (c != '{') {
                out.append(c);
                pos[0]++;
                continue;
            }
            pos[0]++;
            int nameStart = pos[0];
            while (pos[0] < s.length() && s.charAt(pos[0]) != '}' && s.charAt(pos[0]) != ':') {
                pos[0]++;
            }
            if (pos[0] >= s.length()) {
                throw new IllegalArgumentException("Unmatched '{' at " + (nameStart - 1));
            }
            String name = s.substring(nameStart, pos[0]);
            // Looks the value up before the placeholder's kind is known, so a missing value fails
            // for both kinds.
            String value = value(name, params);
            if (s.charAt(pos[0]) == '}') {
                pos[0]++;
                out.append(value);
                continue;
            }
            pos[0]++; // ':'
            int choice;
            try {
                choice = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Value of " + name + " is not an integer: " + value);
            }
            if (choice < 0) {
                throw new IllegalArgumentException("Value of " + name + " is negative: " + value);
            }
            String chosen = null;
            String last;
            int index = 0;
            while (true) {
                // Parses every form, not just the chosen one, so pos moves past the whole choice;
                // placeholders in unchosen forms must therefore still have values.
                last = parse(s, pos, params, true);
                if (index == choice) {
                    chosen = last;
                }
                if (pos[0] >= s.length()) {
                    throw new IllegalArgumentException("Unmatched '{' at " + (nameStart - 1));
                }
                char end = s.charAt(pos[0]++);
                if (end == '}') {
                    break;
                }
                index++;
            }
            // Example: {N:one|few|many} with N = 5 has only indexes 0 to 2, so chosen stays null
            // and "many" is used.
            out.append(chosen != null ? chosen : last);
        }
        // Reaching the end of the text inside a choice means the form was never closed.
        if (inChoice) {
            throw new IllegalArgumentException("Unmatched '{'");
        }
        return out.toString();
    }

    private String value(String name, Map<String, String> params) {
        String value = params.get(name);
        if (value != null) {
            return value;
        }
        if (name.endsWith(PLURAL_SUFFIX)) {
            String base = params.get(name.substring(0, name.length() - PLURAL_SUFFIX.length()));
            if (base != null) {
                // With COUNT = 21 and language "ru", COUNT_PLURAL is 0, because 21 % 10 == 1 and
                // 21 % 100 != 11.
                return Integer.toString(pluralForm(Long.parseLong(base.trim())));
            }
        }
        throw new IllegalArgumentException("Missing value for " + name);
    }

    /** Plural form index of {@code n} for the language (gettext plural equations). */
    int pluralForm(long n) {
        switch (language) {
            // These languages use one form for every number.
            case "zh": case "ja": case "ko": case "vi": case "th": case "id": case "ms": case "tr": case "fa":
                return 0;
            case "fr": case "pt_br": case "tl":
                return n > 1 ? 1 : 0;
            case "ru": case "uk": case "be":
                // 1, 21 and 101 take 0; 2–4 and 22–24 take 1; 11–14, 5 and the rest take 2.
                return n % 10 == 1 && n % 100 != 11 ? 0
                        : n % 10 >= 2 && n % 10 <= 4 && (n % 100 < 10 || n % 100 >= 20) ? 1 : 2;
            case "pl":
                // Unlike the previous rule, only n == 1 is form 0, so 21 takes form 2.
                return n == 1 ? 0 : n % 10 >= 2 && n % 10 <= 4 && (n % 100 < 10 || n % 100 >= 20) ? 1 : 2;
            case "cs": case "sk":
                return n == 1 ? 0 : n >= 2 && n <= 4 ? 1 : 2;
            default:
                return n != 1 ? 1 : 0;
        }
    }
}

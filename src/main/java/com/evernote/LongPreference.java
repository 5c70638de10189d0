/*
 * Edits a long preference through a text field: the text is parsed and stored as a long, then
 * converted back to text for display.
 */
package com.evernote;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Stores a long value to the user SharedPreference.
 */
public class LongPreference extends EditTextPreference {

    public static final Logger LOGGER = Logger.getLogger("LongPreference");

    public LongPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getPersistedString(String defaultReturnValue) {
        // Worked example: a default of "10" returns the stored long or 10. A null default, or one
        // that cannot be parsed, falls back to 0.
        long value = 0;
        if (defaultReturnValue != null) {
            try {
                value = Long.parseLong(defaultReturnValue);
            } catch (NumberFormatException e) {
                LOGGER.error("Error parsing pref: " + getKey(), e);
            }
        }
        return Long.toString(getPersistedLong(value));
    }

    @Override
    public boolean persistString(String value) {
        // Non-long text is logged here and is not saved.
        try {
            // Stored with persistLong, so the preference holds a long; getPersistedString converts
            // it back to text.
            return super.persistLong(Long.parseLong(value));
        } catch (NumberFormatException e) {
            LOGGER.error("Error parsing pref: " + getKey(), e);
            return false;
        }
    }
}

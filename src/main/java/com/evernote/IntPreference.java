/*
 * Edits an integer preference through a text field: the text is parsed and stored as an int, then
 * converted back to text for display.
 */
package com.evernote;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Stores an integer value to the user SharedPreference.
 */
public class IntPreference extends EditTextPreference {
    public static final Logger LOGGER = Logger.getLogger("IntPreference");

    public IntPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getPersistedString(String defaultReturnValue) {
        // Worked example: a default of "5" returns the stored int or 5. A null default, or one
        // that is not an integer such as "abc", falls back to 0.
        int value = 0;
        if (defaultReturnValue != null) {
            try {
                value = Integer.parseInt(defaultReturnValue);
            } catch (NumberFormatException e) {
                LOGGER.error("Error parsing pref: " + getKey(), e);
            }
        }
        return Integer.toString(getPersistedInt(value));
    }

    @Override
    public boolean persistString(String value) {
        // Non-integer text is logged and not saved.
        try {
            // Stored with persistInt, so the preference holds an int; getPersistedString above
            // converts it back to text.
            return super.persistInt(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            LOGGER.error("Error parsing pref: " + getKey(), e);
            return false;
        }
    }
}

/*
 * Replaces an EditText's text and moves the cursor to its end, returning early when the view is
 * null.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

public class EditTextUtil {

    public static final Logger LOGGER = Logger.getLogger(EditTextUtil.class.getSimpleName());

    public static void setTextAndSetSelectionToEnd(@Nullable EditText editText,
            @Nullable String text) {
        if (editText == null) {
            LOGGER.warn("setTextAndSetSelectionToEnd - editText is null; aborting");
            return;
        }

        // Null or empty text clears the field and puts the cursor at 0, the only valid position in
        // empty text.
        if (TextUtils.isEmpty(text)) {
            LOGGER.debug("setTextAndSetSelectionToEnd - text is empty");
            editText.setText("");
            editText.setSelection(0);
            return;
        }

        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }
}

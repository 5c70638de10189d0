package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.widget.EvernoteTextAppearanceSpan;

/**
 * Static helper methods for strings
 */
public class TextUtil
{
    public static final Logger LOGGER = Logger.getLogger("TextUtil");
    public static final float DEFAULT_TEXT_SIZE_PERCENTAGE_REDUCE = 5.0f; // Default to 5%
    public static final int DEFAULT_ITERATION_LIMIT = 10;

    /**
     * Perform null-safe, fast case string compare.
     * @param sequenceA First string to perform comparison on.
     * @param sequenceB Second string to perform comparison on.
     * @return true if the two instances match, false otherwise.
     */
    public static boolean equals(CharSequence sequenceA, CharSequence sequenceB) {
        // Same reference, including both null, is equal. Exactly one null falls through and gives
        // false.
        if (sequenceA == sequenceB) {
            return true;
        }

        boolean equals = false;
        if (sequenceA != null  && sequenceB != null) {
            final int length = sequenceA.length();
            if (length == sequenceB.length()) {
                // Two Strings use String.equals. Any other mix is compared char by char, so a
                // String and a StringBuilder holding the same chars are equal and spans are
                // ignored.
                if (sequenceA instanceof String && sequenceB instanceof String) {
                    equals = sequenceA.equals(sequenceB);
                } else {
                    equals = true;
                    for (int i = 0; i < length; ++i) {
                        if (sequenceA.charAt(i) != sequenceB.charAt(i)) {
                            equals = false;
                            break;
                        }
                    }
                }
            }
        }

        return equals;
    }

    /**
     * Returns true if the string is null or 0-length.
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns true if the string is a valid email.
     */
    public static boolean isValidEmail(@Nullable String email) {
        // Null and empty input return false without running the pattern.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Create a spannable string that highlights highlightedText with highlightedTextAppearanceSpan
     * and other text with regularTextAppearanceSpan.
     * @param text the string in which the responsibility for highlighting lies
     * @param highlightedText the substring within text that needs to be highlighted using highlightedTextAppearanceSpan
     * @param regularTextAppearanceSpan the span to be used for all text that is not highlightedText
     * @param highlightedTextAppearanceSpan the span to be used for highlightedText
     * @return a new SpannableString that highlights highlightedText according to highlightedTextAppearanceSpan
     * and the rest of the text using regularTextAppearanceSpan
     */
    public static SpannableString getSpannableStringHighlighting(String text, String highlightedText,
                                                                 EvernoteTextAppearanceSpan regularTextAppearanceSpan,
                                                                 EvernoteTextAppearanceSpan highlightedTextAppearanceSpan) {
        SpannableString spannableString = new SpannableString(text);
        // An empty highlight would match at every index with zero length and never move startIndex
        // forward, so the whole text gets the regular span instead.
        if(TextUtils.isEmpty(highlightedText)) {
            spannableString.setSpan(regularTextAppearanceSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        // Incrementally set regularTextAppearanceSpan so that it applies to all text between the occurrences
        // of highlightedText.  Do the same for highlightedTextAppearanceSpan and highlightedText.  When we
        // run out of matches, set regularTextAppearanceSpan so that it applies to the rest of the text.
        int startIndex = 0;
        // startIndex moves past each match, so matches never overlap. Example: "xaby" with "ab"
        // gives regular [0,1) and highlighted [1,3), then the tail [3,4) after the loop.
        while (startIndex <= text.length()) {
            int regularTextEndIndex = text.indexOf(highlightedText, startIndex);
            if (regularTextEndIndex == -1) {
                // no more matches, so don't continue
                break;
            }
            spannableString.setSpan(CharacterStyle.wrap(regularTextAppearanceSpan),
                    startIndex, regularTextEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(CharacterStyle.wrap(highlightedTextAppearanceSpan), regularTextEndIndex,
                    regularTextEndIndex + highlightedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = regularTextEndIndex + highlightedText.length();
        }

        // When the text ends with a match, startIndex equals the length and no tail span is set.
        if (startIndex != text.length()) {
            // we didn't match the entire text so apply regularTextAppearanceSpan to the rest of the string
            spannableString.setSpan(regularTextAppearanceSpan, startIndex, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Use {@link #setTextAndScaleToSingleLine(TextView textView, String text, String highlightedText,
     *      EvernoteTextAppearanceSpan regularTextAppearanceSpan, EvernoteTextAppearanceSpan highlightedTextAppearanceSpan,
     *      float textSizePercentageReduction, int currentIteration, int iterationLimit)} but default
     *      the parameters that can be defaulted.
     */
    public static void setTextAndScaleToSingleLine(TextView textView, String text, String highlightedText,
                                                   EvernoteTextAppearanceSpan regularTextAppearanceSpan,
                                                   EvernoteTextAppearanceSpan highlightedTextAppearanceSpan) {
        setTextAndScaleToSingleLine(textView, text, highlightedText, regularTextAppearanceSpan,
                highlightedTextAppearanceSpan, DEFAULT_TEXT_SIZE_PERCENTAGE_REDUCE, 0, DEFAULT_ITERATION_LIMIT);
    }

    /**
     * Sets {@code text} to {@code textView} but enforces that the text is not greater than one line.
     * If the text is greater than one line, the text appearance spans will be reduced by {@code textSizePercentageReduction}.
     * The text is highlighted using the {@code highlightedText} and the {@code highlightedTextAppearanceSpan}.
     * If {@code iterationLimit} is reached, {@code textView} will be shown.  Otherwise, {@code textView} will
     * be visible at the end of the final iteration or when text can fit in one line.
     *
     * {@code currentIteration} dictates the current iteration and should be set to 0 for an initial call to
     * this method.
     *
     * @param textView the text view whose text will be wrapped
     * @param text the text that will be attempted to fit on one line
     * @param highlightedText the text within {@code text} that will be highlighted by {@code highlightedTextAppearanceSpan}
     * @param regularTextAppearanceSpan the span used by default for the text
     * @param highlightedTextAppearanceSpan the span used for text matching {@code highlightedText}
     * @param textSizePercentageReduction percentage to reduce text sizing when allowed by {@code iterationLimit}
     * @param currentIteration the current iteration count
     * @param iterationLimit restricts the number of iterations/size reductions
     */
    public static void setTextAndScaleToSingleLine(TextView textView, String text, String highlightedText,
                                                   EvernoteTextAppearanceSpan regularTextAppearanceSpan,
                                                   EvernoteTextAppearanceSpan highlightedTextAppearanceSpan,
                                                   float textSizePercentageReduction, int currentIteration, int iterationLimit) {
        // Any null argument is logged and the call returns without touching the view's text or
        // visibility.
        if (textView == null) {
            LOGGER.error("setTextAndScaleToSingleLine - textView is null; aborting");
            return;
        }
        if (text == null) {
            LOGGER.error("setTextAndScaleToSingleLine - text is null; aborting");
            return;
        }
        if (highlightedText == null) {
            LOGGER.error("setTextAndScaleToSingleLine - highlightedText is null; aborting");
            return;
        }
        if (regularTextAppearanceSpan == null) {
            LOGGER.error("setTextAndScaleToSingleLine - regularTextAppearanceSpan is null; aborting");
            return;
        }
        if (highlightedTextAppearanceSpan == null) {
            LOGGER.error("setTextAndScaleToSingleLine - highlightedTextAppearanceSpan is null; aborting");
            return;
        }

        // hide text view for pre-layout pass
        textView.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the view in layout, so its line count reflects its real
        // width.
        setTextAndScaleToSingleLineImpl(textView, text, highlightedText, regularTextAppearanceSpan,
                highlightedTextAppearanceSpan, textSizePercentageReduction, currentIteration, iterationLimit);
    }

    public static void setTextAndScaleToSingleLineImpl(final TextView textView, final String text, final String highlightedText,
                                                       final EvernoteTextAppearanceSpan regularTextAppearanceSpan,
                                                       final EvernoteTextAppearanceSpan highlightedTextAppearanceSpan,
                                                       final float textSizePercentageReduction, final int currentIteration, final int iterationLimit) {
        // With the defaults, iteration 0 draws at full size and up to ten reductions follow. Past
        // the limit the view is shown whether or not the text fits.
        if (currentIteration > iterationLimit) {
            LOGGER.warn("setTextAndScaleToSingleLineImpl - hit iterationLimit; setting textView to VISIBLE and stopping iterations");
            textView.setVisibility(View.VISIBLE);
            return;
        }

        // Iteration 0 uses the spans as given. Later passes call reduceSize on the caller's own
        // span objects, not on copies made here.
        if (currentIteration != 0) {
            regularTextAppearanceSpan.reduceSize(textSizePercentageReduction);
            highlightedTextAppearanceSpan.reduceSize(textSizePercentageReduction);
        }

        SpannableString spannableString = getSpannableStringHighlighting(text, highlightedText,
                regularTextAppearanceSpan, highlightedTextAppearanceSpan);

        textView.setText(spannableString, TextView.BufferType.SPANNABLE);

        // The line count is read in a posted message, after the main thread has had a chance to
        // lay out the new text.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (textView == null) {
                    LOGGER.warn("setTextAndScaleToSingleLineImpl - textView is null after post to Handler; aborting");
                    return;
                }
                if (textView.getLineCount() > 1) {
                    // Recursing through the public overload repeats the null checks and hides the
                    // view again before the next pass.
                    setTextAndScaleToSingleLine(textView, text, highlightedText, regularTextAppearanceSpan,
                            highlightedTextAppearanceSpan, textSizePercentageReduction, currentIteration + 1, iterationLimit);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

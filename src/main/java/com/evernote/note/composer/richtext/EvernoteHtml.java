/*
 * Turns an Android Spanned text into an HTML-style note markup string through four nested walkers.
 * withinHtml steps through paragraph-style runs and opens alignment divs and bullet lists.
 * withinDiv wraps quote runs in blockquote tags, and withinBlockquote cuts each run at newline
 * runs. withinParagraph writes character-style tags around escaped text and turns the newlines
 * into break markup. Custom size, alignment and encrypted spans carry persisted flags that this
 * class sets and does not clear, so their tags are written once even when a span covers several
 * runs.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.evernote.android.arch.log.compat.Logger;

import java.util.HashMap;

/**
 * Holds only static members. The state kept between calls lives in the entity table and in flags
 * on the span objects passed in.
 */
public class EvernoteHtml
{
    public static final String TAG = "EvernoteHtml";

    /**
     * Maps the five XML-special characters to their named entities. It is filled once by the
     * static block below and read by every escaping helper in the class.
     */
    public static final HashMap<Character, String> sSpecialCharactersMap = new HashMap<Character, String>();

    /**
     * Opens or closes the custom spans that wrap an element written outside the normal text flow,
     * such as an en-crypt element. Both branches forward the same arguments and flag to
     * applyRelativeSizeSpans.
     */
    public static void applyExtraSpans(StringBuilder out, int next, int nextSpanStart, Spanned text, boolean isStart)
    {
        // apply any Evernote Spans here
        if (isStart) {
            applyRelativeSizeSpans(out, next, nextSpanStart, text, true);
        } else {
            applyRelativeSizeSpans(out, next, nextSpanStart, text, false);
        }
    }

    /**
     * Writes opening or closing tags for every EvernoteRelativeSizeSpan that overlaps
     * next..nextSpanStart; spans marked mPartOfEncryptedSpan are left out. withinParagraph calls
     * this for each run a span covers, so the mPersistedStart and mPersistedEnd flags are what
     * keep each span from opening or closing more than once.
     */
    public static void applyRelativeSizeSpans(StringBuilder out, int next, int nextSpanStart, Spanned text, boolean isStart)
    {

        EvernoteRelativeSizeSpan[] evernoteRelativeSizeSpans;
        if (isStart) {
            evernoteRelativeSizeSpans = text.getSpans(next, nextSpanStart, EvernoteRelativeSizeSpan.class);
            if (evernoteRelativeSizeSpans != null && evernoteRelativeSizeSpans.length > 0) {
                for (EvernoteRelativeSizeSpan span : evernoteRelativeSizeSpans) {
                    if (!span.mPartOfEncryptedSpan && !span.mPersistedStart) {
                        out.append("<" + span.mTagName);
                        // Each attribute name in mAttrs is paired with the value at the same index
                        // in mVals, so mVals must be at least as long. Values are entity-escaped;
                        // names are written as they are.
                        if (span.mAttrs != null) {
                            for (int i = 0, count = span.mAttrs.length; i < count; i++) {
                                out.append(" " + span.mAttrs[i] + "=\"" + escapeAttributeValue(span.mVals[i]) + "\"");
                            }
                        }
                        out.append(">");
                        span.mPersistedStart = true;
                    }
                }
            }
        } else {
            evernoteRelativeSizeSpans = text.getSpans(next, nextSpanStart, EvernoteRelativeSizeSpan.class);
            if (evernoteRelativeSizeSpans != null && evernoteRelativeSizeSpans.length > 0) {
                for (EvernoteRelativeSizeSpan span : evernoteRelativeSizeSpans) {
                    if (!span.mPartOfEncryptedSpan && !span.mPersistedEnd) {
                        out.append("</" + span.mTagName + ">");
                        span.mPersistedEnd = true;
                    }
                }
            }
        }
    }

    /**
     * Runs at class load, so the table is full before any escaping method reads it.
     */
    static
    {
        sSpecialCharactersMap.put('<', "&lt;");
        sSpecialCharactersMap.put('>', "&gt;");
        sSpecialCharactersMap.put('&', "&amp;");
        sSpecialCharactersMap.put('"', "&quot;");
        sSpecialCharactersMap.put('\'', "&apos;");
    }

    /**
     * Appends start..end of text as XML text, reading from the chars array instead when text is
     * null. The five special characters become named entities, and characters outside 0x20..0x7E
     * become numeric references or are dropped. Runs of spaces are kept visible with non-breaking
     * spaces. The result is built in a separate buffer and appended to out in one step at the end.
     */
    public static void escapeJavaCharsToXMLText(StringBuilder out, Spanned text, int start, int end, char[] chars)
    {
        // Result buffer
        StringBuffer sb = new StringBuffer();
        // Inside the body, i can move forward one or more extra places when a surrogate pair or a
        // run of spaces is consumed.
        for (int i = start; i < end; i++) {
            // Get the next character
            char c = (text != null) ? text.charAt(i) : chars[i];

            // Use the entity from the table if there is one, otherwise
            // encode characters outside printable ASCII as XML character
            // references
            String ent = sSpecialCharactersMap.get(c);
            if (ent != null) {
                sb.append(ent);
            } else if (c > 0x7E || c < 0x20) {
                // Characters above 126 and below 32. Java chars correspond
                // to unicode code points except for surrogate pairs, which
                // are combined into one code point here.
                if (Character.isHighSurrogate(c)) {
                    // Start of a surrogate pair
                    if (i + 1 < end) {
                        // A high surrogate followed by a low one becomes one reference and
                        // consumes both chars, e.g. U+1F600 gives "&#128512;". A high surrogate at
                        // the end of the range, or without a low one after it, is dropped.
                        char c2 = (text != null) ? text.charAt(i + 1) : chars[i + 1];
                        if (Character.isLowSurrogate(c2)) {
                            int codePoint = Character.toCodePoint(c, c2);
                            sb.append("&#");
                            sb.append(codePoint);
                            sb.append(";");
                            i++;
                        }
                    }
                } else {
                    // Lone low surrogates, U+FFFE, U+FFFF, tab, newline and carriage return are
                    // dropped. Other control characters and everything above 0x7E become decimal
                    // references, e.g. 'é' gives "&#233;".
                    if (!Character.isLowSurrogate(c) && c != Character.MAX_VALUE
                            && c != Character.MAX_VALUE - 1 && c != '\t' && c != '\n' && c != '\r') {
                        sb.append("&#");
                        sb.append((int) c);
                        sb.append(";");
                    }
                }
            } else {
                // Is a space just after? if yes, display an nbsp
                if (c == ' ') {
                    if (text != null) {
                        // Every space in a run except the last becomes &#160;, so "a   b" with
                        // three spaces is written as "a&#160;&#160; b". The last space stays a
                        // plain space.
                        while (i + 1 < end && text.charAt(i + 1) == ' ') {
                            sb.append("&#160;");
                            i++;
                        }
                    } else {
                        while (i + 1 < end && chars[i + 1] == ' ') {
                            sb.append("&#160;");
                            i++;
                        }
                    }
                    sb.append(' ');
                } else {
                    sb.append(c);
                }
            }
        }
        out.append(sb);
    }

    /**
     * Escapes only the five entity characters, through withinStyleNew. Unlike
     * escapeJavaCharsToXMLText, it leaves non-ASCII characters, control characters and runs of
     * spaces as they are. text must not be null, because its length is read first.
     */
    public static String escapeXmlAndroid(CharSequence text)
    {
        StringBuilder out = new StringBuilder();
        withinStyleNew(out, text, 0, text.length());
        return out.toString();
    }

    /**
     * Returns true when any EvernoteRelativeSizeSpan overlaps the range of styleSpan in text.
     * withinParagraph uses this on both the opening and the closing pass to skip bold and italic
     * tags for such ranges, so the two passes stay balanced.
     */
    public static boolean isUnderCustomEnclosingSpan(Object styleSpan, Spanned text)
    {
        int spanStart = text.getSpanStart(styleSpan);
        int spanEnd = text.getSpanEnd(styleSpan);

        EvernoteRelativeSizeSpan[] relativeSizeSpans = text.getSpans(spanStart, spanEnd, EvernoteRelativeSizeSpan.class);
        return (relativeSizeSpans != null && relativeSizeSpans.length > 0);

    }

    /**
     * Deletes, in place, trailing characters at or below the space code, which covers spaces,
     * tabs, newlines and other control characters. source is cast, so it must be an Editable. For
     * example, "ab" followed by a space and two newlines has length 5, newCharLen stops at 2, and
     * chars 2..5 are deleted. An all-blank text is emptied; a text with nothing to trim is
     * returned untouched.
     */
    public static Spannable removeExtraNewLineFromEnd(Spannable source)
    {
        String baseText = source.toString();

        int charLen = baseText.length();
        int newCharLen = charLen;
        while (newCharLen > 0 && baseText.charAt(newCharLen - 1) <= ' ') {
            newCharLen--;
        }
        if (charLen > newCharLen) {
            Editable newSpannable = (Editable) source;
            source = newSpannable.delete(newCharLen, charLen);
        }
        return source;
    }

    /**
     * Turns any value into entity-escaped text. String.valueOf makes a null value into the text
     * null rather than throwing.
     */
    private static String escapeAttributeValue(Object value)
    {
        return replaceSpecialChars(String.valueOf(value));
    }

    /**
     * Replaces only the five table characters, one char at a time, so "a<b" becomes "a&lt;b".
     * Every other character, including non-ASCII ones, is copied unchanged.
     */
    public static String replaceSpecialChars(String baseText)
    {
        StringBuilder out = new StringBuilder();
        char[] baseTextChars = baseText.toCharArray();
        for (char c : baseTextChars) {
            if (sSpecialCharactersMap.containsKey(c)) {
                out.append(sSpecialCharactersMap.get(c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Appends the markup for the whole spannable to out and returns the same builder. An Error
     * thrown during the walk is logged and rethrown wrapped in a RuntimeException. By then out may
     * already hold part of the output.
     */
    public static StringBuilder toHtml(Spannable spannable, StringBuilder out)
    {
        try {
            withinHtml(out, spannable);
        } catch (Error e) {
            Logger.v("toHtml()::error=", e);
            throw new RuntimeException(e);
        }
        return out;
    }

    /**
     * Splits start..end at each newline run and hands each line to withinParagraph with the number
     * of newlines that followed it. For "ab\n\ncd" over 0..6, the first pass finds a newline at 2
     * and counts two, so next becomes 4 and 0..2 is written with nl 2. The second pass finds none,
     * so next is 6 and 4..6 goes with nl 0.
     */
    public static void withinBlockquote(StringBuilder out, Spanned text, int start, int end, boolean fromDiv)
    {
        int next;
        for (int i = start; i < end; i = next) {
            next = TextUtils.indexOf(text, '\n', i, end);
            // indexOf gives a negative value when no newline is left, so the final line runs to
            // end.
            if (next < 0) {
                next = end;
            }

            int nl = 0;

            // Newlines are consumed here, so the text passed on never contains them;
            // withinParagraph turns the count back into break markup.
            while (next < end && text.charAt(next) == '\n') {
                next++;
                nl++;
            }

            withinParagraph(out, text, i, next - nl, nl, next == end, fromDiv);
        }
    }

    /**
     * Writes start..end, passing each QuoteSpan run to withinBlockquote. A run gets blockquote and
     * div tags when an EvernoteBlockQuoteSpan overlaps its quote. When any encrypted or decrypted
     * span overlaps the range, no quote tags are written at all.
     */
    public static void withinDiv(StringBuilder out, Spanned text, int start, int end, boolean fromDiv)
    {
        int next;

        EvernoteEncryptedTextSpan[] evernoteEncrypttedSpanningTextSpans = text.getSpans(start, end, EvernoteEncryptedTextSpan.class);
        EvernoteDecryptedTextSpan[] evernoteEncrypttedTextSpans = text.getSpans(start, end, EvernoteDecryptedTextSpan.class);

        boolean isEncrypttedSection = (evernoteEncrypttedSpanningTextSpans != null && evernoteEncrypttedSpanningTextSpans.length > 0)
                || (evernoteEncrypttedTextSpans != null && evernoteEncrypttedTextSpans.length > 0);

        boolean fromBlockquote = false;
        for (int i = start; i < end; i = next) {
            // nextSpanTransition stops wherever a QuoteSpan starts or ends, so each pass covers a
            // stretch with one fixed set of quote spans.
            next = text.nextSpanTransition(i, end, QuoteSpan.class);
            QuoteSpan[] quotes = text.getSpans(i, next, QuoteSpan.class);

            if (!isEncrypttedSection) {
                for (QuoteSpan quote : quotes) {
                    EvernoteBlockQuoteSpan[] evernoteBlockQuoteSpans = text.getSpans(
                            text.getSpanStart(quote), text.getSpanEnd(quote), EvernoteBlockQuoteSpan.class);
                    if (evernoteBlockQuoteSpans != null && evernoteBlockQuoteSpans.length > 0) {
                        fromBlockquote = true;
                        // The stored mStyle text is placed inside the opening tag, after the tag
                        // name, exactly as it is.
                        if (evernoteBlockQuoteSpans[0].mStyle != null) {
                            out.append("<blockquote " + evernoteBlockQuoteSpans[0].mStyle + ">");
                        } else {
                            out.append("<blockquote>");
                        }
                        out.append("<div>");
                    }
                }
            }
            // The flag is passed through withinBlockquote to withinParagraph to say whether this
            // run sits inside an enclosing div or blockquote.
            withinBlockquote(out, text, i, next, fromDiv || fromBlockquote);

            if (!isEncrypttedSection) {
                for (QuoteSpan quote : quotes) {
                    fromBlockquote = false;
                    out.append("</div>\n");

                    EvernoteBlockQuoteSpan[] evernoteBlockQuoteSpans = text.getSpans(
                            text.getSpanStart(quote), text.getSpanEnd(quote), EvernoteBlockQuoteSpan.class);
                    if (evernoteBlockQuoteSpans != null && evernoteBlockQuoteSpans.length > 0) {
                        out.append("</blockquote>\n");
                    }
                }
            }
        }
    }

    /**
     * Walks the paragraph-style runs of the whole text and sends each one to withinDiv. A run with
     * an AlignmentSpan is wrapped in an aligned div; a run whose first paragraph style is a
     * BulletSpan gets list markup. isList records whether a ul is open, and lastNewLine whether
     * the bare newline after a list item has already been skipped.
     */
    public static void withinHtml(StringBuilder out, Spanned text)
    {
        boolean isList = false;
        int next;
        int end = text.length();
        boolean lastNewLine = false;
        for (int i = 0; i < text.length(); i = next) {
            // Each run is a stretch with one fixed set of paragraph styles.
            next = text.nextSpanTransition(i, end, ParagraphStyle.class);
            ParagraphStyle[] styleSpans = text.getSpans(i, next, ParagraphStyle.class);

            boolean isWithinEncryptedText;

            EvernoteEncryptedTextSpan[] evernoteEncrypttedSpanningTextSpans = text.getSpans(i, next, EvernoteEncryptedTextSpan.class);
            EvernoteDecryptedTextSpan[] evernoteEncrypttedTextSpans = text.getSpans(i, next, EvernoteDecryptedTextSpan.class);

            isWithinEncryptedText = (evernoteEncrypttedSpanningTextSpans != null && evernoteEncrypttedSpanningTextSpans.length > 0)
                    || (evernoteEncrypttedTextSpans != null && evernoteEncrypttedTextSpans.length > 0);

            // Encrypted runs skip alignment and list handling entirely and do not close an open
            // list.
            if (isWithinEncryptedText) {
                withinDiv(out, text, i, next, false);
                continue;
            }

            String tag = "";
            boolean isBlocked = false, isList2 = false;

            // Only the first paragraph style in the array decides whether the run is a list item.
            if (styleSpans != null && styleSpans.length > 0 && styleSpans[0] instanceof BulletSpan) {
                lastNewLine = false;
                isList2 = true;
            } else {
                // A run that is a single unstyled newline right after a list item is skipped once,
                // so the separator between items adds no break. A second such newline in a row is
                // not skipped; it closes the list and is written.
                boolean isNewParagraph = (styleSpans == null || styleSpans.length == 0) && next == i + 1 && text.charAt(i) == '\n';
                if (isNewParagraph && isList && !lastNewLine) {
                    lastNewLine = true;
                    continue;
                }

                if (styleSpans != null) {
                    for (ParagraphStyle s : styleSpans) {
                        if (s instanceof AlignmentSpan) {
                            EvernoteAlignmentSpan[] evernoteAlignmentSpans = text.getSpans(
                                    text.getSpanStart(s), text.getSpanEnd(s), EvernoteAlignmentSpan.class);
                            if (evernoteAlignmentSpans != null && evernoteAlignmentSpans.length > 0) {
                                // The custom style is used only by the first run that reaches it.
                                // Later runs of the same span keep an empty tag and get a div with
                                // no style.
                                if (!evernoteAlignmentSpans[0].mPersisted) {
                                    tag = "style=\"" + escapeAttributeValue(evernoteAlignmentSpans[0].mStyle) + "\"";
                                    evernoteAlignmentSpans[0].mPersisted = true;
                                }
                            } else {
                                // Without a custom span, the platform alignment maps to CSS:
                                // center stays center, opposite becomes right, and any other value
                                // becomes left.
                                Layout.Alignment align = ((AlignmentSpan) s).getAlignment();
                                if (align == Layout.Alignment.ALIGN_CENTER) {

                                    tag = "style=\"text-align:center;\"";
                                } else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
                                    tag = "style=\"text-align:right;\"";
                                } else {
                                    tag = "style=\"text-align:left;\"";
                                }
                            }
                            isBlocked = true;
                        }
                    }
                }
            }

            // An aligned block first closes any open list, so the div is written after the ul
            // ends.
            if (isBlocked) {
                if (isList) {
                    out.append("</ul>");
                    isList = false;
                }
                out.append("<div " + tag + ">");
            } else if (isList2) {
                // The first bullet run opens the list; later ones only open an item. isList is
                // cleared here but set again once the item closes. So two bullet runs in a row
                // give "<ul><li>…</li><li>…</li>", and the next plain run or the end of the text
                // adds "</ul>".
                if (!isList) {
                    out.append("<ul><li>");
                    isList = true;
                } else {
                    out.append("<li>");
                    isList = false;
                }
            } else if (isList) {
                out.append("</ul>");
                isList = false;
            }

            withinDiv(out, text, i, next, isBlocked);

            if (isList2) {
                out.append("</li>");
                isList = true;
            }

            if (isBlocked) {
                out.append("</div>");
            }
        }

        // Closes a list that is still open when the text ends with a list item.
        if (isList) {
            out.append("</ul>");
        }
    }

    /**
     * Writes one line that contains no newlines. For each run of constant character styles, it
     * writes opening tags in span order, then the escaped text, then closing tags in reverse
     * order. Finally it turns nl into break markup. When encrypted or read-only content was
     * handled instead, opf suppresses both the text and the closing tags for the run.
     */
    public static void withinParagraph(StringBuilder out, Spanned text,
                                        int start, int end, int nl,
                                        boolean last, boolean fromBlockquote)
    {
        int next;
        for (int i = start; i < end; i = next) {
            next = text.nextSpanTransition(i, end,
                    CharacterStyle.class);
            CharacterStyle[] style = text.getSpans(i, next,
                    CharacterStyle.class);
            boolean opf = false;
            // The read-only and encrypted checks act only inside the style loop, so a run with no
            // CharacterStyle is written as plain text.
            boolean readOnly = text.getSpans(i, next, EvernoteReadOnlySpan.class).length > 0;

            for (int j = 0; j < style.length; j++) {
                // This lookup does not depend on j, so it takes effect at the first index: opf
                // suppresses the run and the loop ends. Only the first run that meets the span
                // writes the en-crypt element, wrapped in the span's custom size tags through
                // applyExtraSpans.
                EvernoteEncryptedTextSpan[] evernoteEncrypttedTextSpans = text.getSpans(i, next, EvernoteEncryptedTextSpan.class);
                if (evernoteEncrypttedTextSpans != null && evernoteEncrypttedTextSpans.length > 0) {
                    opf = true;
                    if (!evernoteEncrypttedTextSpans[0].mPersisted) {
                        int spanStart = text.getSpanStart(evernoteEncrypttedTextSpans[0]);
                        int spanEnd = text.getSpanEnd(evernoteEncrypttedTextSpans[0]);
                        applyExtraSpans(out, spanStart, spanEnd, text, true);
                        out.append("<en-crypt cipher=\"" + escapeAttributeValue(evernoteEncrypttedTextSpans[0].mCipher) + "\" length=\"" + escapeAttributeValue(evernoteEncrypttedTextSpans[0].mCipherLen) + "\"");
                        if (evernoteEncrypttedTextSpans[0].mHint != null) {
                            out.append(" hint=\"" + escapeAttributeValue(evernoteEncrypttedTextSpans[0].mHint) + "\"");
                        }
                        out.append(">");
                        out.append(evernoteEncrypttedTextSpans[0].mEncryptedText);
                        out.append("</en-crypt>");
                        evernoteEncrypttedTextSpans[0].mPersisted = true;
                        applyExtraSpans(out, spanStart, spanEnd, text, false);
                    }
                    break;
                }

                // Decrypted content is written back as the same en-crypt element built from the
                // stored mEncryptedText, so the decrypted text in the buffer is not output. This
                // lookup covers the whole line start..end rather than only the current run.
                EvernoteDecryptedTextSpan[] evernoteDecryptedTextSpans = text.getSpans(start, end, EvernoteDecryptedTextSpan.class);
                if (evernoteDecryptedTextSpans != null && evernoteDecryptedTextSpans.length > 0) {
                    opf = true;
                    if (!evernoteDecryptedTextSpans[0].mPersisted) {
                        int spanStart = text.getSpanStart(evernoteDecryptedTextSpans[0]);
                        int spanEnd = text.getSpanEnd(evernoteDecryptedTextSpans[0]);
                        applyExtraSpans(out, spanStart, spanEnd, text, true);
                        out.append("<en-crypt cipher=\"" + escapeAttributeValue(evernoteDecryptedTextSpans[0].mCipher) + "\" length=\"" + escapeAttributeValue(evernoteDecryptedTextSpans[0].mCipherLen) + "\"");
                        if (evernoteDecryptedTextSpans[0].mHint != null) {
                            out.append(" hint=\"" + escapeAttributeValue(evernoteDecryptedTextSpans[0].mHint) + "\"");
                        }
                        out.append(">");
                        out.append(evernoteDecryptedTextSpans[0].mEncryptedText);
                        out.append("</en-crypt>");
                        evernoteDecryptedTextSpans[0].mPersisted = true;
                        applyExtraSpans(out, spanStart, spanEnd, text, false);
                    }
                    break;
                }

                if (readOnly) {
                    // don't render it
                    opf = true;
                    break;
                }
                // The bold and italic bits are tested separately, so a bold italic style opens
                // both <b> and <i>.
                if (style[j] instanceof StyleSpan) {
                    // skip style spans enclosed by a custom size span
                    if (isUnderCustomEnclosingSpan(style[j], text)) {
                        continue;
                    }
                    int s = ((StyleSpan) style[j]).getStyle();

                    if ((s & Typeface.BOLD) != 0) {
                        out.append("<b>");
                    }
                    if ((s & Typeface.ITALIC) != 0) {
                        out.append("<i>");
                    }

                } else if (style[j] instanceof HtmlToSpannedConverter.UnsupportedSpan
                        && !((HtmlToSpannedConverter.UnsupportedSpan) style[j]).bParentSpan) {
                    // Spans with bParentSpan set write nothing here or on close. The others become
                    // an inline style property made from the stored name and value.
                    HtmlToSpannedConverter.UnsupportedSpan hs = (HtmlToSpannedConverter.UnsupportedSpan) style[j];
                    out.append("<span style=\"");
                    out.append(hs.name);
                    out.append(":");
                    // The value goes through the text escaper, so runs of spaces become &#160;
                    // here too.
                    Spanned s = new SpannableString(hs.value);
                    escapeJavaCharsToXMLText(out, s, 0, hs.value.length(),
                            null);
                    out.append(";\">");
                } else if (style[j] instanceof RelativeSizeSpan) {
                    // Opening any size span also opens the EvernoteRelativeSizeSpans over its
                    // range; their flags keep them from being written twice.
                    int spanStart = text.getSpanStart(style[j]);
                    int spanEnd = text.getSpanEnd(style[j]);
                    applyRelativeSizeSpans(out, spanStart, spanEnd, text, true);
                } else if (style[j] instanceof AbsoluteSizeSpan) {
                    int spanStart = text.getSpanStart(style[j]);
                    int spanEnd = text.getSpanEnd(style[j]);
                    applyRelativeSizeSpans(out, spanStart, spanEnd, text, true);

                    // A stored EvernoteAbsoluteSizeSpan size is written as given, with no unit
                    // added. Otherwise the platform size gets a pt suffix, so 14 gives
                    // font-size:14pt.
                    EvernoteAbsoluteSizeSpan[] evernoteAbsoluteSizeSpans = text.getSpans(spanStart, spanEnd, EvernoteAbsoluteSizeSpan.class);
                    out.append("<span style=\"font-size:");
                    if (evernoteAbsoluteSizeSpans != null && evernoteAbsoluteSizeSpans.length > 0) {
                        out.append(escapeAttributeValue(evernoteAbsoluteSizeSpans[0].mSize));
                        out.append(";\">");
                    } else {
                        out.append(((AbsoluteSizeSpan) style[j]).getSize());
                        out.append("pt;\">");
                    }
                } else if (style[j] instanceof TypefaceSpan) {
                    String face = ((TypefaceSpan) style[j]).getFamily();
                    // Only the exact family name monospace maps to tt; every other family becomes
                    // a font face. The closing pass repeats the same test to pick the matching end
                    // tag.
                    if (face.equals("monospace")) {
                        out.append("<tt>");
                    } else {
                        out.append("<font face=\"" + escapeAttributeValue(face) + "\">");
                    }
                } else if (style[j] instanceof SuperscriptSpan) {
                    out.append("<sup>");
                } else if (style[j] instanceof SubscriptSpan) {
                    out.append("<sub>");
                } else if (style[j] instanceof UnderlineSpan) {
                    out.append("<u>");
                } else if (style[j] instanceof StrikethroughSpan) {
                    out.append("<strike>");
                } else if (style[j] instanceof URLSpan) {
                    out.append("<a href=\"");
                    String url = ((URLSpan) style[j]).getURL();
                    Spanned spannedUrl = new SpannableString(url);
                    escapeJavaCharsToXMLText(out, spannedUrl, 0, url.length(), null);
                    out.append("\"");
                    // A foreground color right after the link in the span array is folded into the
                    // link's style attribute and skipped with j++, so no separate font tag is
                    // written. The closing pass skips it with the matching URLSpan test.
                    if (j + 1 < style.length && style[j + 1] instanceof ForegroundColorSpan) {
                        out.append(" style=\"color:#");
                        // Adding 0x1000000 clears the top byte of an opaque ARGB color: 0xFF336699
                        // becomes 0x00336699, printed as 336699. Opaque black becomes 0, which the
                        // loop pads to 000000.
                        String color = Integer.toHexString(((ForegroundColorSpan) style[j + 1]).getForegroundColor() + 0x1000000);
                        while (color.length() < 6) {
                            color = "0" + color;
                        }
                        out.append(color + "\"" + ">");
                        j++;
                    } else {
                        out.append(">");
                    }
                } else if (style[j] instanceof ImageSpan) {
                    // The source is escaped with replaceSpecialChars, while the link href above
                    // goes through the text escaper.
                    out.append("<img src=\"");
                    out.append(escapeAttributeValue(((ImageSpan) style[j]).getSource()));
                    out.append("\">");

                    // Don't output the dummy character underlying the image.
                    i = next;
                } else if (style[j] instanceof ForegroundColorSpan) {
                    // Uses the same color conversion as the link style.
                    out.append("<font color =\"#");
                    String color = Integer.toHexString(((ForegroundColorSpan) style[j]).getForegroundColor() + 0x1000000);
                    while (color.length() < 6) {
                        color = "0" + color;
                    }
                    out.append(color);
                    out.append("\">");
                } else if (style[j] instanceof BackgroundColorSpan) {
                    BackgroundColorSpan backgroundColorSpan = (BackgroundColorSpan) style[j];
                    out.append("<span style=\"background-color:#");
                    int backgroundColor = backgroundColorSpan.getBackgroundColor();
                    String color = Integer.toHexString(backgroundColor + 0x1000000);
                    while (color.length() < 6) {
                        color = "0" + color;
                    }
                    out.append(color);
                    out.append(";");
                    // The text is marked as a highlight either by the dedicated highlight span
                    // class or by a plain background whose color equals the highlight constant.
                    if (style[j] instanceof EvernoteHighlightSpan || backgroundColor == EvernoteHighlightSpanFactory.HIGHLIGHT_COLOR) {
                        out.append("-evernote-highlight:true;");
                    }
                    out.append("\">");
                }
            }

            // Text is written only when no encrypted or read-only content took over the run.
            if (!opf) {
                escapeJavaCharsToXMLText(out, text, i, next, null);
            }


            // Closes from the last style to the first, so each tag closes inside the ones opened
            // before it.
            for (int j = style.length - 1; j >= 0; j--) {
                if (opf) {
                    break;
                }

                if (style[j] instanceof HtmlToSpannedConverter.UnsupportedSpan) {
                    if (!((HtmlToSpannedConverter.UnsupportedSpan) style[j]).bParentSpan) {
                        out.append("</span>");
                    }
                }

                if (style[j] instanceof RelativeSizeSpan) {
                    // Custom size tags close only when this run reaches the span's end or the
                    // line's end. For a span over 0..10 in a line ending at 6, a run ending at 4
                    // leaves the tags open and the run ending at 6 closes them. Their end flags
                    // keep a later close from repeating.
                    if (next >= Math.min(text.getSpanEnd(style[j]), end)) {
                        applyRelativeSizeSpans(
                                out, text.getSpanStart(style[j]),
                                text.getSpanEnd(style[j]), text, false);
                    }
                } else if (style[j] instanceof AbsoluteSizeSpan) {
                    // The font-size span is opened and closed for every run. The custom size
                    // wrapper follows the same end rule as above.
                    out.append("</span>");
                    if (next >= Math.min(text.getSpanEnd(style[j]), end)) {
                        applyRelativeSizeSpans(
                                out, text.getSpanStart(style[j]),
                                text.getSpanEnd(style[j]), text, false);
                    }
                } else if (style[j] instanceof ForegroundColorSpan) {
                    // a color following a link was written into the link's style
                    if (j - 1 >= 0
                            && style[j - 1] instanceof URLSpan) {
                        continue;
                    }
                    out.append("</font>");
                } else if (style[j] instanceof BackgroundColorSpan) {
                    out.append("</span>");
                } else if (style[j] instanceof URLSpan) {
                    out.append("</a>");
                } else if (style[j] instanceof StrikethroughSpan) {
                    out.append("</strike>");
                } else if (style[j] instanceof UnderlineSpan) {
                    out.append("</u>");
                } else if (style[j] instanceof SubscriptSpan) {
                    out.append("</sub>");
                } else if (style[j] instanceof SuperscriptSpan) {
                    out.append("</sup>");
                } else if (style[j] instanceof TypefaceSpan) {
                    String face = ((TypefaceSpan) style[j]).getFamily();
                    if (face.equals("monospace")) {
                        out.append("</tt>");
                    } else {
                        out.append("</font>");
                    }
                } else if (style[j] instanceof StyleSpan) {
                    // Mirrors the opening pass, so bold and italic spans skipped there get no
                    // closing tags.
                    if (isUnderCustomEnclosingSpan(style[j], text)) {
                        continue;
                    }

                    int s = ((StyleSpan) style[j]).getStyle();

                    if ((s & Typeface.BOLD) != 0) {
                        out.append("</b>");
                    }
                    if ((s & Typeface.ITALIC) != 0) {
                        out.append("</i>");
                    }
                }
            }
        }
        // One newline becomes a line break, and n newlines in a row become n minus one empty divs.
        // So three give two <div><br/></div>, and zero write nothing.
        if (nl == 1) {
            out.append("<br/>");
        } else {
            for (int i = 1; i < nl; i++) {
                out.append("<div><br/></div>");
            }
        }
    }

    /**
     * Copies start..end of text with only the five table characters replaced. end is exclusive and
     * must not exceed the text length.
     */
    public static void withinStyleNew(StringBuilder out, CharSequence text, int start, int end)
    {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            String ent = sSpecialCharactersMap.get(c);
            if (ent != null) {
                out.append(ent);
            } else {
                out.append(c);
            }
        }
    }
}

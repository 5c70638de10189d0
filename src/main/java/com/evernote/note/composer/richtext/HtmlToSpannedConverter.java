/*
 * Parses note HTML with an XML pull parser and builds a SpannableStringBuilder in one pass.
 * convert wraps the source in a synthetic root element, then walks the events: each start tag
 * pushes a StyleObject recording where its text begins, and startTag writes line breaks,
 * placeholders and cell tabs. Each end tag calls endTag, which turns the element and its style
 * attribute into spans over the range since that start. Blocks do not write their line break at
 * once but set mPendingBreak, which appendBreakIfPending writes before the next visible content,
 * shifting waiting starts past it. The output, pending flag, style stack and encrypted-text buffer
 * are fields, so an instance runs one conversion at a time.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Xml;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns note HTML (ENML or a fragment of it) into styled text, the reverse of {@link EvernoteHtml}.
 * <p>
 * Inline tags and style rules become spans; div, p, li, headings and blockquote start new lines;
 * en-crypt becomes an {@link EvernoteEncryptedTextSpan}. A style rule the editor cannot show is
 * kept as an {@link UnsupportedSpan} so that it is written back on save. Every tag is also passed
 * to the {@link TagHandler}, which sees the tag's {@link StyleObject} on top of the stack. A
 * handler may read the parser past a start tag up to its end tag (a whole table, for example);
 * the converter then goes on after it. Table tags lay cells out as text only after
 * {@link #setHandleTableTags(boolean)}.
 */
public class HtmlToSpannedConverter {

    /**
     * Wrapping the body in this element gives the parser one document root even when the source is
     * a fragment with several top-level elements or bare text; convert ignores its own tags.
     */
    private static final String ROOT = "en-html-root";

    /**
     * Every part is optional, so lookingAt always succeeds, possibly with an empty match; a
     * leading XML declaration or DOCTYPE is removed because neither may appear inside the wrapping
     * root element.
     */
    private static final Pattern PROLOGUE = Pattern.compile("^\\s*(<\\?xml[^>]*\\?>)?\\s*(<!DOCTYPE[^>]*>)?",
            Pattern.CASE_INSENSITIVE);
    /**
     * Only these five ASCII characters collapse; any other space character, such as the one &nbsp;
     * produces, is kept as written.
     */
    private static final Pattern WHITESPACE = Pattern.compile("[ \\t\\n\\r\\f]+");
    /**
     * Matches rgb() and rgba() with integer channels; anything after the third channel, such as an
     * alpha value, is accepted and ignored.
     */
    private static final Pattern RGB = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)[^)]*\\)");

    /** HTML font sizes 1 to 7 as a proportion of the normal size (3). */
    private static final float[] FONT_SIZES = {0.63f, 0.82f, 1f, 1.13f, 1.5f, 2f, 3f};
    /**
     * Relative sizes for h1 to h6, indexed by level minus one: h1 gives 1.5, h6 gives 1.
     */
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    /**
     * Named HTML entities that XML does not predefine, registered on the parser in convert before
     * parsing starts.
     */
    private static final String[][] ENTITIES = {
            {"nbsp", "\u00a0"}, {"copy", "\u00a9"}, {"reg", "\u00ae"}, {"trade", "\u2122"},
            {"hellip", "\u2026"}, {"mdash", "\u2014"}, {"ndash", "\u2013"}, {"lsquo", "\u2018"},
            {"rsquo", "\u2019"}, {"ldquo", "\u201c"}, {"rdquo", "\u201d"}, {"bull", "\u2022"},
            {"middot", "\u00b7"}, {"laquo", "\u00ab"}, {"raquo", "\u00bb"}, {"euro", "\u20ac"}};

    /**
     * Called for every start and end tag (names in lower case).
     */
    public interface TagHandler {
        /**
         * On a start tag the element's StyleObject is already on top of the stack; on an end tag
         * endTag has already run and the StyleObject is popped only after the handler returns.
         * Advancing the parser to the element's own end tag during the opening call makes convert
         * skip endTag for it.
         */
        void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack styleList)
                throws SAXException;
    }

    /**
     * An element still open: where its text starts in the output, its tag and its attributes
     * ("name=value"), or null when it has none.
     */
    public static class StyleObject {
        public int start;
        public String tag;
        public String[] styleAttributes;

        public StyleObject(String tag, int start, String[] styleAttributes) {
            this.tag = tag;
            this.start = start;
            this.styleAttributes = styleAttributes;
        }
    }

    /**
     * A style rule the editor does not show, kept to be written back as
     * {@code <span style="name:value;">}. A parent span belongs to a block and is not written as
     * a span.
     */
    public static class UnsupportedSpan extends CharacterStyle implements EvernoteCustomSpan {
        public static final Parcelable.Creator<UnsupportedSpan> CREATOR = new Parcelable.Creator<UnsupportedSpan>() {
            public UnsupportedSpan createFromParcel(Parcel source) {
                return new UnsupportedSpan(source);
            }

            public UnsupportedSpan[] newArray(int size) {
                return new UnsupportedSpan[size];
            }
        };

        public String name;
        public String value;
        /**
         * True for a rule taken from a block element's style, which styleRules spreads over the
         * whole block.
         */
        public boolean bParentSpan;

        public UnsupportedSpan(String name, String value, boolean parentSpan) {
            this.name = name;
            this.value = value;
            this.bParentSpan = parentSpan;
        }

        /**
         * Reads name, value and the parent flag in the order writeToParcel writes them; any int
         * other than 1 means false.
         */
        public UnsupportedSpan(Parcel in) {
            name = in.readString();
            value = in.readString();
            bParentSpan = in.readInt() == 1;
        }

        @Override
        public int getSpanId() {
            return UNSUPPORTED_SPAN_ID;
        }

        /**
         * The rule is only carried, not shown: the text draws unchanged.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeString(value);
            out.writeInt(bParentSpan ? 1 : 0);
        }
    }

    /**
     * Off by default; while off, td, th and tr get no tab or row break from the converter, and
     * only their text is copied.
     */
    private boolean mHandleTableTags;

    /**
     * Replaced with a new builder on each convert call; the returned Spanned is this same object.
     */
    private SpannableStringBuilder mOutput;
    /**
     * Set when a block opens after earlier output, or when a block or table row closes; cleared
     * once the break is written or found unneeded.
     */
    private boolean mPendingBreak;
    /**
     * Collects the text inside the current en-crypt element; emptied at each en-crypt start.
     */
    private final StringBuilder mCryptText = new StringBuilder();
    /**
     * Open elements, innermost on top; appendBreakIfPending walks it to move starts past an
     * inserted line break.
     */
    private final Stack<StyleObject> mStyles = new Stack<>();

    public void setHandleTableTags(boolean handleTableTags) {
        mHandleTableTags = handleTableTags;
    }

    /**
     * A null or empty source returns an empty builder without parsing; otherwise parse errors from
     * the pull parser and SAXException from the handler propagate to the caller.
     */
    public Spanned convert(String source, TagHandler handler) throws IOException, XmlPullParserException, SAXException {
        mOutput = new SpannableStringBuilder();
        mPendingBreak = false;
        if (source == null || source.isEmpty()) {
            return mOutput;
        }
        // Example: an XML declaration, a DOCTYPE and then <en-note>x</en-note> leaves only
        // <en-note>x</en-note> to parse.
        Matcher prologue = PROLOGUE.matcher(source);
        String body = prologue.lookingAt() ? source.substring(prologue.end()) : source;

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        parser.setInput(new StringReader("<" + ROOT + ">" + body + "</" + ROOT + ">"));
        for (String[] entity : ENTITIES) {
            parser.defineEntityReplacementText(entity[0], entity[1]);
        }

        // The same stack as mStyles, so appendBreakIfPending sees the elements pushed here.
        Stack<StyleObject> styles = mStyles;
        styles.clear();
        // Counts open elements inside an en-crypt: 1 for the en-crypt itself, more for tags nested
        // in it. Example: <en-crypt>ab<b>c</b></en-crypt> goes 1, 2, 1, then 0 at the closing
        // en-crypt, and ab and c land in mCryptText.
        int skipDepth = 0;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName().toLowerCase(Locale.US);
                if (skipDepth > 0) {
                    // Tags nested in en-crypt are never pushed, so their end tags only decrement
                    // instead of popping.
                    skipDepth++;
                } else if (!ROOT.equals(tag)) {
                    // Taken before the handler may move the parser, so the check below can tell
                    // whether the parser now sits on this element's own end tag.
                    int depth = parser.getDepth();
                    StyleObject so = new StyleObject(tag, mOutput.length(), convertToStyle(parser));
                    styles.push(so);
                    // startTag runs before the handler, so the handler already sees any
                    // placeholder or tab written for the tag.
                    startTag(tag, parser, so);
                    if (handler != null) {
                        handler.handleTag(true, tag, parser, mOutput, styles);
                    }
                    // At an END_TAG the parser reports the same depth as at the matching
                    // START_TAG; a consumed element gets no endTag, so it carries only what the
                    // handler wrote.
                    if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                        // the handler read the element to its end
                        styles.pop();
                    } else if ("en-crypt".equals(tag)) {
                        // the cipher text is kept in the span, not shown
                        skipDepth = 1;
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                String tag = parser.getName().toLowerCase(Locale.US);
                if (skipDepth > 1) {
                    skipDepth--;
                } else if (!ROOT.equals(tag)) {
                    // Reaching here with skipDepth 1 means this is the en-crypt's own end tag;
                    // clearing it resumes normal text handling.
                    skipDepth = 0;
                    // Well-formed XML nests tags, so the top of the stack is normally the element
                    // closing here; an empty stack only skips endTag.
                    StyleObject so = styles.isEmpty() ? null : styles.peek();
                    if (so != null) {
                        endTag(tag, so);
                    }
                    if (handler != null) {
                        handler.handleTag(false, tag, parser, mOutput, styles);
                    }
                    if (!styles.isEmpty()) {
                        styles.pop();
                    }
                }
            } else if (event == XmlPullParser.TEXT && skipDepth == 0) {
                // Text outside en-crypt goes through whitespace collapsing; text inside goes
                // verbatim to mCryptText and is trimmed only when the span is built.
                appendText(parser.getText());
            } else if (event == XmlPullParser.TEXT && skipDepth > 0) {
                mCryptText.append(parser.getText());
            }
            event = parser.next();
        }
        return mOutput;
    }

    /**
     * @return the element's attributes as "name=value", or null when it has none
     */
    public static String[] convertToStyle(XmlPullParser parser) {
        // getAttributeCount returns -1 when the parser is not on a start tag, which is treated
        // like no attributes.
        int count = parser.getAttributeCount();
        if (count <= 0) {
            return null;
        }
        String[] attributes = new String[count];
        for (int i = 0; i < count; i++) {
            // Values are joined unescaped, so a value containing = stays whole and readers split
            // at the first =, as relativeSizeSpan and attribute do.
            attributes[i] = parser.getAttributeName(i) + "=" + parser.getAttributeValue(i);
        }
        return attributes;
    }

    /**
     * @param value a CSS text-align value
     */
    public static Layout.Alignment getLayoutAlignment(String value) {
        // Only center, right and end are recognised, after trimming and lower-casing; left, start,
        // justify, anything else and null give ALIGN_NORMAL.
        if (value == null) {
            return Layout.Alignment.ALIGN_NORMAL;
        }
        String align = value.trim().toLowerCase(Locale.US);
        if ("center".equals(align)) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        if ("right".equals(align) || "end".equals(align)) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }

    private void startTag(String tag, XmlPullParser parser, StyleObject so) {
        // Example: <div>a</div><div>b</div> writes a, sets a pending break at the first close and
        // writes it before b, giving a, newline, b; the first div adds no leading break because
        // nothing precedes it.
        if (isBlock(tag)) {
            // the line break is written before the block's first text, so that text handed on
            // before the block does not end with it
            mPendingBreak = mOutput.length() > 0;
        } else if ("br".equals(tag)) {
            // A pending block break is flushed first, so <div>a</div><br/>b yields a, two
            // newlines, then b.
            appendBreakIfPending();
            mOutput.append('\n');
        } else if ("en-crypt".equals(tag)) {
            appendBreakIfPending();
            // The span starts at the placeholder, after any pending break just written.
            so.start = mOutput.length();
            mOutput.append(EvernoteEncryptedTextSpan.DEFAULT_STR);
            mCryptText.setLength(0);
        } else if (mHandleTableTags && ("td".equals(tag) || "th".equals(tag))) {
            appendBreakIfPending();
            // Cells after the first in a row are separated by a tab; a cell at a line start gets
            // none. Example: a row with cells a and b, then a row with c, gives a, tab, b,
            // newline, c, the newline coming from the tr end tag.
            if (mOutput.length() > 0 && mOutput.charAt(mOutput.length() - 1) != '\n') {
                mOutput.append('\t');
            }
            // Recorded after the tab so the cell's spans do not cover the separator.
            so.start = mOutput.length();
        }
    }

    private void endTag(String tag, StyleObject so) {
        // Clamped in case the output is now shorter than the recorded start; setSpan then drops
        // the empty range.
        int start = Math.min(so.start, mOutput.length());
        int end = mOutput.length();
        String style = attribute(so.styleAttributes, "style");

        // en-crypt returns early: it gets neither style rules nor a block break, and its span
        // covers just the placeholder.
        if ("en-crypt".equals(tag)) {
            // The cipher, length and hint attributes are passed as found; any of them may be null.
            setSpan(new EvernoteEncryptedTextSpan(mCryptText.toString().trim(),
                    attribute(so.styleAttributes, "cipher"), attribute(so.styleAttributes, "length"),
                    attribute(so.styleAttributes, "hint")), start, end);
            return;
        }
        if ("b".equals(tag) || "strong".equals(tag)) {
            setSpan(new StyleSpan(Typeface.BOLD), start, end);
        } else if ("i".equals(tag) || "em".equals(tag) || "cite".equals(tag)) {
            setSpan(new StyleSpan(Typeface.ITALIC), start, end);
        } else if ("u".equals(tag)) {
            setSpan(new UnderlineSpan(), start, end);
        } else if ("s".equals(tag) || "strike".equals(tag) || "del".equals(tag)) {
            setSpan(new StrikethroughSpan(), start, end);
        } else if ("sup".equals(tag)) {
            setSpan(new SuperscriptSpan(), start, end);
        } else if ("sub".equals(tag)) {
            setSpan(new SubscriptSpan(), start, end);
        } else if ("tt".equals(tag) || "code".equals(tag)) {
            setSpan(new TypefaceSpan("monospace"), start, end);
        } else if ("a".equals(tag)) {
            String href = attribute(so.styleAttributes, "href");
            if (href != null) {
                setSpan(new URLSpan(href), start, end);
            }
        } else if ("font".equals(tag)) {
            fontTag(so, start, end);
        } else if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            float size = HEADING_SIZES[tag.charAt(1) - '1'];
            setSpan(new StyleSpan(Typeface.BOLD), start, end);
            setSpan(new RelativeSizeSpan(size), start, end);
            setSpan(relativeSizeSpan(size, tag, so.styleAttributes), start, end);
        } else if ("li".equals(tag)) {
            setSpan(new BulletSpan(), start, end);
        } else if ("blockquote".equals(tag)) {
            setSpan(new QuoteSpan(), start, end);
            setSpan(new EvernoteBlockQuoteSpan(style), start, end);
            // The style travels inside EvernoteBlockQuoteSpan, so it is cleared to keep styleRules
            // from adding the same rules again.
            style = null;
        } else if (mHandleTableTags && "tr".equals(tag)) {
            // Ends a table row: the next cell's text starts on a new line.
            mPendingBreak = true;
        }

        // Style rules are applied after the tag's own spans, over the same range.
        if (style != null) {
            styleRules(style, isBlock(tag), start, end);
        }
        // Every block closes with a pending break, which merges with any other pending one into a
        // single newline.
        if (isBlock(tag)) {
            mPendingBreak = true;
        }
    }

    private void fontTag(StyleObject so, int start, int end) {
        String color = attribute(so.styleAttributes, "color");
        Integer parsed = parseColor(color);
        if (parsed != null) {
            setSpan(new ForegroundColorSpan(parsed), start, end);
        }
        String face = attribute(so.styleAttributes, "face");
        if (face != null) {
            setSpan(new TypefaceSpan(face), start, end);
        }
        String size = attribute(so.styleAttributes, "size");
        if (size != null) {
            try {
                // Clamps to 1..7 before indexing. Example: size 5 gives 1.5, size 9 gives 3, and
                // 0, -2 or +1 give 0.63, since Integer.parseInt accepts the sign and values are
                // not read as steps from 3.
                int index = Math.max(1, Math.min(7, Integer.parseInt(size.trim()))) - 1;
                setSpan(new RelativeSizeSpan(FONT_SIZES[index]), start, end);
                setSpan(relativeSizeSpan(FONT_SIZES[index], "font", so.styleAttributes), start, end);
            } catch (NumberFormatException ignored) {
                // not a font size: nothing to show
            }
        }
    }

    /**
     * Applies the rules of a style attribute. On a block, text-align becomes an alignment over the
     * block that also keeps the whole style for saving; other rules of a block are kept as parent
     * spans.
     */
    private void styleRules(String style, boolean block, int start, int end) {
        // Read over the whole style first, so the flag applies to background-color whichever order
        // the rules come in.
        boolean highlight = style.toLowerCase(Locale.US).contains("-evernote-highlight:true");
        for (String rule : style.split(";")) {
            int colon = rule.indexOf(':');
            // Skips parts with no colon or an empty name, such as the blank between two
            // semicolons.
            if (colon <= 0) {
                continue;
            }
            String name = rule.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = rule.substring(colon + 1).trim();
            String lower = value.toLowerCase(Locale.US);
            // The highlight flag has already been taken; the rule itself creates no span.
            if ("-evernote-highlight".equals(name)) {
                continue;
            }
            // Block rules cover the whole block. Example: text-align:center;color:red on a div
            // gives a centred alignment, an EvernoteAlignmentSpan holding the whole style, and a
            // parent UnsupportedSpan for color.
            if (block) {
                if ("text-align".equals(name)) {
                    setSpan(new AlignmentSpan.Standard(getLayoutAlignment(value)), start, end);
                    setSpan(new EvernoteAlignmentSpan(style), start, end);
                } else {
                    setSpan(new UnsupportedSpan(name, value, true), start, end);
                }
                continue;
            }
            Integer color = null;
            // A rule that cannot become a visible span falls to the last branch and is kept.
            // Example: color:banana becomes UnsupportedSpan(color, banana), and font-weight:normal
            // does the same.
            if ("color".equals(name) && (color = parseColor(value)) != null) {
                setSpan(new ForegroundColorSpan(color), start, end);
            } else if ("background-color".equals(name) && (color = parseColor(value)) != null) {
                setSpan(highlight ? new EvernoteHighlightSpan(color) : new BackgroundColorSpan(color), start, end);
            } else if ("font-weight".equals(name) && ("bold".equals(lower) || "bolder".equals(lower)
                    || lower.matches("[6-9]00"))) {
                setSpan(new StyleSpan(Typeface.BOLD), start, end);
            } else if ("font-style".equals(name) && "italic".equals(lower)) {
                setSpan(new StyleSpan(Typeface.ITALIC), start, end);
            } else if ("text-decoration".equals(name) && lower.contains("underline")) {
                // Tested before line-through, so text-decoration:underline line-through shows an
                // underline alone.
                setSpan(new UnderlineSpan(), start, end);
            } else if ("text-decoration".equals(name) && lower.contains("line-through")) {
                setSpan(new StrikethroughSpan(), start, end);
            } else {
                setSpan(new UnsupportedSpan(name, value, false), start, end);
            }
        }
    }

    private void appendText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // Whitespace runs become one space, so a newline and indentation between two inline
        // elements show as a single space.
        String collapsed = WHITESPACE.matcher(text).replaceAll(" ");
        if (collapsed.trim().isEmpty()) {
            // whitespace between blocks or at a line start shows nothing
            int length = mOutput.length();
            // A whitespace-only node never writes the pending break, so whitespace between blocks
            // leaves no trace.
            if (mPendingBreak || length == 0 || mOutput.charAt(length - 1) == '\n'
                    || mOutput.charAt(length - 1) == ' ') {
                return;
            }
            mOutput.append(' ');
            return;
        }
        // Visible text is where a pending block break gets written.
        appendBreakIfPending();
        int length = mOutput.length();
        // A leading space is dropped at the very start, after a newline or after a space, so
        // adjacent text nodes do not produce two spaces in a row.
        if (collapsed.charAt(0) == ' ' && (length == 0 || mOutput.charAt(length - 1) == '\n'
                || mOutput.charAt(length - 1) == ' ')) {
            collapsed = collapsed.substring(1);
        }
        mOutput.append(collapsed);
    }

    /**
     * Writes a pending line break. Elements that start where it goes start after it.
     */
    private void appendBreakIfPending() {
        if (!mPendingBreak) {
            return;
        }
        // Cleared even when no newline is needed, as at the very start or right after a br.
        mPendingBreak = false;
        int length = mOutput.length();
        // An empty leading block, as in <div></div>x, sets the flag but adds no newline here.
        if (length > 0 && mOutput.charAt(length - 1) != '\n') {
            mOutput.append('\n');
            // Example: <div>a</div><div><b>b</b></div>: the second div and b both start at 1, the
            // newline goes there, and both starts move to 2, so the bold span covers only b.
            for (StyleObject so : mStyles) {
                if (so.start == length) {
                    so.start = length + 1;
                }
            }
        }
    }

    private void setSpan(Object span, int start, int end) {
        // Empty ranges, such as from <b></b>, get no span; EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge outside the span.
        if (start < end) {
            mOutput.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * These tags take a line break before their first text and after their end; h1 to h6 are
     * matched by shape.
     */
    private static boolean isBlock(String tag) {
        return "div".equals(tag) || "p".equals(tag) || "li".equals(tag) || "blockquote".equals(tag)
                || "ul".equals(tag) || "ol".equals(tag) || "hr".equals(tag) || "pre".equals(tag)
                || (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6');
    }

    /**
     * Splits each stored name=value at the first =, the inverse of convertToStyle, and passes
     * names and values as parallel arrays; no attributes gives empty arrays.
     */
    private static EvernoteRelativeSizeSpan relativeSizeSpan(float size, String tag, String[] attributes) {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (attributes != null) {
            for (String attribute : attributes) {
                int equals = attribute.indexOf('=');
                names.add(attribute.substring(0, equals));
                values.add(attribute.substring(equals + 1));
            }
        }
        return new EvernoteRelativeSizeSpan(size, tag, names.toArray(new String[0]), values.toArray(new String[0]));
    }

    private static String attribute(String[] attributes, String name) {
        if (attributes == null) {
            return null;
        }
        String prefix = name + "=";
        for (String attribute : attributes) {
            // Matches the name case-insensitively and returns the first match's value. Example:
            // STYLE=color:red asked for style gives color:red.
            if (attribute.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return attribute.substring(prefix.length());
            }
        }
        return null;
    }

    private static Integer parseColor(String value) {
        if (value == null) {
            return null;
        }
        String color = value.trim();
        // The rgb() form is matched case-insensitively; each channel is capped at 255 and any
        // alpha dropped. Example: rgba(300, 20, 5, 0.5) gives rgb 255, 20, 5.
        Matcher rgb = RGB.matcher(color.toLowerCase(Locale.US));
        if (rgb.matches()) {
            return Color.rgb(Math.min(255, Integer.parseInt(rgb.group(1))),
                    Math.min(255, Integer.parseInt(rgb.group(2))), Math.min(255, Integer.parseInt(rgb.group(3))));
        }
        try {
            // Other forms go to Color.parseColor, which takes #RRGGBB, #AARRGGBB and a set of
            // colour names; anything it rejects yields null instead of an exception.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

/*
 * Converts small ENML strings with HtmlToSpannedConverter.convert and inspects the text and spans
 * it returns. It then passes a tag handler that records every tag and skips the content of a
 * table, and last checks the static text-align parser.
 */
package com.evernote.note.composer.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** Note HTML becomes lines of styled text; unknown style rules are kept for saving. */
@RunWith(RobolectricTestRunner.class)
public class HtmlToSpannedConverterTest {

    @Test
    public void blocksBecomeLinesWithTheirStyles() throws Exception {
        // Each div ends a line, yet only one newline separates the two blocks although the source
        // also has one between them; &nbsp; stays as U+00A0.
        Spanned text = new HtmlToSpannedConverter().convert(
                "<?xml version=\"1.0\"?><en-note><div>one <b>two</b></div>\n<div style=\"text-align:center;\">"
                        + "three&nbsp;<span style=\"font-size:20px\">four</span></div></en-note>", null);

        assertEquals("one two\nthree\u00a0four", text.toString());
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals("two", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        AlignmentSpan align = text.getSpans(0, text.length(), AlignmentSpan.class)[0];
        assertEquals(Layout.Alignment.ALIGN_CENTER, align.getAlignment());
        // font-size:20px is kept split into its name and its value.
        HtmlToSpannedConverter.UnsupportedSpan kept =
                text.getSpans(0, text.length(), HtmlToSpannedConverter.UnsupportedSpan.class)[0];
        assertEquals("font-size", kept.name);
        assertEquals("20px", kept.value);
    }

    @Test
    public void handlerSeesEveryTagAndMayConsumeAnElement() throws Exception {
        final List<String> seen = new ArrayList<>();
        // On the opening table tag the handler moves the parser to the table's end tag. The cell
        // text therefore never reaches the output, and the handler is not called for tr, td or the
        // closing table.
        Spanned text = new HtmlToSpannedConverter().convert(
                "<div>a</div><table><tr><td>cell</td></tr></table><div>b<en-media hash=\"ab\" type=\"image/png\"/></div>",
                new HtmlToSpannedConverter.TagHandler() {
                    @Override
                    public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack styleList) {
                        seen.add((opening ? "+" : "-") + tag);
                        // The style stack is never empty when the handler runs.
                        assertTrue(styleList.peek() instanceof HtmlToSpannedConverter.StyleObject);
                        if (opening && "table".equals(tag)) {
                            // This handleTag declares no exceptions, so the parser's checked
                            // exceptions are rethrown as AssertionError.
                            try {
                                while (!(parser.getEventType() == XmlPullParser.END_TAG && "table".equals(parser.getName()))) {
                                    parser.next();
                                }
                            } catch (Exception e) {
                                throw new AssertionError(e);
                            }
                        }
                    }
                });

        assertEquals("a\nb", text.toString());
        // The self-closing en-media is reported as both an opening and a closing.
        assertEquals("[+div, -div, +table, +div, +en-media, -en-media, -div]", seen.toString());
    }

    @Test
    public void alignmentValues() {
        // A leading space and capitals are accepted, right means ALIGN_OPPOSITE, and justify gives
        // ALIGN_NORMAL.
        assertEquals(Layout.Alignment.ALIGN_CENTER, HtmlToSpannedConverter.getLayoutAlignment(" Center"));
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, HtmlToSpannedConverter.getLayoutAlignment("right"));
        assertEquals(Layout.Alignment.ALIGN_NORMAL, HtmlToSpannedConverter.getLayoutAlignment("justify"));
    }
}

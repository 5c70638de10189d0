package com.evernote.note.composer.richtext;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor turns a note's text into ENML with EvernoteHtml.toHtml (EvernoteEditText.getHTML). */
@RunWith(RobolectricTestRunner.class)
public class EvernoteHtmlTest {

    @Test(expected = RuntimeException.class)
    public void conversionThatRunsOutOfMemoryIsNotReturnedAsTheNote() {
        SpannableStringBuilder text = new SpannableStringBuilder("see the link");
        // memory runs out half way through the note, at the link
        text.setSpan(new URLSpan("https://example.com") {
            @Override
            public String getURL() {
                throw new OutOfMemoryError();
            }
        }, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        EvernoteHtml.toHtml(text, new StringBuilder());
    }
}

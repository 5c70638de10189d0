/*
 * Sets seven digits on the trade code field and checks both the text it keeps and the text its
 * listener last received.
 */
package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trade code field tells its listener each change and keeps at most six digits. */
@RunWith(RobolectricTestRunner.class)
public class TradeCodeInputViewTest {

    @Test
    public void listenerSeesTextAndLengthIsCapped() {
        TradeCodeInputView view = new TradeCodeInputView(RuntimeEnvironment.getApplication());
        final StringBuilder last = new StringBuilder();
        view.setTextChangeListener((s, start, before, count) -> {
            last.setLength(0);
            last.append(s);
        });
        // One digit over the limit: the seventh is dropped, leaving 123456.
        view.setText("1234567");
        assertEquals("123456", view.getText().toString());
        // The listener's latest call already sees the capped text, not the seven digits.
        assertEquals("123456", last.toString());
    }
}

/*
 * Checks that symmetrize refuses a closed polygon far from symmetric and leaves its points
 * untouched.
 */
package com.evernote.eninkcontrol.reco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A recognized polygon made symmetric in strict mode. */
public class AnswerTest {

    @Test
    public void aClearlyAsymmetricOutlineIsLeftAsDrawn() {
        // x,y pairs (0,0), (100,0), (90,30), (0,100), (0,0): five points, the last closing the
        // shape.
        int[] drawn = {0, 0, 100, 0, 90, 30, 0, 100, 0, 0};
        Answer answer = new Answer();
        answer._nPoints = 5;
        answer._points = drawn.clone();
        answer._bClosed = true;
        answer._shapeScale = 100;

        assertFalse(answer.symmetrize());
        assertArrayEquals(drawn, answer._points);
    }
}

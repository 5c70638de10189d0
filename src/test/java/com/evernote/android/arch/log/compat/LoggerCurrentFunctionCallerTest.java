/*
 * Checks Logger.getCurrentFunctionCaller, which returns stack frames joined by " <- ", innermost
 * first, each starting with class and method name. Called in callee with depth 1 and count 2, the
 * list begins at middle and then names the test method. A depth past the bottom of the stack
 * yields an empty string.
 */
package com.evernote.android.arch.log.compat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoggerCurrentFunctionCallerTest {

    private String callee(int depth, int count) {
        return Logger.getCurrentFunctionCaller(depth, count);
    }

    private String middle() {
        return callee(1, 2);
    }

    @Test
    public void namesTheCallersOfTheAskingFunctionOutermostLast() {
        String callers = middle();
        String[] frames = callers.split(" <- ");
        assertEquals(2, frames.length);
        assertEquals(true, frames[0].startsWith("LoggerCurrentFunctionCallerTest.middle:"));
        assertEquals(true, frames[1].startsWith("LoggerCurrentFunctionCallerTest.namesTheCallersOfTheAskingFunctionOutermostLast:"));
    }

    @Test
    public void leavesOutFramesPastTheBottomOfTheStack() {
        assertEquals("", callee(10000, 3));
    }
}

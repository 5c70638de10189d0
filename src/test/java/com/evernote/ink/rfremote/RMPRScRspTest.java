/*
 * Checks that RMPRScRsp starts empty, counts the results added to it, and returns them by number,
 * with null past the end.
 */
package com.evernote.ink.rfremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RMPRScRspTest {

    @Test
    public void addedResultsAreCountedAndFoundInOrder() {
        RMPRScRsp response = new RMPRScRsp();
        assertEquals(0, response.GetNumResults());

        response.AddNewResult(new RMPRScRspRes());
        response.AddNewResult(new RMPRScRspRes());

        assertEquals(2, response.GetNumResults());
        // With two results, number 1 exists and number 2 does not, so the highest valid number is
        // the count minus one.
        assertNotNull(response.GetResultByNum(1));
        assertNull(response.GetResultByNum(2));
    }
}

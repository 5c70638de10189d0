/*
 * Checks IDCard.verify on 18-character numbers ending in a digit or X, on the 15-digit form, and
 * on numbers that are wrong in a single part.
 */
package com.obnevio.everconnection.nameauth.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardTest {

    private final IDCard idCard = new IDCard();

    @Test
    public void acceptsNumbersWithTheRightCheckCharacter() {
        assertTrue(idCard.verify("11010519491231002X"));
        // The X check character is accepted in either case.
        assertTrue(idCard.verify("11010519491231002x"));
        assertTrue(idCard.verify("440524198001010013"));
        assertTrue(idCard.verify("110105491231002"));
    }

    @Test
    public void rejectsWrongChecksumDateProvinceOrLength() {
        assertFalse(idCard.verify("110105194912310021"));
        // The birth date in this number is February 30.
        assertFalse(idCard.verify("110105194902300020"));
        assertFalse(idCard.verify("990105194912310023"));
        assertFalse(idCard.verify("1101051949123100"));
        // Null gives false instead of throwing.
        assertFalse(idCard.verify(null));
    }
}

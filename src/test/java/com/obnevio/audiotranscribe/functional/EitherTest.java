/*
 * Checks Either's two cases through the Kotlin extension getOrElse, called from Java as a static
 * method of EitherKt. A Right yields its value, a Left yields the fallback, and isRight tells the
 * two apart.
 */
package com.obnevio.audiotranscribe.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EitherTest {

    @Test
    public void getOrElseGivesTheRightValueOrTheFallback() {
        Either<Throwable, String> right = new Either.Right<>("title");
        Either<Throwable, String> left = new Either.Left<>(new IllegalStateException());

        assertEquals("title", EitherKt.getOrElse(right, "fallback"));
        assertEquals("fallback", EitherKt.getOrElse(left, "fallback"));
        assertTrue(right.isRight());
        assertFalse(left.isRight());
    }
}

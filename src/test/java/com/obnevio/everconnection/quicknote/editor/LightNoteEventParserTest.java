/*
 * Checks the parser's JSON adapters both ways: an event name selects the event class, and a
 * serialized event with no fields becomes an empty object.
 */
package com.obnevio.everconnection.quicknote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightNoteEventParserTest {

    @Test
    public void generatedAdapterReadsAnEventAndSkipsItsUnknownKeys() throws Exception {
        // b is not a field, and the time value nests an array, an object and a null, so the reader
        // must get past all of these without failing.
        LightNoteEvent event = LightNoteEventParser.INSTANCE.parse("userClickSelectTime", "{\"time\":[1,{\"a\":null}],\"b\":\"c\"}");

        assertTrue(event instanceof SelectTimeEvent);
    }

    @Test
    public void generatedAdapterWritesAnEventAsAnEmptyObject() {
        assertEquals("{}", LightNoteEventParser.INSTANCE.toMessage(new OnReadyEvent()));
    }
}

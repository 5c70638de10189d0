package com.evernote.eninkcontrol.reco;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Shape templates looked up by ID. */
public class ShapeDBTest {

    @Test
    public void unknownIdFindsNoShape() {
        assertNull(new ShapeDB().getByID(RiteConstants.ID_ARR1));
    }
}

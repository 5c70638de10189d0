package com.evernote.eninkcontrol.model;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/** Undo footprint of an edit list. */
public class InkModelTest {

    @Test
    public void footprintOfEditListIsComputed() {
        assertEquals(0, PageObject.footprintOfEditList(
                Collections.singletonList(PageEdit.pageEditForDeletingLayerAtIndex(0))));
    }
}

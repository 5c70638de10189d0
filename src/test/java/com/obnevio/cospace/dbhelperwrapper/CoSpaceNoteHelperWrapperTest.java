/*
 * Calls the Kotlin object CoSpaceNoteHelperWrapper through INSTANCE with a fixed map from note
 * guid to space id, so no database is involved. partition and sameSpaceOf return kotlin Pair
 * values, which are compared whole with equals.
 */
package com.obnevio.cospace.dbhelperwrapper;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.junit.Test;

public class CoSpaceNoteHelperWrapperTest {

    private static final Map<String, String> SPACE_OF_NOTE = Map.of("n1", "s1", "n2", "s1", "n3", "s2");

    @Test
    public void partitionSplitsSpaceNotesFromNormalNotes() {
        Map<Integer, String> selected = new HashMap<>();
        selected.put(0, "n1");
        selected.put(1, "plain");
        selected.put(2, "n3");

        // Notes found in the map go into the first map as note to space; the rest keep their
        // position keys in the second map.
        Pair<Map<String, String>, Map<Integer, String>> result =
                CoSpaceNoteHelperWrapper.INSTANCE.partition(selected, SPACE_OF_NOTE);

        assertEquals(Map.of("n1", "s1", "n3", "s2"), result.getFirst());
        assertEquals(Map.of(1, "plain"), result.getSecond());
    }

    @Test
    public void sameSpaceOnlyWhenEveryNoteIsInOneSpace() {
        assertEquals(new Pair<>(true, "s1"),
                CoSpaceNoteHelperWrapper.INSTANCE.sameSpaceOf(List.of("n1", "n2"), SPACE_OF_NOTE));
        // Two different spaces, a note with no space, or no notes at all each give false with an
        // empty string.
        assertEquals(new Pair<>(false, ""),
                CoSpaceNoteHelperWrapper.INSTANCE.sameSpaceOf(List.of("n1", "n3"), SPACE_OF_NOTE));
        assertEquals(new Pair<>(false, ""),
                CoSpaceNoteHelperWrapper.INSTANCE.sameSpaceOf(List.of("n1", "plain"), SPACE_OF_NOTE));
        assertEquals(new Pair<>(false, ""),
                CoSpaceNoteHelperWrapper.INSTANCE.sameSpaceOf(List.of(), SPACE_OF_NOTE));
    }
}

/*
 * Checks that NotesMetadataList and SyncChunkFilter survive a write and read through Thrift's
 * binary protocol. Each test writes a filled struct to a byte array, reads it into a fresh
 * instance, and compares the two, first as whole structs and then field by field. The compare also
 * checks each field's set-or-unset state. A field never set on the sender must read back as unset,
 * while a primitive explicitly set to false must arrive and stay set.
 */
package com.evernote.edam.notestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class NoteStoreTypesSerializationTest {

    /**
     * Writes the struct through an output-only stream transport and returns the bytes, which are
     * exactly what the binary protocol produced.
     */
    private static byte[] write(TBase<?> struct) throws TException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        struct.write(new TBinaryProtocol(new TIOStreamTransport(null, out)));
        return out.toByteArray();
    }

    /**
     * Fills the given empty instance from the bytes through an input-only transport and returns
     * that same instance, so the caller keeps a typed result without a cast.
     */
    private static <T extends TBase<T>> T read(T empty, byte[] bytes) throws TException {
        empty.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes), null)));
        return empty;
    }

    @Test
    public void searchResultWithNoteListSurvivesBinaryRoundTrip() throws Exception {
        // The first note has its update sequence number set and the second does not, so one round
        // trip covers both the set and the unset state of a primitive field.
        NoteMetadata first = new NoteMetadata();
        first.setGuid("n1");
        first.setUpdateSequenceNum(7);
        NoteMetadata second = new NoteMetadata();
        second.setGuid("n2");
        NotesMetadataList list = new NotesMetadataList();
        list.setTotalNotes(2);
        list.addToNotes(first);
        list.addToNotes(second);
        // A string list and a byte array are added next to the struct list, so every container and
        // binary field kind of the list struct crosses the wire.
        list.setSearchedWords(Arrays.asList("alpha", "beta"));
        list.setSearchContextBytes(new byte[] {4, 5, 6});

        // The copy comes only from the bytes, so any field the writer skips or the reader drops
        // shows up as a difference.
        NotesMetadataList copy = read(new NotesMetadataList(), write(list));

        // The struct is compared as a whole first; the field checks that follow pin down which
        // values and which set flags must match.
        assertEquals(list, copy);
        assertEquals(2, copy.getTotalNotes());
        assertEquals("n1", copy.getNotes().get(0).getGuid());
        assertEquals(7, copy.getNotes().get(0).getUpdateSequenceNum());
        // A primitive that was never set stays unset on the other side.
        assertFalse(copy.getNotes().get(1).isSetUpdateSequenceNum());
        assertEquals(Arrays.asList("alpha", "beta"), copy.getSearchedWords());
        // Arrays have no value equality, so the bytes are compared element by element: {4, 5, 6}
        // in, {4, 5, 6} out.
        assertArrayEquals(new byte[] {4, 5, 6}, copy.getSearchContextBytes());
    }

    @Test
    public void syncFilterKeepsSetsAndFalseFlags() throws Exception {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeResources(false);
        // The Thrift set field receives a one-element HashSet, and the read side must give back an
        // equal set.
        filter.setNotebookGuids(new HashSet<>(Collections.singletonList("nb")));

        SyncChunkFilter copy = read(new SyncChunkFilter(), write(filter));

        assertEquals(filter, copy);
        assertTrue(copy.isIncludeNotes());
        // false was set explicitly, so it is sent and stays set; never-set flags stay unset.
        assertTrue(copy.isSetIncludeResources());
        assertFalse(copy.isIncludeResources());
        // includeTags was never touched on the sender, so it must still read as unset on the
        // receiver.
        assertFalse(copy.isSetIncludeTags());
        assertEquals(Collections.singleton("nb"), copy.getNotebookGuids());
    }
}

/*
 * Runs two sync calls of NoteStore.Client end to end through MemoryTransport, which buffers the
 * client's request and, on flush, lets a test lambda decode the arguments and write a reply.
 * Arguments are read with ServiceClient.readStruct, whose reader array is indexed by field id with
 * slot 0 left null. The reply puts the returned struct in result field 0. Each test asserts the
 * arguments on the server side and the returned fields on the client side, including optional
 * fields that were never set.
 */
package com.evernote.edam.notestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.edam.ServiceClient;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class NoteStoreSyncChunkTest {

    /**
     * Called once per request with the call header already read. It must read the rest of the
     * request and write the whole reply.
     */
    private interface Server {
        void answer(TMessage call, TProtocol in, TProtocol out) throws TException;
    }

    /** In-memory transport: flush() hands the written request to the server, read() returns its reply. */
    private static final class MemoryTransport extends TTransport {
        private final Server server;
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        private ByteArrayInputStream reply = new ByteArrayInputStream(new byte[0]);
        /**
         * Header of the last request, used to check which method name the client sent.
         */
        TMessage lastCall;

        MemoryTransport(Server server) {
            this.server = server;
        }

        @Override public boolean isOpen() { return true; }
        @Override public void open() {}
        @Override public void close() {}

        @Override
        public void write(byte[] buf, int off, int len) {
            request.write(buf, off, len);
        }

        @Override
        public void flush() throws TTransportException {
            try {
                // Decodes from a copy of what was written, so the client's buffer and the server's
                // reading stay apart.
                TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(request.toByteArray()), null));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                lastCall = in.readMessageBegin();
                server.answer(lastCall, in, new TBinaryProtocol(new TIOStreamTransport(null, out)));
                // Reset so the next call on this transport is not decoded together with this one.
                request.reset();
                // The new reply replaces any unread rest of the previous one.
                reply = new ByteArrayInputStream(out.toByteArray());
            } catch (TException e) {
                throw new TTransportException(e);
            }
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            return reply.read(buf, off, len);
        }
    }

    /**
     * Writes a normal reply, with the value in result field 0 (the return value's field) followed
     * by the stop marker.
     */
    private static void reply(TMessage call, TProtocol out, com.evernote.thrift.TBase<?> value) throws TException {
        out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        out.writeStructBegin(new TStruct(call.name + "_result"));
        out.writeFieldBegin(new TField("", TType.STRUCT, (short) 0));
        value.write(out);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
    }

    @Test
    public void filteredSyncChunkSendsTheUsnWindowAndReadsTheChunk() throws Exception {
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            // The null slot stands for field id 0, so args[1] to args[4] are the four call
            // arguments in order. struct(SyncChunkFilter::new) reads the filter into a new
            // instance.
            Object[] args = ServiceClient.readStruct(in, null, ServiceClient.STRING, ServiceClient.I32,
                    ServiceClient.I32, ServiceClient.struct(SyncChunkFilter::new));
            in.readMessageEnd();
            assertEquals("token", args[1]);
            // The two numbers arrive as i32 fields 2 and 3, in the order they were passed.
            assertEquals(41, args[2]);
            assertEquals(100, args[3]);
            // The flag set on the client's filter comes through, showing the filter's fields are
            // written and not only the struct.
            assertTrue(((SyncChunkFilter) args[4]).isIncludeExpunged());

            SyncChunk chunk = new SyncChunk();
            // The chunk's high USN equals its only note's sequence number, 45, while its update
            // count is 50; the client is checked to get both unchanged.
            chunk.setChunkHighUSN(45);
            chunk.setUpdateCount(50);
            Note note = new Note();
            note.setGuid("note-1");
            note.setUpdateSequenceNum(45);
            chunk.addToNotes(note);
            // Expunged notes travel as a list of guid strings.
            chunk.setExpungedNotes(Arrays.asList("gone-1", "gone-2"));
            reply(call, out, chunk);
        });

        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeExpunged(true);
        SyncChunk chunk = new NoteStore.Client(new TBinaryProtocol(transport)).getFilteredSyncChunk("token", 41, 100, filter);

        // lastCall confirms the method name the client put in the header.
        assertEquals("getFilteredSyncChunk", transport.lastCall.name);
        assertEquals(45, chunk.getChunkHighUSN());
        assertEquals(50, chunk.getUpdateCount());
        assertEquals("note-1", chunk.getNotes().get(0).getGuid());
        assertEquals(Arrays.asList("gone-1", "gone-2"), chunk.getExpungedNotes());
        // Tags were never set on the server side, so they stay unset after the round trip instead
        // of becoming an empty list.
        assertFalse(chunk.isSetTags());
    }

    @Test
    public void linkedNotebookSyncStateCarriesTheUpdateCount() throws Exception {
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            // The linked notebook arrives as a struct in field 2, after the token in field 1.
            Object[] args = ServiceClient.readStruct(in, null, ServiceClient.STRING, ServiceClient.struct(LinkedNotebook::new));
            in.readMessageEnd();
            assertEquals("lnb-1", ((LinkedNotebook) args[2]).getGuid());
            SyncState state = new SyncState();
            state.setUpdateCount(7);
            state.setFullSyncBefore(1000L);
            reply(call, out, state);
        });
        LinkedNotebook linkedNotebook = new LinkedNotebook();
        linkedNotebook.setGuid("lnb-1");

        SyncState state = new NoteStore.Client(new TBinaryProtocol(transport)).getLinkedNotebookSyncState("token", linkedNotebook);

        // Both the count and the long fullSyncBefore are checked to come back unchanged.
        assertEquals(7, state.getUpdateCount());
        assertEquals(1000L, state.getFullSyncBefore());
        // Fields the server left unset still report as unset on the decoded state.
        assertFalse(state.isSetUserMaxMessageEventId());
    }
}

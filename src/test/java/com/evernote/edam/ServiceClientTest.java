/*
 * Runs generated Thrift clients and a processor against in-memory transports, with no network. For
 * client calls, LoopbackTransport collects the bytes the client writes. On flush it decodes the
 * call header, lets a test lambda read the arguments and write the reply, and then serves that
 * reply to the client's reads. The helpers reply and readArgs build and read result and argument
 * structs by field id through ServiceClient's readers and writers. The tests cover a normal
 * return, a declared exception, an exception message, an empty result and one-way calls dispatched
 * by MainAppV2.Processor.
 */
package com.evernote.edam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.edam.communicationengine.clientv2.MainAppV2;
import com.evernote.edam.communicationengine.typesv2.AnalyticsEvent;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.MessageRequest;
import com.evernote.edam.communicationengine.typesv2.ShowRequest;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Notebook;
import com.evernote.thrift.TApplicationException;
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
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ServiceClientTest {

    /** Answers one request: reads the call from in and writes the reply to out. */
    private interface Server {
        /**
         * in is positioned just after the message header, so an implementation must read the
         * argument struct and the message end itself before writing to out.
         */
        void answer(TMessage call, TProtocol in, TProtocol out) throws TException;
    }

    /**
     * In-memory transport: flush() decodes the request the client wrote and lets the server
     * write the reply, which read() then returns.
     */
    private static final class LoopbackTransport extends TTransport {
        private final Server server;
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        /**
         * Starts empty, so a read before any flush gets nothing.
         */
        private ByteArrayInputStream reply = new ByteArrayInputStream(new byte[0]);
        /**
         * Header of the latest request, kept so tests can check the method name and message type
         * the client sent.
         */
        TMessage lastCall;

        LoopbackTransport(Server server) {
            this.server = server;
        }

        @Override public boolean isOpen() { return true; }
        @Override public void open() {}
        @Override public void close() {}

        @Override
        public void write(byte[] buf, int off, int len) {
            // Bytes only pile up here; nothing is answered until the client flushes at the end of
            // its call.
            request.write(buf, off, len);
        }

        @Override
        public void flush() throws TTransportException {
            try {
                answer();
            } catch (TException e) {
                // Only protocol errors are wrapped. A failed assertion in the server lambda is an
                // Error, not a TException, so it passes through unchanged.
                throw new TTransportException(e);
            }
        }

        private void answer() throws TException {
            // A fresh protocol over a copy of the request, so the server decodes exactly one whole
            // call.
            TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(request.toByteArray()), null));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            lastCall = in.readMessageBegin();
            server.answer(lastCall, in, new TBinaryProtocol(new TIOStreamTransport(null, out)));
            // Clearing the buffer keeps the next call on the same transport from being decoded
            // together with this one.
            request.reset();
            // Replacing the stream rather than appending to it drops any unread bytes of an
            // earlier reply.
            reply = new ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            // Returns -1 once the reply is used up, as ByteArrayInputStream does.
            return reply.read(buf, off, len);
        }
    }

    /** Writes a REPLY whose result struct holds value as field id. */
    private static void reply(TMessage call, TProtocol out, short id, com.evernote.thrift.TBase<?> value) throws TException {
        // The reply echoes the call's name and sequence id.
        out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        out.writeStructBegin(new TStruct(call.name + "_result"));
        // Field id 0 carries a return value and higher ids carry declared exceptions, so the id
        // decides how the client reads the result. The field name is left empty because the binary
        // protocol writes only the type and id.
        out.writeFieldBegin(new TField("", TType.STRUCT, id));
        value.write(out);
        out.writeFieldEnd();
        // The stop marker ends the result struct after its single field.
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
    }

    /**
     * readStruct indexes its readers by field id, and argument fields start at id 1, so slot 0 is
     * left null. For two readers the array is {null, r1, r2}, and args[1] and args[2] hold the
     * arguments.
     */
    private static Object[] readArgs(TProtocol in, ServiceClient.Reader<?>... readers) throws TException {
        ServiceClient.Reader<?>[] fields = new ServiceClient.Reader<?>[readers.length + 1];
        System.arraycopy(readers, 0, fields, 1, readers.length);
        Object[] args = ServiceClient.readStruct(in, fields);
        // Consumes the message end, so the request is fully read before the reply is written.
        in.readMessageEnd();
        return args;
    }

    @Test
    public void noteStoreCallSendsArgumentsAndReturnsTheReplyValue() throws Exception {
        LoopbackTransport transport = new LoopbackTransport((call, in, out) -> {
            // getNotebook sends the token as field 1 and the guid as field 2, both strings.
            Object[] args = readArgs(in, ServiceClient.STRING, ServiceClient.STRING);
            assertEquals("token", args[1]);
            Notebook notebook = new Notebook();
            notebook.setGuid((String) args[2]);
            notebook.setName("Travel");
            // The notebook echoes the requested guid, so the assertion below also shows the guid
            // reached the server.
            reply(call, out, (short) 0, notebook);
        });

        Notebook notebook = new NoteStore.Client(new TBinaryProtocol(transport)).getNotebook("token", "nb-1");

        // lastCall shows the client sent a CALL message named after the method.
        assertEquals("getNotebook", transport.lastCall.name);
        assertEquals(TMessageType.CALL, transport.lastCall.type);
        assertEquals("nb-1", notebook.getGuid());
        assertEquals("Travel", notebook.getName());
    }

    @Test
    public void declaredUserExceptionInTheReplyIsRethrown() throws Exception {
        LoopbackTransport transport = new LoopbackTransport((call, in, out) -> {
            readArgs(in, ServiceClient.STRING, ServiceClient.STRING);
            EDAMUserException error = new EDAMUserException(EDAMErrorCode.PERMISSION_DENIED);
            error.setParameter("Notebook.guid");
            // Because it is sent in field 1 instead of 0, the error comes back to the caller as a
            // thrown EDAMUserException with the same code and parameter.
            reply(call, out, (short) 1, error);
        });

        try {
            new NoteStore.Client(new TBinaryProtocol(transport)).getNotebook("token", "nb-1");
            fail("expected EDAMUserException");
        } catch (EDAMUserException e) {
            assertEquals(EDAMErrorCode.PERMISSION_DENIED, e.getErrorCode());
            assertEquals("Notebook.guid", e.getParameter());
        }
    }

    @Test
    public void exceptionMessageAndEmptyReplyBecomeApplicationExceptions() throws Exception {
        LoopbackTransport failing = new LoopbackTransport((call, in, out) -> {
            readArgs(in, ServiceClient.STRING);
            // An EXCEPTION message has no result struct; its body is the TApplicationException
            // itself.
            out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
            new TApplicationException(TApplicationException.UNKNOWN_METHOD, "no such call").write(out);
            out.writeMessageEnd();
        });
        try {
            new NoteStore.Client(new TBinaryProtocol(failing)).getSyncState("token");
            fail("expected TApplicationException");
        } catch (TApplicationException e) {
            assertEquals(TApplicationException.UNKNOWN_METHOD, e.getType());
        }

        LoopbackTransport empty = new LoopbackTransport((call, in, out) -> {
            readArgs(in, ServiceClient.STRING);
            out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
            // With no values given, writeStruct writes a result struct that has no fields.
            ServiceClient.writeStruct(out, call.name + "_result");
            out.writeMessageEnd();
        });
        // The same client makes both calls. Each flush answers one request, so one transport
        // serves both calls in turn.
        NoteStore.Client client = new NoteStore.Client(new TBinaryProtocol(empty));
        // A void call accepts an empty result; a call returning a value does not.
        client.stopSharingNote("token", "note-1");
        try {
            client.getSyncState("token");
            fail("expected TApplicationException");
        } catch (TApplicationException e) {
            assertEquals(TApplicationException.MISSING_RESULT, e.getType());
        }
    }

    @Test
    public void mainAppProcessorDispatchesOnewayCallsToTheHandler() throws Exception {
        final List<Object> seen = new ArrayList<>();
        MainAppV2.Iface handler = new MainAppV2.Iface() {
            @Override public void log(String message) { seen.add(message); }
            @Override public void syncMessages(MessageRequest messageRequest) {}
            @Override public void show(ShowRequest showRequest) {}
            @Override public void dismissMessage(CommEnginePlacement placement) { seen.add(placement); }
            @Override public void saveState(byte[] state) {}
            @Override public void sendAnalyticsEvent(AnalyticsEvent event) {}
            @Override public void fetchHtml(String html) {}
            @Override public void placementsAvailable(List<CommEnginePlacement> placements) { seen.add(placements); }
        };
        // All three calls are written back to back into one buffer, so the processor must read
        // them one after another from a single stream.
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        TProtocol js = new TBinaryProtocol(new TIOStreamTransport(null, wire));
        for (Object[] call : new Object[][] {
                {"dismissMessage", CommEnginePlacement.BANNER},
                {"placementsAvailable", java.util.Arrays.asList(CommEnginePlacement.CARD, CommEnginePlacement.FULLSCREEN)},
                {"log", "hello"}}) {
            // ONEWAY marks calls that expect no reply; all three use the same sequence id.
            js.writeMessageBegin(new TMessage((String) call[0], TMessageType.ONEWAY, 1));
            // Each args struct carries just the one value from the table.
            ServiceClient.writeStruct(js, call[0] + "_args", call[1]);
            js.writeMessageEnd();
        }
        // One input transport is shared by all three process calls, so each call must consume
        // exactly one message for the next to start at a header.
        TIOStreamTransport in = new TIOStreamTransport(new ByteArrayInputStream(wire.toByteArray()), null);
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        MainAppV2.Processor processor = new MainAppV2.Processor(handler);
        for (int i = 0; i < 3; i++) {
            // A fresh TBinaryProtocol per call is enough here, because the reading position lives
            // in the shared transport.
            assertTrue(processor.process(new TBinaryProtocol(in), new TBinaryProtocol(new TIOStreamTransport(null, answers))));
        }

        // The handler saw the calls in the order they were written, with the placement, the list
        // and the string intact.
        assertEquals(java.util.Arrays.asList(CommEnginePlacement.BANNER,
                java.util.Arrays.asList(CommEnginePlacement.CARD, CommEnginePlacement.FULLSCREEN), "hello"), seen);
        // One-way calls get no reply.
        assertFalse(answers.size() > 0);
    }
}

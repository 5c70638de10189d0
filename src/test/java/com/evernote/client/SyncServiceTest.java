/*
 * Runs the sync engine against a note store kept in memory. MemoryTransport collects each request
 * the Thrift client writes. On flush it parses the message header and hands the arguments to a
 * Server lambda, which reads them, asserts on them and writes a reply that the client reads back.
 * setUp builds the app's Dagger graph on the Robolectric application and creates one account with
 * its data path. tearDown removes the interceptor and resets the graph so tests share no state.
 * The tests then check the rows, the stored USN, the pending jobs and the sync events the engine
 * leaves behind.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.database.Cursor;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.edam.ServiceClient;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.AccountLimits;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.Tag;
import com.evernote.edam.userstore.UserStore;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.publicinterface.EvernoteContract;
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
import com.evernote.util.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sync engine against a note store served from memory: the server side reads each request
 * the client writes and answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private interface Server {
        /**
         * The header is already read when answer is called. answer must read the arguments and the
         * message end, then write one complete reply to out.
         */
        void answer(TMessage call, TProtocol in, TProtocol out) throws TException;
    }

    /** flush() hands the written request to the server; read() returns its reply. */
    private static final class MemoryTransport extends TTransport {
        private final Server server;
        /**
         * Holds the bytes of the request being written, emptied after each answered flush so the
         * next call starts clean.
         */
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        /**
         * Starts empty, so a read before any flush returns end of stream.
         */
        private ByteArrayInputStream reply = new ByteArrayInputStream(new byte[0]);
        /**
         * Records method names in call order, so tests can count what the client sent.
         */
        final List<String> calls = new ArrayList<>();

        MemoryTransport(Server server) {
            this.server = server;
        }

        /**
         * All data lives in memory, so the transport is always open and open and close do nothing.
         */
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
                // The whole request is parsed at flush time, which supports one request and reply
                // at a time.
                TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(request.toByteArray()), null));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                TMessage call = in.readMessageBegin();
                calls.add(call.name);
                server.answer(call, in, new TBinaryProtocol(new TIOStreamTransport(null, out)));
                request.reset();
                // This replaces any unread reply; the client reads this one next.
                reply = new ByteArrayInputStream(out.toByteArray());
            } catch (TException e) {
                // flush can only throw TTransportException, so protocol errors from the server
                // side are wrapped.
                throw new TTransportException(e);
            }
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            // Returns -1 once the reply is used up.
            return reply.read(buf, off, len);
        }
    }

    /** A session with a fixed token; the refused address only serves the version check. */
    private static final class TestSession extends BaseSession {
        private final AppAccount account;

        TestSession(AppAccount account) throws Exception {
            super("http://127.0.0.1:9/");
            this.account = account;
            // This is the token the createNotebook test expects as the first argument of each
            // call.
            mAuthToken = "token";
            setAuthExpired(3600000L);
        }

        /**
         * Does nothing, so the fixed token is never replaced.
         */
        @Override public void refreshAuthentication() {}
        @Override public AppAccount getLoggedInAccount() { return account; }
    }

    /**
     * Writes a reply the generated client can parse: a REPLY message with the call's name and
     * seqid, holding a <name>_result struct with one field. Id 0 carries a return value, and id 1
     * is used in these tests for an EDAMUserException that the client throws.
     */
    private static void reply(TMessage call, TProtocol out, short id, com.evernote.thrift.TBase<?> value) throws TException {
        out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        out.writeStructBegin(new TStruct(call.name + "_result"));
        // The field name is left empty; the binary reader goes by id and type only.
        out.writeFieldBegin(new TField("", TType.STRUCT, id));
        value.write(out);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
    }

    private AppAccount account;
    /**
     * Builds the real app component on whichever application the interceptor receives.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    /** The test application has no component of its own: the app's graph is built on it. */
    @Before
    public void setUp() throws Exception {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        // The reset comes after adding the interceptor, so the graph built next goes through it.
        Global.resetComponent();
        account = Global.accountManager().createAccount(4711);
        // the account's database goes under the data path that the app sets for the active user
        Global.file().setEvernoteDataPath(true, account);
    }

    @After
    public void tearDown() {
        // Interceptors live in a singleton, so each test removes its own to keep them from piling
        // up across tests.
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    private NoteStoreSyncConnection connection(MemoryTransport transport) {
        // Wraps a Thrift client on the in-memory transport in place of a connection to a real
        // server.
        return new NoteStoreSyncConnection(new NoteStore.Client(new TBinaryProtocol(transport)));
    }

    @Test
    public void incrementalChunkIsWrittenToTheDatabaseAndTheUsnMoves() throws Exception {
        // The stored USN of 10 is below the server's update count of 12, so the engine must fetch
        // a chunk starting after 10.
        SyncServiceState.setUsn(account, 10);
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            if (call.name.equals("getSyncState")) {
                // getSyncState carries only the token string, but it must still be read to reach
                // the message end.
                ServiceClient.readStruct(in, null, ServiceClient.STRING);
                in.readMessageEnd();
                SyncState state = new SyncState();
                state.setUpdateCount(12);
                reply(call, out, (short) 0, state);
            } else {
                // The values are indexed by field id: args[1] is the token, args[2] the start USN,
                // args[3] an int and args[4] the filter.
                Object[] args = ServiceClient.readStruct(in, null, ServiceClient.STRING, ServiceClient.I32,
                        ServiceClient.I32, ServiceClient.struct(SyncChunkFilter::new));
                in.readMessageEnd();
                // incremental: starts after the stored USN and asks for expunged guids
                assertEquals(10, args[2]);
                assertTrue(((SyncChunkFilter) args[4]).isIncludeExpunged());
                SyncChunk chunk = new SyncChunk();
                // Both values are 12, so the chunk reaches the server's update count.
                chunk.setChunkHighUSN(12);
                chunk.setUpdateCount(12);
                Notebook notebook = new Notebook();
                notebook.setGuid("nb-2");
                notebook.setName("Travel");
                notebook.setUpdateSequenceNum(12);
                chunk.addToNotebooks(notebook);
                reply(call, out, (short) 0, chunk);
            }
        });

        // The call returns the USN reached, 12, which is also stored for the next sync.
        int usn = SyncService.downloadPersonalChanges(account, new TestSession(account), connection(transport), false);

        assertEquals(12, usn);
        assertEquals(12, SyncServiceState.getUsn(account));
        // The notebook row is read back through the account's query helper by its guid.
        Cursor cursor = account.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI,
                new String[]{"name", "usn"}, "guid=?", new String[]{"nb-2"}, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Travel", cursor.getString(0));
            assertEquals(12, cursor.getInt(1));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void theServersDefaultNotebookIsWhereWebClipsAreSaved() throws Exception {
        SyncChunk chunk = new SyncChunk();
        Notebook notebook = new Notebook();
        notebook.setGuid("nb-1");
        notebook.setName("Inbox");
        notebook.setUpdateSequenceNum(1);
        // This marks it as the server's default, which createDefaultNotebook must pick.
        notebook.setDefaultNotebook(true);
        chunk.addToNotebooks(notebook);

        // The chunk is applied straight to the database, with nulls and no connection.
        SyncService.applyChunk(account, null, null, chunk);

        // the web clipper's notebook when the share names none (InitiateClipperThread.Builder.start)
        QuickSendFragment.NotebookInfo info = QuickSendFragment.NotebookInfo.createDefaultNotebook(account);
        assertEquals("nb-1", info.getNotebookGuid());
        assertEquals("Inbox", info.getNotebookName());
    }

    @Test
    public void theTagsOfANoteAreFoundByNameForEachOfTheirGuids() throws Exception {
        SyncChunk chunk = new SyncChunk();
        for (String[] guidAndName : new String[][]{{"tag-1", "Work"}, {"tag-2", "Home"}}) {
            Tag tag = new Tag();
            tag.setGuid(guidAndName[0]);
            tag.setName(guidAndName[1]);
            tag.setUpdateSequenceNum(1);
            chunk.addToTags(tag);
        }
        SyncService.applyChunk(account, null, null, chunk);

        // the duplicate-tag check of a synced note (updateNoteTagGuids) names the note's new tags
        Map<String, String> names = SyncServiceUtils.getLowercaseTagNameMap(account, Arrays.asList("tag-1", "tag-2"));
        assertEquals("tag-1", names.get("work"));
        assertEquals("tag-2", names.get("home"));
    }

    @Test
    public void newWorkChatEventsOnTheServerStartTheMessageSync() throws Exception {
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            // Every call is read as getSyncState with just a token; the reply sets only the
            // message event id.
            ServiceClient.readStruct(in, null, ServiceClient.STRING);
            in.readMessageEnd();
            SyncState state = new SyncState();
            // This nonzero max message event id is the server-side work-chat activity that should
            // start the message sync.
            state.setUserMaxMessageEventId(3);
            reply(call, out, (short) 0, state);
        });

        SyncService.downloadPersonalChanges(account, new TestSession(account), connection(transport), false);

        // The message sync counts as started when a JobScheduler job for MessageSyncService is
        // pending.
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertTrue(scheduler.getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(MessageSyncService.class.getName())));
    }

    @Test
    public void newLocalNotebookIsCreatedOnTheServerAndTakesTheServerGuid() throws Exception {
        ContentValues values = new ContentValues();
        values.put("guid", "local-nb");
        values.put("name", "Recipes");
        // usn 0 and dirty true describe a notebook that exists only locally.
        values.put("usn", 0);
        values.put("dirty", true);
        values.put("offline", false);
        values.put("published", false);
        account.getWriteHelper().insert(EvernoteContract.Notebooks.CONTENT_URI, values);
        final List<Notebook> sent = new ArrayList<>();
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            // createNotebook takes the token and a Notebook struct.
            Object[] args = ServiceClient.readStruct(in, null, ServiceClient.STRING, ServiceClient.struct(Notebook::new));
            in.readMessageEnd();
            assertEquals("token", args[1]);
            sent.add((Notebook) args[2]);
            Notebook created = new Notebook();
            created.setGuid("server-nb");
            created.setName("Recipes");
            created.setUpdateSequenceNum(1);
            reply(call, out, (short) 0, created);
        });

        SyncService.uploadNotebooks(account, true, new TestSession(account), connection(transport));

        // Exactly one call goes out: only the dirty notebook is uploaded.
        assertEquals(1, transport.calls.size());
        assertEquals("createNotebook", transport.calls.get(0));
        assertEquals("Recipes", sent.get(0).getName());
        // a new notebook goes out without a guid: the server assigns it
        assertFalse(sent.get(0).isSetGuid());
        // The row is found under the server's guid, so the local guid was replaced.
        Cursor cursor = account.getQueryHelper().query(EvernoteContract.Notebooks.CONTENT_URI,
                new String[]{"dirty", "usn"}, "guid=?", new String[]{"server-nb"}, null);
        try {
            assertTrue(cursor.moveToFirst());
            // After the upload the row is no longer dirty and carries the server's USN of 1.
            assertEquals(0, cursor.getInt(0));
            assertEquals(1, cursor.getInt(1));
        } finally {
            cursor.close();
        }
        // the local USN was 0 and the upload made it 1: no download needed for it
        assertEquals(1, SyncServiceState.getUsn(account));
        // a draft still holding the local guid saves into the server's one
        assertEquals("server-nb", EvernoteService.getUpdatedGuid(account, "local-nb", 0));
    }

    @Test
    public void syncThatBringsChangesAsksForTheSearchIndexAndSetsTheReminderAlarms() throws Exception {
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            if (call.name.equals("getSyncState")) {
                ServiceClient.readStruct(in, null, ServiceClient.STRING);
                in.readMessageEnd();
                SyncState state = new SyncState();
                state.setUpdateCount(1);
                reply(call, out, (short) 0, state);
            } else {
                ServiceClient.readStruct(in, null, ServiceClient.STRING, ServiceClient.I32,
                        ServiceClient.I32, ServiceClient.struct(SyncChunkFilter::new));
                in.readMessageEnd();
                SyncChunk chunk = new SyncChunk();
                chunk.setChunkHighUSN(1);
                chunk.setUpdateCount(1);
                Notebook notebook = new Notebook();
                notebook.setGuid("nb-1");
                notebook.setName("Work");
                notebook.setUpdateSequenceNum(1);
                chunk.addToNotebooks(notebook);
                reply(call, out, (short) 0, chunk);
            }
        });
        // The observer subscribes before the sync, so every event the sync sends is recorded.
        TestObserver<SyncEvent> events = Global.syncEventSender().observeSyncEvents().test();
        // raised by the note writer for a synced note whose reminder time came or went
        SyncService.setsReminderWithDateChangedAtServer(true);

        // sync returns true here because both the state check and the chunk download succeed.
        assertTrue(SyncService.sync(RuntimeEnvironment.getApplication(), account, new TestSession(account),
                connection(transport), new SyncService.SyncOptions(SyncService.SyncType.MANUAL)));

        // findFirst().get() throws if no SyncDone was sent, which fails the test.
        SyncEvent.SyncDone done = (SyncEvent.SyncDone) events.values().stream()
                .filter(event -> event instanceof SyncEvent.SyncDone).findFirst().get();
        // SyncNotification forces the search indexing only for a sync that reports such changes
        assertTrue(done.getHasOfflineSearchableChanges());
        // Reminder alarms show up as a pending ReminderService job.
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertTrue(scheduler.getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(ReminderService.class.getName())));
    }

    @Test
    public void userExceptionFromTheServerEndsTheSyncWithASyncError() throws Exception {
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            ServiceClient.readStruct(in, null, ServiceClient.STRING);
            in.readMessageEnd();
            // Field id 1 carries the EDAMUserException, which the client throws on the very first
            // call.
            reply(call, out, (short) 1, new EDAMUserException(EDAMErrorCode.PERMISSION_DENIED));
        });
        TestObserver<SyncEvent> events = Global.syncEventSender().observeSyncEvents().test();

        boolean success = SyncService.sync(RuntimeEnvironment.getApplication(), account, new TestSession(account),
                connection(transport), new SyncService.SyncOptions(SyncService.SyncType.MANUAL));

        assertFalse(success);
        // The syncing flag must be cleared even after a failed sync.
        assertFalse(SyncService.isSyncing());
        List<SyncEvent> seen = events.values();
        assertTrue(seen.get(0) instanceof SyncEvent.SyncStarted);
        SyncEvent last = seen.get(seen.size() - 1);
        assertTrue(last instanceof SyncEvent.SyncError);
        // SyncError names the exception by its class name.
        assertEquals(EDAMUserException.class.getName(), ((SyncEvent.SyncError) last).getType());
        // no upload was tried after the failed download
        assertEquals(1, transport.calls.size());
    }

    @Test
    public void accountLimitsFetchThatFailsPartwayKeepsTheCachedLimits() throws Exception {
        // The cached limits are loaded first, so the test can check that they survive the failed
        // update.
        Preferences.CachedPreference.refreshCachedAccountLimits(RuntimeEnvironment.getApplication());
        // the server answers for the first service level, then fails
        MemoryTransport transport = new MemoryTransport((call, in, out) -> {
            // Each request's one argument is a ServiceLevel, read through findByValue; index 1 is
            // its field id.
            Object level = ServiceClient.readStruct(in, null, ServiceClient.enumOf(ServiceLevel::findByValue))[1];
            in.readMessageEnd();
            // BASIC is answered with empty limits, and every other level with an error.
            if (level == ServiceLevel.BASIC) {
                reply(call, out, (short) 0, new AccountLimits());
            } else {
                reply(call, out, (short) 1, new EDAMUserException(EDAMErrorCode.PERMISSION_DENIED));
            }
        });

        try {
            Preferences.CachedPreference.updateAccountLimits(Preferences.CachedPreference.getSharedPreferences(
                    RuntimeEnvironment.getApplication()), new UserStore.Client(new TBinaryProtocol(transport)));
            fail();
        } catch (EDAMUserException expected) {
        }

        // There are two calls: BASIC succeeded, then the next level failed and ended the update.
        assertEquals(2, transport.calls.size());
        // The PRO limits are still cached, so a partial fetch does not clear them.
        assertNotNull(Preferences.CachedPreference.getAccountLimits(RuntimeEnvironment.getApplication()).get(ServiceLevel.PRO));
    }
}

/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The message store (work chat): threads between the server's accounts, their messages with note
 * and notebook attachments, participants, read and delete marks, and each account's event log.
 */
package noteserver;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.CreateMessageThreadResult;
import com.evernote.edam.messagestore.CreateMessageThreadSpec;
import com.evernote.edam.messagestore.Message;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageSyncChunk;
import com.evernote.edam.messagestore.MessageSyncFilter;
import com.evernote.edam.messagestore.MessageThread;
import com.evernote.edam.messagestore.MessageThreadChange;
import com.evernote.edam.messagestore.MessageThreadChangeType;
import com.evernote.edam.messagestore.UpdateParticipantsResult;
import com.evernote.edam.messagestore.UpdateParticipantsSpec;
import com.evernote.edam.messagestore.UserThread;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.Identity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import static com.evernote.edam.ServiceClient.BOOL;
import static com.evernote.edam.ServiceClient.I32;
import static com.evernote.edam.ServiceClient.I64;
import static com.evernote.edam.ServiceClient.STRING;
import static com.evernote.edam.ServiceClient.list;
import static com.evernote.edam.ServiceClient.struct;
import static noteserver.UserStoreService.userException;

/**
 * The message store at /shard/s1/messagestore, with the calls the app makes on it (MessageStore.Client
 * has their parameter order). A contact names an account by user id (EVERNOTE) or email (EMAIL);
 * an account's identity has the account's user id as its id. Each change that an account should
 * see is an event of that account, numbered from 1 (Store.Account.messageEventId is the last);
 * getMessageSyncChunk gives the events after a number, and the listeners (the real-time socket)
 * hear of each account's new events.
 */
public final class MessageStoreService {
    public static final int CHUNK_EVENTS = 100;

    public interface Listener {
        /** New events of account after previousEventId. */
        void changed(Store.Account account, long previousEventId);
    }

    private static final class Chat {
        final long id;
        final boolean group;
        String name;
        final List<Integer> participants = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();

        Chat(long id, boolean group) {
            this.id = id;
            this.group = group;
        }
    }

    /** One account's side: read and delete marks by thread, blocked users, the event log. */
    private static final class Inbox {
        final Map<Long, Long> lastRead = new HashMap<>();
        final Map<Long, Long> maxDeleted = new HashMap<>();
        final Set<Integer> blocked = new HashSet<>();
        final Set<Integer> knownIdentities = new HashSet<>();
        /** Event ids in order; a value is a thread id (Long), a Message, an identity (Integer) or a MessageThreadChange. */
        final LinkedHashMap<Long, Object> events = new LinkedHashMap<>();
    }

    private final NoteServer server;
    private final Map<Long, Chat> chats = new LinkedHashMap<>();
    private final Map<Integer, Inbox> inboxes = new HashMap<>();
    public final List<Listener> listeners = new ArrayList<>();
    private long lastChatId;
    private long lastMessageId;
    private long lastChangeId;

    private MessageStoreService(NoteServer server) {
        this.server = server;
    }

    public static MessageStoreService register(NoteServer server) {
        MessageStoreService s = new MessageStoreService(server);
        Store store = server.store;
        Thrift thrift = new Thrift("MessageStore")
                .method("validateContacts", a -> {
                    store.auth((String) a[0]);
                    s.accounts(s.contacts(a[1]));
                    return null;
                }, STRING, list(struct(Contact::new)))
                .method("createMessageThread", a -> s.createThread(store.auth((String) a[0]), (CreateMessageThreadSpec) a[1]),
                        STRING, struct(CreateMessageThreadSpec::new))
                .method("sendMessageToThread", a -> s.send(store.auth((String) a[0]), (Message) a[1]), STRING, struct(Message::new))
                .method("getMessageSyncChunk", a -> s.chunk(store.auth((String) a[0]),
                        a[1] == null ? 0 : ((MessageSyncFilter) a[1]).getAfterEventId(), CHUNK_EVENTS), STRING, struct(MessageSyncFilter::new))
                .method("updateReadStatus", a -> s.mark(store.auth((String) a[0]), (Long) a[1], (Long) a[2], false), STRING, I64, I64)
                .method("updateDeleteStatus", a -> s.mark(store.auth((String) a[0]), (Long) a[1], (Long) a[2], true), STRING, I64, I64)
                .method("updateBlockStatus", a -> s.block(store.auth((String) a[0]), (Integer) a[1], Boolean.TRUE.equals(a[2])),
                        STRING, I32, BOOL)
                .method("renameMessageThread", a -> s.rename(store.auth((String) a[0]), (Long) a[1], (String) a[2]), STRING, I64, STRING)
                .method("updateParticipants", a -> s.updateParticipants(store.auth((String) a[0]), (UpdateParticipantsSpec) a[1]),
                        STRING, struct(UpdateParticipantsSpec::new));
        server.services.put("/shard/" + Store.SHARD + "/messagestore", thrift);
        return s;
    }

    @SuppressWarnings("unchecked")
    private List<Contact> contacts(Object value) {
        return value == null ? new ArrayList<>() : (List<Contact>) value;
    }

    /** The account a contact names, or null. */
    public Store.Account account(Contact contact) {
        if (contact == null || contact.getId() == null) {
            return null;
        }
        if (contact.getType() == ContactType.EVERNOTE) {
            try {
                return server.store.byId(Integer.parseInt(contact.getId().trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return contact.getType() == ContactType.EMAIL ? server.store.find(contact.getId()) : null;
    }

    /** The accounts the contacts name; a contact that names none fails the call. */
    public List<Store.Account> accounts(List<Contact> contacts) throws EDAMInvalidContactsException {
        List<Store.Account> accounts = new ArrayList<>();
        for (Contact contact : contacts) {
            Store.Account account = account(contact);
            if (account == null) {
                EDAMInvalidContactsException e = new EDAMInvalidContactsException();
                e.setParameter(contact.getId());
                throw e;
            }
            if (!accounts.contains(account)) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /** The participants of a thread that account is in (user ids), or null. */
    public synchronized List<Integer> participants(Store.Account account, long threadId) {
        Chat chat = chats.get(threadId);
        return chat == null || !chat.participants.contains(account.id) ? null : new ArrayList<>(chat.participants);
    }

    public static Identity identity(Store.Account account) {
        Contact contact = new Contact();
        contact.setId(Integer.toString(account.id));
        contact.setType(ContactType.EVERNOTE);
        contact.setName(account.name != null && !account.name.isEmpty() ? account.name : account.username);
        Identity identity = new Identity();
        identity.setId(account.id);
        identity.setContact(contact);
        identity.setUserId(account.id);
        // deactivated and sameBusiness are fixed at false for every account here, while the
        // Evernote service sets them from whether the account is deactivated and whether it is in
        // the same business as the user.
        identity.setDeactivated(false);
        identity.setSameBusiness(false);
        return identity;
    }

    // --- calls

    private CreateMessageThreadResult createThread(Store.Account sender, CreateMessageThreadSpec spec)
            throws EDAMUserException, EDAMInvalidContactsException {
        if (spec == null || spec.getMessage() == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "spec.message");
        }
        List<Store.Account> recipients = accounts(contacts(spec.getParticipants()));
        recipients.remove(sender);
        if (recipients.isEmpty()) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "destination.recipients");
        }
        Map<Store.Account, Long> changed = new LinkedHashMap<>();
        Message message;
        synchronized (this) {
            Chat chat = null;
            if (!spec.isGroupThread() && recipients.size() == 1) {
                // a private thread of the two goes on
                for (Chat c : chats.values()) {
                    if (!c.group && c.participants.size() == 2 && c.participants.contains(sender.id)
                            && c.participants.contains(recipients.get(0).id)) {
                        chat = c;
                    }
                }
            }
            if (chat == null) {
                chat = new Chat(++lastChatId, spec.isGroupThread());
                chat.participants.add(sender.id);
                for (Store.Account recipient : recipients) {
                    chat.participants.add(recipient.id);
                }
                chats.put(chat.id, chat);
            }
            message = add(sender, chat, spec.getMessage(), changed);
        }
        notify(changed);
        CreateMessageThreadResult result = new CreateMessageThreadResult();
        result.setMessageThreadId(message.getMessageThreadId());
        result.setMessageId(message.getId());
        return result;
    }

    private Message send(Store.Account sender, Message given) throws EDAMUserException, EDAMNotFoundException {
        if (given == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "message");
        }
        Map<Store.Account, Long> changed = new LinkedHashMap<>();
        Message message;
        synchronized (this) {
            Message stored = add(sender, chat(sender, given.getMessageThreadId()), given, changed);
            message = copy(stored, Message::new);
            message.setEventId(eventOf(sender, stored));
        }
        notify(changed);
        return message;
    }

    private synchronized Chat chat(Store.Account account, long threadId) throws EDAMNotFoundException {
        Chat chat = chats.get(threadId);
        if (chat == null || !chat.participants.contains(account.id)) {
            throw NoteStoreService.notFound("MessageThread.id", Long.toString(threadId));
        }
        return chat;
    }

    /** Puts the message in the thread and an event of it (with the thread, and new identities) in each participant's log. */
    private Message add(Store.Account sender, Chat chat, Message given, Map<Store.Account, Long> changed) {
        Message message = copy(given, Message::new);
        message.setId(++lastMessageId);
        message.setMessageThreadId(chat.id);
        message.setSenderId(sender.id);
        message.setSentAt(System.currentTimeMillis());
        message.setEventIdIsSet(false);
        if (message.getAttachments() != null) {
            for (MessageAttachment attachment : message.getAttachments()) {
                String shard = server.base + "/shard/" + Store.SHARD + "/";
                if (!attachment.isSetUserId()) {
                    attachment.setUserId(sender.id);
                }
                attachment.setShardId(Store.SHARD);
                attachment.setNoteStoreUrl(shard + "notestore");
                attachment.setWebApiUrlPrefix(shard);
            }
        }
        chat.messages.add(message);
        for (int id : chat.participants) {
            Store.Account account = server.store.byId(id);
            event(account, chat, changed);
            event(account, message, changed);
        }
        return message;
    }

    /** The account's events after afterEventId, at most max of them. */
    public synchronized MessageSyncChunk chunk(Store.Account account, long afterEventId, int max) {
        Inbox inbox = inbox(account);
        MessageSyncChunk chunk = new MessageSyncChunk();
        chunk.setUserMaxEventId(account.messageEventId);
        chunk.setChunkMaxEventId(afterEventId);
        Map<Long, UserThread> threads = new LinkedHashMap<>();
        int count = 0;
        for (Map.Entry<Long, Object> event : inbox.events.entrySet()) {
            long eventId = event.getKey();
            if (eventId <= afterEventId) {
                continue;
            }
            if (count++ >= max) {
                break;
            }
            chunk.setChunkMaxEventId(eventId);
            Object what = event.getValue();
            if (what instanceof Long) {
                threads.remove(what);
                threads.put((Long) what, userThread(account, chats.get(what), eventId));
            } else if (what instanceof Message) {
                Message message = copy((Message) what, Message::new);
                message.setEventId(eventId);
                chunk.addToMessages(message);
            } else if (what instanceof Integer) {
                Identity identity = identity(server.store.byId((Integer) what));
                identity.setBlocked(inbox.blocked.contains(what));
                identity.setEventId(eventId);
                chunk.addToIdentities(identity);
            } else {
                MessageThreadChange change = copy((MessageThreadChange) what, MessageThreadChange::new);
                change.setEventId(eventId);
                chunk.addToThreadChanges(change);
            }
        }
        for (UserThread thread : threads.values()) {
            chunk.addToThreads(thread);
        }
        return chunk;
    }

    private long mark(Store.Account account, long threadId, long messageId, boolean delete) throws EDAMNotFoundException {
        Map<Store.Account, Long> changed = new LinkedHashMap<>();
        long mark;
        synchronized (this) {
            Chat chat = chat(account, threadId);
            Map<Long, Long> marks = delete ? inbox(account).maxDeleted : inbox(account).lastRead;
            long max = chat.messages.isEmpty() ? 0 : chat.messages.get(chat.messages.size() - 1).getId();
            mark = Math.max(marks.getOrDefault(threadId, 0L), Math.min(messageId, max));
            marks.put(threadId, mark);
            event(account, chat, changed);
        }
        notify(changed);
        return mark;
    }

    private Object block(Store.Account account, int userId, boolean blocked) throws EDAMNotFoundException {
        Store.Account other = server.store.byId(userId);
        if (other == null) {
            throw NoteStoreService.notFound("User.id", Integer.toString(userId));
        }
        Map<Store.Account, Long> changed = new LinkedHashMap<>();
        synchronized (this) {
            if (blocked) {
                inbox(account).blocked.add(userId);
            } else {
                inbox(account).blocked.remove(userId);
            }
            event(account, (Object) userId, changed);
        }
        notify(changed);
        return null;
    }

    private Object rename(Store.Account account, long threadId, String name) throws EDAMNotFoundException, EDAMUserException {
        if (name == null || name.trim().isEmpty()) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "threadName");
        }
        Map<Store.Account, Long> changed = new LinkedHashMap<>();
        synchronized (this) {
            Chat chat = chat(account, threadId);
            chat.name = name.trim();
            MessageThreadChange change = change(account, chat, MessageThreadChangeType.MESSAGE_THREAD_RENAMED);
            change.setStringValue(chat.name);
            for (int id : chat.participants) {
                Store.Account participant = server.store.byId(id);
                event(participant, chat, changed);
                event(participant, change, changed);
            }
        }
        notify(changed);
        return null;
    }

    private UpdateParticipantsResult updateParticipants(Store.Account account, UpdateParticipantsSpec spec)
            throws EDAMUserException, EDAMInvalidContactsException, EDAMNotFoundException {
        if (spec == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "spec");
        }
        List<Store.Account> added = accounts(contacts(spec.getParticipantsToAdd()));
        UpdateParticipantsResult result = new UpdateParticipantsResult();
        result.setParticipantIdsToContact(new HashMap<>());
        Map<Store.Account, Long> changed = new LinkedHashMap<>();
        synchronized (this) {
            Chat chat = chat(account, spec.getThreadId());
            if (!chat.group) {
                throw userException(EDAMErrorCode.PERMISSION_DENIED, "MessageThread.groupThread");
            }
            List<Integer> before = new ArrayList<>(chat.participants);
            List<MessageThreadChange> changes = new ArrayList<>();
            for (Store.Account participant : added) {
                if (!chat.participants.contains(participant.id)) {
                    chat.participants.add(participant.id);
                    MessageThreadChange change = change(account, chat, MessageThreadChangeType.PARTICIPANT_ADDED);
                    change.setIdentityValue(identity(participant));
                    changes.add(change);
                }
                result.getParticipantIdsToContact().put((long) participant.id, identity(participant).getContact());
            }
            if (spec.getParticipantsToRemove() != null) {
                for (Long id : spec.getParticipantsToRemove()) {
                    chat.participants.remove(Integer.valueOf(id.intValue()));
                }
            }
            Set<Integer> told = new LinkedHashSet<>(before);
            told.addAll(chat.participants);
            for (int id : told) {
                Store.Account participant = server.store.byId(id);
                event(participant, chat, changed);
                if (chat.participants.contains(id)) {
                    for (Message message : before.contains(id) ? new ArrayList<Message>() : chat.messages) {
                        event(participant, message, changed);
                    }
                    for (MessageThreadChange change : changes) {
                        event(participant, change, changed);
                    }
                }
            }
        }
        notify(changed);
        return result;
    }

    // --- events

    private Inbox inbox(Store.Account account) {
        return inboxes.computeIfAbsent(account.id, id -> new Inbox());
    }

    private MessageThreadChange change(Store.Account by, Chat chat, MessageThreadChangeType type) {
        MessageThreadChange change = new MessageThreadChange();
        change.setId(++lastChangeId);
        change.setChangeType(type);
        change.setMessageThreadId(chat.id);
        change.setChangedByUserId(by.id);
        change.setChangedAt(System.currentTimeMillis());
        return change;
    }

    /** The next event of account; a thread's event comes with the identities of its participants new to the account. */
    private void event(Store.Account account, Object what, Map<Store.Account, Long> changed) {
        Inbox inbox = inbox(account);
        changed.putIfAbsent(account, account.messageEventId);
        if (what instanceof Chat) {
            for (int id : ((Chat) what).participants) {
                if (inbox.knownIdentities.add(id)) {
                    inbox.events.put(++account.messageEventId, id);
                }
            }
            what = ((Chat) what).id;
            inbox.events.values().remove(what);
        }
        inbox.events.put(++account.messageEventId, what);
    }

    private long eventOf(Store.Account account, Object what) {
        for (Map.Entry<Long, Object> event : inbox(account).events.entrySet()) {
            if (event.getValue() == what) {
                return event.getKey();
            }
        }
        return 0;
    }

    private UserThread userThread(Store.Account account, Chat chat, long eventId) {
        MessageThread thread = new MessageThread();
        thread.setId(chat.id);
        List<Long> ids = new ArrayList<>();
        for (int id : chat.participants) {
            ids.add((long) id);
        }
        thread.setParticipantIds(ids);
        thread.setGroupThread(chat.group);
        if (chat.name != null) {
            thread.setName(chat.name);
        }
        if (!chat.messages.isEmpty()) {
            Message last = chat.messages.get(chat.messages.size() - 1);
            thread.setThreadMaxMessageId(last.getId());
            if (last.getBody() != null) {
                thread.setSnippet(last.getBody().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }
        UserThread userThread = new UserThread();
        userThread.setMessageThread(thread);
        Inbox inbox = inbox(account);
        if (inbox.lastRead.containsKey(chat.id)) {
            userThread.setLastReadMessageId(inbox.lastRead.get(chat.id));
        }
        if (inbox.maxDeleted.containsKey(chat.id)) {
            userThread.setMaxDeletedMessageId(inbox.maxDeleted.get(chat.id));
        }
        userThread.setEventId(eventId);
        return userThread;
    }

    private void notify(Map<Store.Account, Long> changed) {
        for (Map.Entry<Store.Account, Long> e : changed.entrySet()) {
            for (Listener listener : listeners) {
                listener.changed(e.getKey(), e.getValue());
            }
        }
    }

    /** A copy through the struct's own Thrift form. */
    static <T extends TBase<?>> T copy(T value, Supplier<T> factory) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            value.write(new TBinaryProtocol(new TIOStreamTransport(null, bytes)));
            T copy = factory.get();
            copy.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes.toByteArray()), null)));
            return copy;
        } catch (TException e) {
            throw new IllegalStateException(e);
        }
    }
}

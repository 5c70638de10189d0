/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * Sharing with people: the note store's calls that share a note or notebook with other accounts of
 * the server, list the shares, stop them, and let a recipient read a note shared with it.
 */
package noteserver;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMInvalidContactsException;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.CreateOrUpdateNotebookSharesResult;
import com.evernote.edam.notestore.MemberShareRelationship;
import com.evernote.edam.notestore.NoteMemberShareRelationship;
import com.evernote.edam.notestore.NoteResultSpec;
import com.evernote.edam.notestore.NoteShareRelationships;
import com.evernote.edam.notestore.NotebookShareTemplate;
import com.evernote.edam.notestore.ShareRelationshipPrivilegeLevel;
import com.evernote.edam.notestore.ShareRelationships;
import com.evernote.edam.notestore.SharedNoteTemplate;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.SharedNote;
import com.evernote.edam.type.SharedNotePrivilegeLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evernote.edam.ServiceClient.STRING;
import static com.evernote.edam.ServiceClient.struct;
import static noteserver.UserStoreService.userException;

/**
 * Adds to the note store (/shard/s1/notestore) the sharing calls the app makes (NoteStore.Client
 * has their parameter order): createOrUpdateSharedNotes (to contacts, or to the other participants
 * of a work-chat thread), getNoteShares, stopSharingNoteWithRecipients, createOrUpdateNotebookShares,
 * getNotebookShares, and getNoteWithResultSpec, which gives the owner its note and a recipient a
 * note shared with it, with the restrictions of its privilege.
 */
public final class SharingService {
    private static final class Shares {
        final int owner;
        /** Privilege by recipient user id. */
        final Map<Integer, Integer> recipients = new LinkedHashMap<>();

        Shares(int owner) {
            this.owner = owner;
        }
    }

    private final Store store;
    private final MessageStoreService messages;
    /** By note guid, and by notebook guid. */
    private final Map<String, Shares> notes = new HashMap<>();
    /**
     * Shares are kept only in these two in-memory maps of this instance and are never passed to
     * the Store, so every share is lost when the server object goes away, unlike the real note
     * service, which keeps shares with the account data across restarts.
     */
    private final Map<String, Shares> notebooks = new HashMap<>();

    private SharingService(Store store, MessageStoreService messages) {
        this.store = store;
        this.messages = messages;
    }

    public static void register(NoteServer server, MessageStoreService messages) {
        SharingService s = new SharingService(server.store, messages);
        Store store = server.store;
        server.services.get("/shard/" + Store.SHARD + "/notestore")
                .method("createOrUpdateSharedNotes", a -> s.shareNote(store.auth((String) a[0]), (SharedNoteTemplate) a[1]),
                        STRING, struct(SharedNoteTemplate::new))
                .method("getNoteShares", a -> s.noteShares(store.auth((String) a[0]), (String) a[1]), STRING, STRING)
                .method("stopSharingNoteWithRecipients", a -> s.stopSharingNote(store.auth((String) a[0]), (String) a[1]),
                        STRING, STRING)
                .method("getNoteWithResultSpec", a -> s.getNote(store.auth((String) a[0]), (String) a[1], (NoteResultSpec) a[2]),
                        STRING, STRING, struct(NoteResultSpec::new))
                .method("createOrUpdateNotebookShares", a -> s.shareNotebook(store.auth((String) a[0]), (NotebookShareTemplate) a[1]),
                        STRING, struct(NotebookShareTemplate::new))
                .method("getNotebookShares", a -> s.notebookShares(store.auth((String) a[0]), (String) a[1]), STRING, STRING);
    }

    /** The recipients a template names: its contacts, or the thread's other participants. */
    private List<Store.Account> recipients(Store.Account owner, long threadId, List<Contact> contacts)
            throws EDAMUserException, EDAMNotFoundException, EDAMInvalidContactsException {
        List<Store.Account> recipients = new ArrayList<>();
        if (threadId > 0) {
            List<Integer> participants = messages.participants(owner, threadId);
            if (participants == null) {
                throw NoteStoreService.notFound("MessageThread.id", Long.toString(threadId));
            }
            for (int id : participants) {
                recipients.add(store.byId(id));
            }
        } else if (contacts != null) {
            recipients.addAll(messages.accounts(contacts));
        } else {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "recipientContacts");
        }
        recipients.remove(owner);
        return recipients;
    }

    private List<SharedNote> shareNote(Store.Account owner, SharedNoteTemplate template)
            throws EDAMUserException, EDAMNotFoundException, EDAMInvalidContactsException {
        if (template == null || template.getPrivilege() == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "privilege");
        }
        synchronized (owner) {
            if (template.getNoteGuid() == null || !owner.notes.containsKey(template.getNoteGuid())) {
                throw NoteStoreService.notFound("Note.guid", template.getNoteGuid());
            }
        }
        List<Store.Account> recipients = recipients(owner, template.isSetRecipientThreadId() ? template.getRecipientThreadId() : 0,
                template.getRecipientContacts());
        List<SharedNote> shared = new ArrayList<>();
        synchronized (this) {
            Shares shares = notes.computeIfAbsent(template.getNoteGuid(), g -> new Shares(owner.id));
            for (Store.Account recipient : recipients) {
                shares.recipients.put(recipient.id, template.getPrivilege().getValue());
                SharedNote note = new SharedNote();
                note.setSharerUserID(owner.id);
                note.setRecipientIdentity(MessageStoreService.identity(recipient));
                note.setPrivilege(template.getPrivilege());
                shared.add(note);
            }
        }
        return shared;
    }

    /** The shares of a note of account, or of a note shared with it. */
    private synchronized Shares sharesOf(Store.Account account, String guid) throws EDAMNotFoundException {
        Shares shares = notes.get(guid);
        if (shares != null && (shares.owner == account.id || shares.recipients.containsKey(account.id))) {
            return shares;
        }
        synchronized (account) {
            if (guid != null && account.notes.containsKey(guid)) {
                return new Shares(account.id);
            }
        }
        throw NoteStoreService.notFound("Note.guid", guid);
    }

    private NoteShareRelationships noteShares(Store.Account account, String guid)
            throws EDAMNotFoundException, EDAMUserException {
        // no guid is bad data, not a missing note (the co-space member screen asks without one)
        if (guid == null || guid.isEmpty()) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "Note.guid");
        }
        Shares shares = sharesOf(account, guid);
        NoteShareRelationships relationships = new NoteShareRelationships();
        relationships.setMemberships(new ArrayList<>());
        synchronized (this) {
            for (Map.Entry<Integer, Integer> e : shares.recipients.entrySet()) {
                NoteMemberShareRelationship member = new NoteMemberShareRelationship();
                member.setRecipientUserId(e.getKey());
                member.setDisplayName(MessageStoreService.identity(store.byId(e.getKey())).getContact().getName());
                member.setPrivilege(SharedNotePrivilegeLevel.findByValue(e.getValue()));
                relationships.getMemberships().add(member);
            }
        }
        return relationships;
    }

    private Object stopSharingNote(Store.Account owner, String guid) throws EDAMNotFoundException, EDAMUserException {
        Shares shares = sharesOf(owner, guid);
        if (shares.owner != owner.id) {
            throw userException(EDAMErrorCode.PERMISSION_DENIED, "Note.guid");
        }
        synchronized (this) {
            shares.recipients.clear();
        }
        return null;
    }

    private Note getNote(Store.Account account, String guid, NoteResultSpec spec) throws EDAMNotFoundException {
        Shares shares = sharesOf(account, guid);
        Store.Account owner = store.byId(shares.owner);
        Note note;
        synchronized (owner) {
            Note stored = owner.notes.get(guid);
            if (stored == null) {
                throw NoteStoreService.notFound("Note.guid", guid);
            }
            note = new Note(stored);
        }
        if (spec == null || !spec.isIncludeContent()) {
            note.setContent(null);
        }
        if (note.getResources() != null) {
            for (Resource resource : note.getResources()) {
                if ((spec == null || !spec.isIncludeResourcesData()) && resource.getData() != null) {
                    resource.getData().setBody(null);
                }
                if ((spec == null || !spec.isIncludeResourcesRecognition()) && resource.getRecognition() != null) {
                    resource.getRecognition().setBody(null);
                }
                if ((spec == null || !spec.isIncludeResourcesAlternateData()) && resource.getAlternateData() != null) {
                    resource.getAlternateData().setBody(null);
                }
            }
        }
        if (shares.owner != account.id) {
            int privilege;
            synchronized (this) {
                privilege = shares.recipients.get(account.id);
            }
            NoteRestrictions restrictions = new NoteRestrictions();
            restrictions.setNoUpdateTitle(privilege < SharedNotePrivilegeLevel.MODIFY_NOTE.getValue());
            restrictions.setNoUpdateContent(privilege < SharedNotePrivilegeLevel.MODIFY_NOTE.getValue());
            restrictions.setNoEmail(privilege < SharedNotePrivilegeLevel.FULL_ACCESS.getValue());
            restrictions.setNoShare(privilege < SharedNotePrivilegeLevel.FULL_ACCESS.getValue());
            restrictions.setNoSharePublicly(true);
            note.setRestrictions(restrictions);
        }
        if (spec != null && spec.isIncludeSharedNotes() && shares.owner == account.id) {
            List<SharedNote> shared = new ArrayList<>();
            synchronized (this) {
                for (Map.Entry<Integer, Integer> e : shares.recipients.entrySet()) {
                    SharedNote sharedNote = new SharedNote();
                    sharedNote.setSharerUserID(owner.id);
                    sharedNote.setRecipientIdentity(MessageStoreService.identity(store.byId(e.getKey())));
                    sharedNote.setPrivilege(SharedNotePrivilegeLevel.findByValue(e.getValue()));
                    shared.add(sharedNote);
                }
            }
            note.setSharedNotes(shared);
        }
        return note;
    }

    private CreateOrUpdateNotebookSharesResult shareNotebook(Store.Account owner, NotebookShareTemplate template)
            throws EDAMUserException, EDAMNotFoundException, EDAMInvalidContactsException {
        if (template == null || template.getPrivilege() == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "privilege");
        }
        synchronized (owner) {
            if (template.getNotebookGuid() == null || !owner.notebooks.containsKey(template.getNotebookGuid())) {
                throw NoteStoreService.notFound("Notebook.guid", template.getNotebookGuid());
            }
        }
        List<Store.Account> recipients = recipients(owner, template.isSetRecipientThreadId() ? template.getRecipientThreadId() : 0,
                template.getRecipientContacts());
        synchronized (this) {
            Shares shares = notebooks.computeIfAbsent(template.getNotebookGuid(), g -> new Shares(owner.id));
            for (Store.Account recipient : recipients) {
                shares.recipients.put(recipient.id, template.getPrivilege().getValue());
            }
        }
        return new CreateOrUpdateNotebookSharesResult();
    }

    private ShareRelationships notebookShares(Store.Account owner, String guid) throws EDAMNotFoundException {
        synchronized (owner) {
            if (guid == null || !owner.notebooks.containsKey(guid)) {
                throw NoteStoreService.notFound("Notebook.guid", guid);
            }
        }
        ShareRelationships relationships = new ShareRelationships();
        relationships.setMemberships(new ArrayList<>());
        synchronized (this) {
            Shares shares = notebooks.get(guid);
            if (shares != null) {
                for (Map.Entry<Integer, Integer> e : shares.recipients.entrySet()) {
                    MemberShareRelationship member = new MemberShareRelationship();
                    member.setRecipientUserId(e.getKey());
                    member.setDisplayName(MessageStoreService.identity(store.byId(e.getKey())).getContact().getName());
                    member.setBestPrivilege(ShareRelationshipPrivilegeLevel.findByValue(Math.min(e.getValue(), 4)));
                    relationships.getMemberships().add(member);
                }
            }
        }
        return relationships;
    }
}

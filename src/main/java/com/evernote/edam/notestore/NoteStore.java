/*
 * Every Client method makes one remote call in two steps. sendCall gets the method name and the
 * arguments in the order listed. receiveReply then gets the same name, a reader for the result
 * type, and the exception kinds the call may answer with. Result readers are built from
 * struct(X::new), which supplies an empty X to fill, from list and map wrapped around element
 * readers, and from I32, STRING and BINARY for plain values; null stands for calls without a
 * result. A method returns only after its reply has been read.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.ServiceClient;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.EnhancedNoteContent;
import com.evernote.edam.type.EnhancedNoteContentSpec;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.NotebookRecipientSettings;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.SharedNote;
import com.evernote.edam.type.SharedNotebook;
import com.evernote.edam.type.Tag;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import java.util.List;
import java.util.Map;

/**
 * Client of the note store service of one shard: notes, notebooks, tags, resources, sharing,
 * note locks, search and sync state. Each call is one request and reply over the protocol's
 * transport (an HTTP POST per call with TAndroidHttpClient); ServiceClient describes the wire
 * layout.
 */
public class NoteStore {
    /**
     * Adds nothing to NoteStoreIface; it gives Client a contract declared within NoteStore.
     */
    public interface Iface extends NoteStoreIface {
    }

    public static class Client extends ServiceClient implements Iface {
        /**
         * Uses one protocol object for both directions, for a transport where the request and the
         * reply pass through the same object.
         */
        public Client(TProtocol prot) {
            this(prot, prot);
        }

        /**
         * Hands the input and output protocols to ServiceClient; every method below goes through
         * them, by way of sendCall and receiveReply.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        /**
         * The name string is passed to both sendCall and receiveReply, and every method here keeps
         * the two identical; a new method should copy that pairing along with the argument order.
         */
        public NoteLockStatus acquireNoteLock(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("acquireNoteLock", authenticationToken, noteGuid);
            // The exception list given to receiveReply matches the method's throws clause, one
            // entry for each declared EDAM exception.
            return receiveReply("acquireNoteLock", struct(NoteLockStatus::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public NoteLockStatus getNoteLockStatus(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getNoteLockStatus", authenticationToken, noteGuid);
            // Same shape as acquireNoteLock, and the reply is also read into a fresh
            // NoteLockStatus.
            return receiveReply("getNoteLockStatus", struct(NoteLockStatus::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public NoteLockStatus releaseNoteLock(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("releaseNoteLock", authenticationToken, noteGuid);
            // Returns the NoteLockStatus from the reply, read the same way as for acquireNoteLock
            // and getNoteLockStatus.
            return receiveReply("releaseNoteLock", struct(NoteLockStatus::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Map<String, NoteLockStatus> getViewersForNotes(String authenticationToken, List<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getViewersForNotes", authenticationToken, noteGuids);
            // The guids travel as one list argument in a single call, and the reply is read as a
            // map from string keys to NoteLockStatus structs.
            return receiveReply("getViewersForNotes", map(STRING, struct(NoteLockStatus::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public AuthenticationResult authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // The token goes second here, not first as in most calls; sendCall takes the arguments
            // in the order given, so swapping them would put each value in the other's place.
            sendCall("authenticateToSharedNotebook", shareKeyOrGlobalId, authenticationToken);
            return receiveReply("authenticateToSharedNotebook", struct(AuthenticationResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public AuthenticationResult authenticateToSharedNote(String guid, String noteKey, String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // Three string arguments, with the token last; their order has to match the call's
            // parameter list.
            sendCall("authenticateToSharedNote", guid, noteKey, authenticationToken);
            return receiveReply("authenticateToSharedNote", struct(AuthenticationResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public LinkedNotebook createLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createLinkedNotebook", authenticationToken, linkedNotebook);
            // The LinkedNotebook argument is serialized as sent, and a new LinkedNotebook is built
            // from the reply rather than the argument being updated.
            return receiveReply("createLinkedNotebook", struct(LinkedNotebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public int expungeLinkedNotebook(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("expungeLinkedNotebook", authenticationToken, guid);
            // The reply is read as a single 32-bit int.
            return receiveReply("expungeLinkedNotebook", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public List<LinkedNotebook> listLinkedNotebooks(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listLinkedNotebooks", authenticationToken);
            // The reply is a list, and each element is read into a new LinkedNotebook.
            return receiveReply("listLinkedNotebooks", list(struct(LinkedNotebook::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Note createNote(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createNote", authenticationToken, note);
            // The Note passed in is left as it is; the method returns a separate Note built from
            // the reply.
            return receiveReply("createNote", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Note createNoteForCOS(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createNoteForCOS", authenticationToken, note);
            // Same arguments and result type as createNote, but it is sent under its own method
            // name.
            return receiveReply("createNoteForCOS", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Note updateNote(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateNote", authenticationToken, note);
            // Returns a new Note read from the reply; the argument object is not changed by this
            // method.
            return receiveReply("updateNote", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public UpdateNoteIfUsnMatchesResult updateNoteIfUsnMatches(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateNoteIfUsnMatches", authenticationToken, note);
            // Unlike updateNote, the reply is read into an UpdateNoteIfUsnMatchesResult rather
            // than a Note.
            return receiveReply("updateNoteIfUsnMatches", struct(UpdateNoteIfUsnMatchesResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Note copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // The source note guid comes before the target notebook guid, and the reply is read
            // into a new Note.
            sendCall("copyNote", authenticationToken, noteGuid, toNotebookGuid);
            return receiveReply("copyNote", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public int expungeNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("expungeNote", authenticationToken, guid);
            // Sends one guid and reads a 32-bit int reply.
            return receiveReply("expungeNote", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public int expungeNotes(String authenticationToken, List<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("expungeNotes", authenticationToken, noteGuids);
            // Sends all the guids as one list argument in a single call and reads one int back.
            return receiveReply("expungeNotes", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public int expungeInactiveNotes(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("expungeInactiveNotes", authenticationToken);
            // Takes only the token, and the reply is a single int.
            return receiveReply("expungeInactiveNotes", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // All four booleans are always sent, positionally, false included;
            // getNoteWithResultSpec instead sends a NoteResultSpec, whose write leaves out any
            // flag that was never set.
            sendCall("getNote", authenticationToken, guid, withContent, withResourcesData, withResourcesRecognition, withResourcesAlternateData);
            return receiveReply("getNote", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Note getNoteWithResultSpec(String authenticationToken, String guid, NoteResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            // resultSpec goes out through NoteResultSpec.write, so only the flags whose presence
            // bits are up reach the server.
            sendCall("getNoteWithResultSpec", authenticationToken, guid, resultSpec);
            return receiveReply("getNoteWithResultSpec", struct(Note::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Map<String, String> getNoteSnippets(String authenticationToken, List<String> noteGuids, int maxSnippetLength) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getNoteSnippets", authenticationToken, noteGuids, maxSnippetLength);
            // The guid list and the length limit are sent as given, and the reply is read as a map
            // of strings to strings.
            return receiveReply("getNoteSnippets", map(STRING, STRING), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public EnhancedNoteContent getEnhancedNoteContent(String authenticationToken, EnhancedNoteContentSpec spec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getEnhancedNoteContent", authenticationToken, spec);
            // The reply is read into a new EnhancedNoteContent built from the spec request.
            return receiveReply("getEnhancedNoteContent", struct(EnhancedNoteContent::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void emailNote(String authenticationToken, NoteEmailParameters parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("emailNote", authenticationToken, parameters);
            // The null reader means no result value is read, and the return value is dropped; the
            // exception kinds are still passed, so error replies can surface as the declared
            // exceptions.
            receiveReply("emailNote", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public String shareNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("shareNote", authenticationToken, guid);
            // The reply is read as one string.
            return receiveReply("shareNote", STRING, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void stopSharingNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("stopSharingNote", authenticationToken, guid);
            // No result is read, but the same three exception kinds can come back.
            receiveReply("stopSharingNote", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public List<SharedNote> createOrUpdateSharedNotes(String authenticationToken, SharedNoteTemplate shareTemplate) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createOrUpdateSharedNotes", authenticationToken, shareTemplate);
            // The reply is a list, and each element is read into a new SharedNote.
            return receiveReply("createOrUpdateSharedNotes", list(struct(SharedNote::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public NoteShareRelationships getNoteShares(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getNoteShares", authenticationToken, noteGuid);
            // The reply is read through NoteShareRelationships.read, so lists missing from it stay
            // null on the result.
            return receiveReply("getNoteShares", struct(NoteShareRelationships::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public ManageNoteSharesResult manageNoteShares(String authenticationToken, ManageNoteSharesParameters parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("manageNoteShares", authenticationToken, parameters);
            // Sends the parameters struct and reads a ManageNoteSharesResult.
            return receiveReply("manageNoteShares", struct(ManageNoteSharesResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void stopSharingNoteWithRecipients(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("stopSharingNoteWithRecipients", authenticationToken, guid);
            // A void call: it passes null as its reader and has no return value.
            receiveReply("stopSharingNoteWithRecipients", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public List<Contact> findContacts(String authenticationToken, ContactsQuery query) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findContacts", authenticationToken, query);
            // The query struct is sent as is, and the reply is a list read into new Contact
            // objects.
            return receiveReply("findContacts", list(struct(Contact::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public NoteCollectionCounts findNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findNoteCounts", authenticationToken, filter, withTrash);
            // withTrash goes after the filter as a plain boolean, and the reply is read into a new
            // NoteCollectionCounts.
            return receiveReply("findNoteCounts", struct(NoteCollectionCounts::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public NoteList findNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findNotes", authenticationToken, filter, offset, maxNotes);
            // offset and maxNotes are sent as given, with no checks on the client side.
            return receiveReply("findNotes", struct(NoteList::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public NotesMetadataList findNotesMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findNotesMetadata", authenticationToken, filter, offset, maxNotes, resultSpec);
            // resultSpec is the last of the five arguments, and the reply is read into a
            // NotesMetadataList.
            return receiveReply("findNotesMetadata", struct(NotesMetadataList::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public RelatedResult findRelated(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findRelated", authenticationToken, query, resultSpec);
            // Query and result spec are sent in that order, and the reply is read into a new
            // RelatedResult.
            return receiveReply("findRelated", struct(RelatedResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public SearchSuggestionResult findSearchSuggestions(String authenticationToken, SearchSuggestionQuery query, SearchSuggestionResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findSearchSuggestions", authenticationToken, query, resultSpec);
            // Same query-then-spec order as findRelated, and the reply is read into a
            // SearchSuggestionResult.
            return receiveReply("findSearchSuggestions", struct(SearchSuggestionResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public List<com.evernote.edam.notestore.TimeZone> findTimeZones(String authenticationToken, TimeZoneSpec timeZoneSpec, int maxTimeZones) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("findTimeZones", authenticationToken, timeZoneSpec, maxTimeZones);
            // The qualified name pins this package's TimeZone type rather than java.util.TimeZone,
            // both in the return type and in the element reader.
            return receiveReply("findTimeZones", list(struct(com.evernote.edam.notestore.TimeZone::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void sendLogRequest(String authenticationToken, LogRequest logRequest) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("sendLogRequest", authenticationToken, logRequest);
            // A void call: the null reader reads no result, while the declared exceptions stay in
            // force.
            receiveReply("sendLogRequest", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void updateUserSetting(String authenticationToken, UserSetting setting, String value) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateUserSetting", authenticationToken, setting, value);
            // The setting and the value string are sent in that order, and no result is read.
            receiveReply("updateUserSetting", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Notebook createNotebook(String authenticationToken, Notebook notebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createNotebook", authenticationToken, notebook);
            // Returns a new Notebook built from the reply, separate from the argument.
            return receiveReply("createNotebook", struct(Notebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Notebook getNotebook(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getNotebook", authenticationToken, guid);
            // One guid in and one Notebook out, read into a new instance.
            return receiveReply("getNotebook", struct(Notebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Notebook getDefaultNotebook(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getDefaultNotebook", authenticationToken);
            // Takes only the token, and the reply is read into a new Notebook.
            return receiveReply("getDefaultNotebook", struct(Notebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Notebook getUserNotebook(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getUserNotebook", authenticationToken);
            // Same shape as getDefaultNotebook, sent under its own method name.
            return receiveReply("getUserNotebook", struct(Notebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Notebook getPublicNotebook(int userId, String publicUri) throws EDAMSystemException, EDAMNotFoundException, TException {
            // The only call here without a token, and the only one with an int as its first
            // argument; its exception list leaves out USER_EXCEPTION, just as its throws clause
            // leaves out EDAMUserException.
            sendCall("getPublicNotebook", userId, publicUri);
            return receiveReply("getPublicNotebook", struct(Notebook::new), SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public List<Notebook> listNotebooks(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("listNotebooks", authenticationToken);
            // The reply is a list, and each element is read into a new Notebook.
            return receiveReply("listNotebooks", list(struct(Notebook::new)), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public int updateNotebook(String authenticationToken, Notebook notebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateNotebook", authenticationToken, notebook);
            // The Notebook is sent, and the reply is read as a single int.
            return receiveReply("updateNotebook", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public void unpublishNotebook(String authenticationToken, String notebookGuid, boolean convertGroupSharesToIndividual) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("unpublishNotebook", authenticationToken, notebookGuid, convertGroupSharesToIndividual);
            // The boolean goes after the notebook guid, and no result is read.
            receiveReply("unpublishNotebook", null, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Notebook setNotebookRecipientSettings(String authenticationToken, String notebookGuid, NotebookRecipientSettings recipientSettings) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("setNotebookRecipientSettings", authenticationToken, notebookGuid, recipientSettings);
            // The settings struct is sent, and the reply is read into a whole Notebook.
            return receiveReply("setNotebookRecipientSettings", struct(Notebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public CreateOrUpdateNotebookSharesResult createOrUpdateNotebookShares(String authenticationToken, NotebookShareTemplate shareTemplate) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createOrUpdateNotebookShares", authenticationToken, shareTemplate);
            // The share template is sent, and the reply is read into a
            // CreateOrUpdateNotebookSharesResult.
            return receiveReply("createOrUpdateNotebookShares", struct(CreateOrUpdateNotebookSharesResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public ShareRelationships getNotebookShares(String authenticationToken, String notebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getNotebookShares", authenticationToken, notebookGuid);
            // The reply is read into ShareRelationships, a different type from the
            // NoteShareRelationships that getNoteShares returns.
            return receiveReply("getNotebookShares", struct(ShareRelationships::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public ManageNotebookSharesResult manageNotebookShares(String authenticationToken, ManageNotebookSharesParameters parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("manageNotebookShares", authenticationToken, parameters);
            // The parameters struct is sent, and the reply is read into a
            // ManageNotebookSharesResult.
            return receiveReply("manageNotebookShares", struct(ManageNotebookSharesResult::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public SharedNotebook getSharedNotebookByAuth(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getSharedNotebookByAuth", authenticationToken);
            // Takes only the token, and the reply is read into a new SharedNotebook.
            return receiveReply("getSharedNotebookByAuth", struct(SharedNotebook::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Tag createTag(String authenticationToken, Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("createTag", authenticationToken, tag);
            // Returns a new Tag built from the reply.
            return receiveReply("createTag", struct(Tag::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Tag getTag(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getTag", authenticationToken, guid);
            // One guid in and one Tag out.
            return receiveReply("getTag", struct(Tag::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public int updateTag(String authenticationToken, Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateTag", authenticationToken, tag);
            // The Tag is sent, and the reply is read as a single int.
            return receiveReply("updateTag", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public int updatePreferences(String authenticationToken, Map<String, List<String>> preferencesToUpdate) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("updatePreferences", authenticationToken, preferencesToUpdate);
            // The map argument is sent whole, with string keys and string-list values; the call
            // declares no not-found case, so only the user and system exception kinds are passed
            // on.
            return receiveReply("updatePreferences", I32, USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public int expungeTag(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("expungeTag", authenticationToken, guid);
            // Sends one guid and reads a single int.
            return receiveReply("expungeTag", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public Resource getResourceByHash(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData, boolean withRecognition, boolean withAlternateData) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getResourceByHash", authenticationToken, noteGuid, contentHash, withData, withRecognition, withAlternateData);
            // contentHash is sent as raw bytes, followed by three booleans whose positions must
            // match the call's parameter order.
            return receiveReply("getResourceByHash", struct(Resource::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public String getResourceApplicationDataEntry(String authenticationToken, String guid, String key) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getResourceApplicationDataEntry", authenticationToken, guid, key);
            // The guid and the key are sent in that order, and the reply is read as one string.
            return receiveReply("getResourceApplicationDataEntry", STRING, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public byte[] getResourceRecognition(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getResourceRecognition", authenticationToken, guid);
            // The BINARY reader returns the reply as a byte array.
            return receiveReply("getResourceRecognition", BINARY, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public String getResourceSearchText(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getResourceSearchText", authenticationToken, guid);
            // The reply is read as one string.
            return receiveReply("getResourceSearchText", STRING, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public SyncState getSyncState(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getSyncState", authenticationToken);
            // Takes only the token and declares no not-found case, so receiveReply gets just the
            // user and system exception kinds.
            return receiveReply("getSyncState", struct(SyncState::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public SyncState getSyncStateWithMetrics(String authenticationToken, ClientUsageMetrics clientMetrics) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getSyncStateWithMetrics", authenticationToken, clientMetrics);
            // Like getSyncState but also sends a ClientUsageMetrics struct; the exception list is
            // the same two kinds.
            return receiveReply("getSyncStateWithMetrics", struct(SyncState::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public int updateLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("updateLinkedNotebook", authenticationToken, linkedNotebook);
            // The LinkedNotebook is sent, and the reply is read as a single int.
            return receiveReply("updateLinkedNotebook", I32, USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public SyncChunk getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) throws EDAMUserException, EDAMSystemException, TException {
            sendCall("getFilteredSyncChunk", authenticationToken, afterUSN, maxEntries, filter);
            // afterUSN, maxEntries and the filter are sent in that order, and no not-found case is
            // declared, unlike the linked-notebook chunk call below.
            return receiveReply("getFilteredSyncChunk", struct(SyncChunk::new), USER_EXCEPTION, SYSTEM_EXCEPTION);
        }

        public SyncState getLinkedNotebookSyncState(String authenticationToken, LinkedNotebook linkedNotebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getLinkedNotebookSyncState", authenticationToken, linkedNotebook);
            // Takes a LinkedNotebook where getSyncState takes only the token, and adds
            // NOT_FOUND_EXCEPTION to the exception kinds passed.
            return receiveReply("getLinkedNotebookSyncState", struct(SyncState::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }

        public SyncChunk getLinkedNotebookSyncChunk(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
            sendCall("getLinkedNotebookSyncChunk", authenticationToken, linkedNotebook, afterUSN, maxEntries, fullSyncOnly);
            // Five arguments with the LinkedNotebook second and fullSyncOnly last; the reply is
            // read into a new SyncChunk.
            return receiveReply("getLinkedNotebookSyncChunk", struct(SyncChunk::new), USER_EXCEPTION, SYSTEM_EXCEPTION, NOT_FOUND_EXCEPTION);
        }
    }
}

/*
 * Declares the full set of note store remote calls as one Java interface, so code can depend on
 * the calls rather than on a concrete client. Each method maps one request to one typed result or
 * a thrown exception, and there is no shared state between calls. The calls fall into groups: note
 * locks, shared and linked notebooks, note create/read/update/expunge, sharing, search, notebooks,
 * tags, resources and sync state. Every call declares TException, the Thrift base exception, so a
 * failure in transport or protocol surfaces as a checked exception alongside the EDAM errors.
 */
package com.evernote.edam.notestore;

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

import java.util.List;
import java.util.Map;


/**
 * The note store calls the app makes; NoteStore.Client implements them. Every call but
 * getPublicNotebook takes the caller's authentication token.
 */
public interface NoteStoreIface {

    /**
     * Acquiring, querying and releasing a note lock all return the same NoteLockStatus type, so a
     * caller can read the lock state after any of the three.
     */
    public NoteLockStatus acquireNoteLock(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public NoteLockStatus getNoteLockStatus(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public NoteLockStatus releaseNoteLock(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Takes a list of GUIDs and returns a map of statuses, so the lock state of many notes is
     * fetched in one round trip rather than one getNoteLockStatus call per note.
     */
    public Map<String, NoteLockStatus> getViewersForNotes(String authenticationToken, List<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * The authentication token comes second here, after the share key or global id, which is the
     * reverse of the order most other methods use.
     */
    public AuthenticationResult authenticateToSharedNotebook(String shareKeyOrGlobalId, String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Like authenticateToSharedNotebook, the token comes last, after the note GUID and note key.
     */
    public AuthenticationResult authenticateToSharedNote(String guid, String noteKey, String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public LinkedNotebook createLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public int expungeLinkedNotebook(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public List<LinkedNotebook> listLinkedNotebooks(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Note createNote(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Note createNoteForCOS(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Note updateNote(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Returns a dedicated result object instead of the Note that updateNote returns, so the caller
     * can tell whether the conditional update was applied.
     */
    public UpdateNoteIfUsnMatchesResult updateNoteIfUsnMatches(String authenticationToken, Note note) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Takes a note GUID and a destination notebook GUID and returns a Note.
     */
    public Note copyNote(String authenticationToken, String noteGuid, String toNotebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public int expungeNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * The batch form of expungeNote: it takes a list of GUIDs and returns a single int for the
     * whole batch.
     */
    public int expungeNotes(String authenticationToken, List<String> noteGuids) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public int expungeInactiveNotes(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * The four booleans, in order, select content, resource data, resource recognition and
     * resource alternate data; the argument order must be kept, because all four share the same
     * type and a swap still compiles.
     */
    public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Carries the fetch options in a NoteResultSpec object instead of positional booleans, so
     * options can be added without changing the signature.
     */
    public Note getNoteWithResultSpec(String authenticationToken, String guid, NoteResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * maxSnippetLength caps each snippet, and the result is a map from String keys to snippet
     * strings for the requested GUIDs.
     */
    public Map<String, String> getNoteSnippets(String authenticationToken, List<String> noteGuids, int maxSnippetLength) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public EnhancedNoteContent getEnhancedNoteContent(String authenticationToken, EnhancedNoteContentSpec spec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public void emailNote(String authenticationToken, NoteEmailParameters parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public String shareNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public void stopSharingNote(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public List<SharedNote> createOrUpdateSharedNotes(String authenticationToken, SharedNoteTemplate shareTemplate) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public NoteShareRelationships getNoteShares(String authenticationToken, String noteGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public ManageNoteSharesResult manageNoteShares(String authenticationToken, ManageNoteSharesParameters parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public void stopSharingNoteWithRecipients(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public List<Contact> findContacts(String authenticationToken, ContactsQuery query) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public NoteCollectionCounts findNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * offset and maxNotes page through the notes that match the filter; for example, offset 50
     * with maxNotes 50 asks for the second page of fifty.
     */
    public NoteList findNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Uses the same filter and paging as findNotes, and a NotesMetadataResultSpec chooses which
     * metadata fields come back.
     */
    public NotesMetadataList findNotesMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public RelatedResult findRelated(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public SearchSuggestionResult findSearchSuggestions(String authenticationToken, SearchSuggestionQuery query, SearchSuggestionResultSpec resultSpec) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Names the package's own TimeZone type in full so it isn't confused with java.util.TimeZone;
     * maxTimeZones bounds the size of the list.
     */
    public List<com.evernote.edam.notestore.TimeZone> findTimeZones(String authenticationToken, TimeZoneSpec timeZoneSpec, int maxTimeZones) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public void sendLogRequest(String authenticationToken, LogRequest logRequest) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public void updateUserSetting(String authenticationToken, UserSetting setting, String value) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Notebook createNotebook(String authenticationToken, Notebook notebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Notebook getNotebook(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Notebook getDefaultNotebook(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Notebook getUserNotebook(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Identified by a user id and a public URI rather than a token, and it declares no
     * EDAMUserException.
     */
    public Notebook getPublicNotebook(int userId, String publicUri) throws EDAMSystemException, EDAMNotFoundException, TException;

    public List<Notebook> listNotebooks(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Returns an int rather than the updated Notebook; the same pattern appears in updateTag.
     */
    public int updateNotebook(String authenticationToken, Notebook notebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public void unpublishNotebook(String authenticationToken, String notebookGuid, boolean convertGroupSharesToIndividual) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Notebook setNotebookRecipientSettings(String authenticationToken, String notebookGuid, NotebookRecipientSettings recipientSettings) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Takes a NotebookShareTemplate, which names the notebook, the recipients and the privilege
     * level.
     */
    public CreateOrUpdateNotebookSharesResult createOrUpdateNotebookShares(String authenticationToken, NotebookShareTemplate shareTemplate) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public ShareRelationships getNotebookShares(String authenticationToken, String notebookGuid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public ManageNotebookSharesResult manageNotebookShares(String authenticationToken, ManageNotebookSharesParameters parameters) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public SharedNotebook getSharedNotebookByAuth(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Tag createTag(String authenticationToken, Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public Tag getTag(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public int updateTag(String authenticationToken, Tag tag) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public int expungeTag(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Looks up a resource by the binary hash of its content within one note; the three booleans
     * select data, recognition and alternate data, in the same order as in getNote.
     */
    public Resource getResourceByHash(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData, boolean withRecognition, boolean withAlternateData) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public String getResourceApplicationDataEntry(String authenticationToken, String guid, String key) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public byte[] getResourceRecognition(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    public String getResourceSearchText(String authenticationToken, String guid) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    /**
     * Declares no EDAMNotFoundException, because it names no object to look up.
     */
    public SyncState getSyncState(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException;

    /**
     * Same as getSyncState, but it also sends a ClientUsageMetrics object with the request.
     */
    public SyncState getSyncStateWithMetrics(String authenticationToken, ClientUsageMetrics clientMetrics) throws EDAMUserException, EDAMSystemException, TException;
}

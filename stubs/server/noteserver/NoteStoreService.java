/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The note store of the shard: notebooks, tags, notes with resources, sync state and chunks.
 */
package noteserver;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteCollectionCounts;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.notestore.SyncChunk;
import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.edam.notestore.SyncState;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;

import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evernote.edam.ServiceClient.BINARY;
import static com.evernote.edam.ServiceClient.BOOL;
import static com.evernote.edam.ServiceClient.I32;
import static com.evernote.edam.ServiceClient.STRING;
import static com.evernote.edam.ServiceClient.list;
import static com.evernote.edam.ServiceClient.struct;
import static noteserver.UserStoreService.userException;

/**
 * The note store at /shard/s1/notestore, with the calls the app makes in its sync and when notes,
 * notebooks and tags change (NoteStore.Client has their parameter order). Notes are kept with
 * their content and resource data; what goes out without getNote's flags is the note's metadata:
 * no content, resources without data bodies. Each change takes the account's next USN; a note and
 * the resources that changed with it share one.
 */
public final class NoteStoreService {
    private static final int CHANGED = -1;

    private final Store store;

    private NoteStoreService(Store store) {
        this.store = store;
    }

    public static void register(NoteServer server) {
        NoteStoreService s = new NoteStoreService(server.store);
        // The metrics argument of getSyncStateWithMetrics is read and then dropped, so this stub
        // answers it exactly as getSyncState, whereas the real NoteStore also records the client's
        // usage metrics; likewise the fifth argument of findNotesMetadata, the result spec, is
        // read but never reaches the method.
        Thrift thrift = new Thrift("NoteStore")
                .method("getSyncState", a -> s.syncState(s.auth(a)), STRING)
                .method("getSyncStateWithMetrics", a -> s.syncState(s.auth(a)), STRING, struct(com.evernote.edam.notestore.ClientUsageMetrics::new))
                .method("getFilteredSyncChunk", a -> s.chunk(s.auth(a), (Integer) a[1], (Integer) a[2], (SyncChunkFilter) a[3]),
                        STRING, I32, I32, struct(SyncChunkFilter::new))
                .method("listLinkedNotebooks", a -> {
                    // Always an empty list in this stub, unlike the real NoteStore, which lists
                    // the notebooks shared into the account, so a client's sync never sees a
                    // linked notebook here.
                    s.auth(a);
                    return new ArrayList<>();
                }, STRING)
                .method("listNotebooks", a -> s.listNotebooks(s.auth(a)), STRING)
                .method("getNotebook", a -> s.getNotebook(s.auth(a), (String) a[1]), STRING, STRING)
                .method("getDefaultNotebook", a -> s.getDefaultNotebook(s.auth(a)), STRING)
                .method("createNotebook", a -> s.createNotebook(s.auth(a), (Notebook) a[1]), STRING, struct(Notebook::new))
                .method("updateNotebook", a -> s.updateNotebook(s.auth(a), (Notebook) a[1]), STRING, struct(Notebook::new))
                .method("getTag", a -> s.getTag(s.auth(a), (String) a[1]), STRING, STRING)
                .method("createTag", a -> s.createTag(s.auth(a), (Tag) a[1]), STRING, struct(Tag::new))
                .method("updateTag", a -> s.updateTag(s.auth(a), (Tag) a[1]), STRING, struct(Tag::new))
                .method("expungeTag", a -> s.expungeTag(s.auth(a), (String) a[1]), STRING, STRING)
                .method("createNote", a -> s.createNote(s.auth(a), (Note) a[1]), STRING, struct(Note::new))
                .method("updateNote", a -> s.updateNote(s.auth(a), (Note) a[1]), STRING, struct(Note::new))
                .method("getNote", a -> s.getNote(s.auth(a), (String) a[1], flag(a[2]), flag(a[3]), flag(a[4]), flag(a[5])),
                        STRING, STRING, BOOL, BOOL, BOOL, BOOL)
                .method("getNoteSnippets", a -> s.getNoteSnippets(s.auth(a), s.strings(a[1]), (Integer) a[2]),
                        STRING, list(STRING), I32)
                .method("copyNote", a -> s.copyNote(s.auth(a), (String) a[1], (String) a[2]), STRING, STRING, STRING)
                .method("expungeNote", a -> s.expungeNotes(s.auth(a), Arrays.asList((String) a[1])), STRING, STRING)
                .method("expungeNotes", a -> s.expungeNotes(s.auth(a), s.strings(a[1])), STRING, list(STRING))
                .method("expungeInactiveNotes", a -> s.expungeInactiveNotes(s.auth(a)), STRING)
                .method("getResourceByHash", a -> s.getResourceByHash(s.auth(a), (String) a[1], (byte[]) a[2], flag(a[3]), flag(a[4]), flag(a[5])),
                        STRING, STRING, BINARY, BOOL, BOOL, BOOL)
                .method("findNoteCounts", a -> s.findNoteCounts(s.auth(a), (NoteFilter) a[1], flag(a[2])),
                        STRING, struct(NoteFilter::new), BOOL)
                .method("findNotesMetadata", a -> s.findNotesMetadata(s.auth(a), (NoteFilter) a[1], (Integer) a[2], (Integer) a[3]),
                        STRING, struct(NoteFilter::new), I32, I32, struct(NotesMetadataResultSpec::new));
        server.services.put("/shard/" + Store.SHARD + "/notestore", thrift);
    }

    private Store.Account auth(Object[] args) throws EDAMUserException {
        return store.auth((String) args[0]);
    }

    private static boolean flag(Object value) {
        return Boolean.TRUE.equals(value);
    }

    @SuppressWarnings("unchecked")
    private List<String> strings(Object value) {
        return value == null ? new ArrayList<>() : (List<String>) value;
    }

    static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    // --- sync

    private SyncState syncState(Store.Account account) {
        synchronized (account) {
            SyncState state = new SyncState();
            state.setCurrentTime(System.currentTimeMillis());
            state.setFullSyncBefore(account.created);
            state.setUpdateCount(account.updateCount);
            state.setUserMaxMessageEventId(account.messageEventId);
            // This sums the content and resource sizes of the notes stored now, so expunging a
            // note lowers it; in the real NoteStore, uploaded counts the bytes uploaded in the
            // current monthly quota period.
            long uploaded = 0;
            for (Note note : account.notes.values()) {
                uploaded += note.getContentLength();
                if (note.getResources() != null) {
                    for (Resource resource : note.getResources()) {
                        uploaded += resource.getData().getSize();
                    }
                }
            }
            state.setUploaded(uploaded);
            return state;
        }
    }

    /**
     * The account's changes after afterUSN, in USN order: at most maxEntries objects, unless more
     * share the last USN taken. Notes go out as metadata; resources changed apart from their note
     * go out on their own when the filter asks for them.
     */
    private SyncChunk chunk(Store.Account account, int afterUSN, int maxEntries, SyncChunkFilter filter) throws EDAMUserException {
        if (filter == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "filter");
        }
        if (maxEntries < 1) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "maxEntries");
        }
        synchronized (account) {
            // Saved searches and linked notebooks never go into a chunk here, even when the
            // filter's includeSearches or includeLinkedNotebooks asks for them, unlike the real
            // NoteStore.
            TreeMap<Integer, List<Object>> changes = new TreeMap<>();
            if (filter.isIncludeNotebooks()) {
                for (Notebook notebook : account.notebooks.values()) {
                    add(changes, afterUSN, notebook.getUpdateSequenceNum(), notebook);
                }
            }
            if (filter.isIncludeTags()) {
                for (Tag tag : account.tags.values()) {
                    add(changes, afterUSN, tag.getUpdateSequenceNum(), tag);
                }
            }
            for (Note note : account.notes.values()) {
                if (filter.isSetNotebookGuids() && !filter.getNotebookGuids().contains(note.getNotebookGuid())) {
                    continue;
                }
                if (filter.isIncludeNotes()) {
                    add(changes, afterUSN, note.getUpdateSequenceNum(), note);
                }
                if (filter.isIncludeResources() && note.getResources() != null) {
                    for (Resource resource : note.getResources()) {
                        // one that changed with its note comes inside the note
                        if (!filter.isIncludeNotes() || resource.getUpdateSequenceNum() != note.getUpdateSequenceNum()) {
                            add(changes, afterUSN, resource.getUpdateSequenceNum(), resource);
                        }
                    }
                }
            }
            if (filter.isIncludeExpunged()) {
                for (Store.Expunged expunged : account.expunged) {
                    if (expunged.kind.equals("note") || (expunged.kind.equals("notebook") && filter.isIncludeNotebooks())
                            || (expunged.kind.equals("tag") && filter.isIncludeTags())) {
                        add(changes, afterUSN, expunged.usn, expunged);
                    }
                }
            }
            SyncChunk chunk = new SyncChunk();
            chunk.setCurrentTime(System.currentTimeMillis());
            chunk.setUpdateCount(account.updateCount);
            int count = 0;
            for (Map.Entry<Integer, List<Object>> entry : changes.entrySet()) {
                if (count >= maxEntries) {
                    break;
                }
                chunk.setChunkHighUSN(entry.getKey());
                for (Object change : entry.getValue()) {
                    count++;
                    if (change instanceof Notebook) {
                        if (chunk.getNotebooks() == null) {
                            chunk.setNotebooks(new ArrayList<>());
                        }
                        chunk.getNotebooks().add(new Notebook((Notebook) change));
                    } else if (change instanceof Tag) {
                        if (chunk.getTags() == null) {
                            chunk.setTags(new ArrayList<>());
                        }
                        chunk.getTags().add(new Tag((Tag) change));
                    } else if (change instanceof Note) {
                        Note note = metadata((Note) change);
                        if (!filter.isIncludeNoteResources()) {
                            note.setResources(null);
                        }
                        if (!filter.isIncludeNoteAttributes()) {
                            note.setAttributes(null);
                        }
                        if (chunk.getNotes() == null) {
                            chunk.setNotes(new ArrayList<>());
                        }
                        chunk.getNotes().add(note);
                    } else if (change instanceof Resource) {
                        if (chunk.getResources() == null) {
                            chunk.setResources(new ArrayList<>());
                        }
                        chunk.getResources().add(metadata((Resource) change));
                    } else {
                        Store.Expunged expunged = (Store.Expunged) change;
                        if (expunged.kind.equals("note")) {
                            if (chunk.getExpungedNotes() == null) {
                                chunk.setExpungedNotes(new ArrayList<>());
                            }
                            chunk.getExpungedNotes().add(expunged.guid);
                        } else if (expunged.kind.equals("notebook")) {
                            if (chunk.getExpungedNotebooks() == null) {
                                chunk.setExpungedNotebooks(new ArrayList<>());
                            }
                            chunk.getExpungedNotebooks().add(expunged.guid);
                        } else {
                            if (chunk.getExpungedTags() == null) {
                                chunk.setExpungedTags(new ArrayList<>());
                            }
                            chunk.getExpungedTags().add(expunged.guid);
                        }
                    }
                }
            }
            return chunk;
        }
    }

    private static void add(TreeMap<Integer, List<Object>> changes, int afterUSN, int usn, Object change) {
        if (usn > afterUSN) {
            changes.computeIfAbsent(usn, k -> new ArrayList<>()).add(change);
        }
    }

    // --- notebooks

    private List<Notebook> listNotebooks(Store.Account account) {
        synchronized (account) {
            List<Notebook> notebooks = new ArrayList<>();
            for (Notebook notebook : account.notebooks.values()) {
                notebooks.add(new Notebook(notebook));
            }
            return notebooks;
        }
    }

    private Notebook notebook(Store.Account account, String guid) throws EDAMNotFoundException {
        Notebook notebook = guid == null ? null : account.notebooks.get(guid);
        if (notebook == null) {
            throw notFound("Notebook.guid", guid);
        }
        return notebook;
    }

    private Notebook getNotebook(Store.Account account, String guid) throws EDAMNotFoundException {
        synchronized (account) {
            return new Notebook(notebook(account, guid));
        }
    }

    private Notebook getDefaultNotebook(Store.Account account) throws EDAMNotFoundException {
        synchronized (account) {
            return new Notebook(notebook(account, account.defaultNotebook));
        }
    }

    private void checkNotebookName(Store.Account account, Notebook notebook) throws EDAMUserException {
        String name = notebook.getName();
        if (name == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Notebook.name");
        }
        if (name.trim().isEmpty() || name.length() > 100 || !name.equals(name.trim())) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "Notebook.name");
        }
        for (Notebook other : account.notebooks.values()) {
            if (other.getName().equalsIgnoreCase(name) && !other.getGuid().equals(notebook.getGuid())) {
                throw userException(EDAMErrorCode.DATA_CONFLICT, "Notebook.name");
            }
        }
    }

    private void makeDefault(Store.Account account, Notebook notebook) {
        Notebook old = account.notebooks.get(account.defaultNotebook);
        if (old != null && old != notebook) {
            old.setDefaultNotebook(false);
            old.setUpdateSequenceNum(account.nextUsn());
        }
        notebook.setDefaultNotebook(true);
        account.defaultNotebook = notebook.getGuid();
    }

    private Notebook createNotebook(Store.Account account, Notebook given) throws EDAMUserException {
        if (given == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Notebook");
        }
        synchronized (account) {
            Notebook notebook = new Notebook(given);
            notebook.setGuid(Store.guid());
            checkNotebookName(account, notebook);
            long now = System.currentTimeMillis();
            notebook.setServiceCreated(now);
            notebook.setServiceUpdated(now);
            if (notebook.isDefaultNotebook()) {
                makeDefault(account, notebook);
            }
            notebook.setUpdateSequenceNum(account.nextUsn());
            account.notebooks.put(notebook.getGuid(), notebook);
            return new Notebook(notebook);
        }
    }

    private int updateNotebook(Store.Account account, Notebook given) throws EDAMUserException, EDAMNotFoundException {
        if (given == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Notebook");
        }
        synchronized (account) {
            Notebook notebook = notebook(account, given.getGuid());
            checkNotebookName(account, given);
            notebook.setName(given.getName());
            notebook.setStack(given.getStack());
            notebook.setPublished(given.isPublished());
            if (given.isDefaultNotebook()) {
                makeDefault(account, notebook);
            }
            notebook.setServiceUpdated(System.currentTimeMillis());
            notebook.setUpdateSequenceNum(account.nextUsn());
            return notebook.getUpdateSequenceNum();
        }
    }

    // --- tags

    private Tag tag(Store.Account account, String guid) throws EDAMNotFoundException {
        Tag tag = guid == null ? null : account.tags.get(guid);
        if (tag == null) {
            throw notFound("Tag.guid", guid);
        }
        return tag;
    }

    private Tag getTag(Store.Account account, String guid) throws EDAMNotFoundException {
        synchronized (account) {
            return new Tag(tag(account, guid));
        }
    }

    private void checkTag(Store.Account account, Tag tag) throws EDAMUserException, EDAMNotFoundException {
        String name = tag.getName();
        if (name == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Tag.name");
        }
        if (name.trim().isEmpty() || name.length() > 100 || name.contains(",") || !name.equals(name.trim())) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "Tag.name");
        }
        for (Tag other : account.tags.values()) {
            if (other.getName().equalsIgnoreCase(name) && !other.getGuid().equals(tag.getGuid())) {
                throw userException(EDAMErrorCode.DATA_CONFLICT, "Tag.name");
            }
        }
        // the parent must exist and must not be the tag itself or one of its children
        for (String parent = tag.getParentGuid(); parent != null; parent = account.tags.get(parent).getParentGuid()) {
            if (!account.tags.containsKey(parent)) {
                throw notFound("Tag.parentGuid", tag.getParentGuid());
            }
            if (parent.equals(tag.getGuid())) {
                throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "Tag.parentGuid");
            }
        }
    }

    private Tag createTag(Store.Account account, Tag given) throws EDAMUserException, EDAMNotFoundException {
        if (given == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Tag");
        }
        synchronized (account) {
            Tag tag = new Tag(given);
            tag.setGuid(Store.guid());
            checkTag(account, tag);
            tag.setUpdateSequenceNum(account.nextUsn());
            account.tags.put(tag.getGuid(), tag);
            return new Tag(tag);
        }
    }

    private int updateTag(Store.Account account, Tag given) throws EDAMUserException, EDAMNotFoundException {
        if (given == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Tag");
        }
        synchronized (account) {
            Tag tag = tag(account, given.getGuid());
            checkTag(account, given);
            tag.setName(given.getName());
            tag.setParentGuid(given.getParentGuid());
            tag.setUpdateSequenceNum(account.nextUsn());
            return tag.getUpdateSequenceNum();
        }
    }

    /** The tag goes from its notes and its children lose their parent; each of them changes. */
    private int expungeTag(Store.Account account, String guid) throws EDAMNotFoundException {
        synchronized (account) {
            tag(account, guid);
            account.tags.remove(guid);
            for (Tag child : account.tags.values()) {
                if (guid.equals(child.getParentGuid())) {
                    child.setParentGuid(null);
                    child.setUpdateSequenceNum(account.nextUsn());
                }
            }
            for (Note note : account.notes.values()) {
                if (note.getTagGuids() != null && note.getTagGuids().remove(guid)) {
                    note.setUpdateSequenceNum(account.nextUsn());
                }
            }
            account.expunge("tag", guid);
            return account.updateCount;
        }
    }

    // --- notes

    private Note note(Store.Account account, String guid) throws EDAMNotFoundException {
        Note note = guid == null ? null : account.notes.get(guid);
        if (note == null) {
            throw notFound("Note.guid", guid);
        }
        return note;
    }

    /** The note as it goes out without content: no content, resources without data bodies. */
    private static Note metadata(Note stored) {
        Note note = new Note(stored);
        note.setContent(null);
        if (note.getResources() != null) {
            List<Resource> resources = new ArrayList<>();
            for (Resource resource : stored.getResources()) {
                resources.add(metadata(resource));
            }
            note.setResources(resources);
        }
        return note;
    }

    private static Resource metadata(Resource stored) {
        Resource resource = new Resource(stored);
        for (Data data : new Data[]{resource.getData(), resource.getRecognition(), resource.getAlternateData()}) {
            if (data != null) {
                data.setBody(null);
            }
        }
        return resource;
    }

    private static Data data(byte[] body) {
        Data data = new Data();
        data.setBody(body);
        data.setBodyHash(Store.md5(body));
        data.setSize(body.length);
        return data;
    }

    /**
     * Checks the note's fields and puts the server's in: guid, content hash and length, tags named
     * by tagNames, resources (the data of each new one is required; one sent again without its body
     * keeps the data it had). Unset tags mean none; a note sent without content keeps its content
     * and resources. old is the stored note on update, else null.
     */
    private void prepare(Store.Account account, Note note, Note old) throws EDAMUserException, EDAMNotFoundException {
        if (note.getTitle() == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Note.title");
        }
        if (note.getTitle().trim().isEmpty() || note.getTitle().length() > 255) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, "Note.title");
        }
        if (note.getNotebookGuid() == null) {
            note.setNotebookGuid(old != null ? old.getNotebookGuid() : account.defaultNotebook);
        }
        notebook(account, note.getNotebookGuid());
        boolean keepContent = note.getContent() == null;
        if (keepContent) {
            if (old == null) {
                throw userException(EDAMErrorCode.DATA_REQUIRED, "Note.content");
            }
            note.setContent(old.getContent());
        }
        byte[] content = note.getContent().getBytes(StandardCharsets.UTF_8);
        note.setContentHash(Store.md5(content));
        note.setContentLength(content.length);
        List<String> tagGuids = new ArrayList<>();
        if (note.getTagGuids() != null) {
            for (String guid : note.getTagGuids()) {
                tag(account, guid);
                if (!tagGuids.contains(guid)) {
                    tagGuids.add(guid);
                }
            }
        }
        if (note.getTagNames() != null) {
            for (String name : note.getTagNames()) {
                Tag tag = null;
                for (Tag t : account.tags.values()) {
                    if (t.getName().equalsIgnoreCase(name)) {
                        tag = t;
                    }
                }
                if (tag == null) {
                    Tag created = new Tag();
                    created.setName(name);
                    tag = createTag(account, created);
                }
                if (!tagGuids.contains(tag.getGuid())) {
                    tagGuids.add(tag.getGuid());
                }
            }
            note.setTagNames(null);
        }
        note.setTagGuids(tagGuids.isEmpty() ? null : tagGuids);
        if (note.getAttributes() == null) {
            note.setAttributes(old != null && old.getAttributes() != null ? old.getAttributes() : new NoteAttributes());
        }
        if (note.getResources() == null) {
            // new content without resources has none; a note sent without content keeps its own
            note.setResources(keepContent ? old.getResources() : null);
            return;
        }
        Map<String, Resource> oldResources = new HashMap<>();
        if (old != null && old.getResources() != null) {
            for (Resource resource : old.getResources()) {
                oldResources.put(resource.getGuid(), resource);
                oldResources.put(Store.hex(resource.getData().getBodyHash()), resource);
            }
        }
        for (Resource resource : note.getResources()) {
            Resource before = resource.getGuid() != null ? oldResources.get(resource.getGuid()) : null;
            byte[] body = resource.getData() == null ? null : resource.getData().getBody();
            if (before == null && body == null && resource.getData() != null && resource.getData().getBodyHash() != null) {
                before = oldResources.get(Store.hex(resource.getData().getBodyHash()));
            }
            if (body == null && before == null) {
                throw userException(EDAMErrorCode.DATA_REQUIRED, "Resource.data");
            }
            resource.setGuid(before != null ? before.getGuid() : Store.guid());
            resource.setNoteGuid(note.getGuid());
            resource.setData(body != null ? data(body) : before.getData());
            resource.setRecognition(sentOrKept(resource.getRecognition(), before == null ? null : before.getRecognition()));
            resource.setAlternateData(sentOrKept(resource.getAlternateData(), before == null ? null : before.getAlternateData()));
            // unchanged ones keep their USN; the others get the note's (CHANGED until it is known)
            if (before != null) {
                resource.setUpdateSequenceNum(before.getUpdateSequenceNum());
            }
            if (before == null || !resource.equals(before)) {
                resource.setUpdateSequenceNum(CHANGED);
            }
        }
    }

    private static Data sentOrKept(Data sent, Data kept) {
        return sent != null && sent.getBody() != null ? data(sent.getBody()) : kept;
    }

    /** Gives the note the next USN, and the same to the resources that changed with it. */
    private static void stamp(Store.Account account, Note note) {
        note.setUpdateSequenceNum(account.nextUsn());
        if (note.getResources() != null) {
            for (Resource resource : note.getResources()) {
                if (resource.getUpdateSequenceNum() == CHANGED) {
                    resource.setUpdateSequenceNum(note.getUpdateSequenceNum());
                }
            }
        }
    }

    private Note createNote(Store.Account account, Note given) throws EDAMUserException, EDAMNotFoundException {
        if (given == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Note");
        }
        synchronized (account) {
            Note note = new Note(given);
            note.setGuid(Store.guid());
            prepare(account, note, null);
            long now = System.currentTimeMillis();
            if (!note.isSetCreated()) {
                note.setCreated(now);
            }
            if (!note.isSetUpdated()) {
                note.setUpdated(note.getCreated());
            }
            if (!note.isSetActive()) {
                note.setActive(true);
            }
            stamp(account, note);
            account.notes.put(note.getGuid(), note);
            store.noteChanged(account, note);
            return metadata(note);
        }
    }

    private Note updateNote(Store.Account account, Note given) throws EDAMUserException, EDAMNotFoundException {
        if (given == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "Note");
        }
        synchronized (account) {
            Note old = note(account, given.getGuid());
            Note note = new Note(given);
            prepare(account, note, old);
            note.setCreated(note.isSetCreated() ? note.getCreated() : old.getCreated());
            note.setUpdated(note.isSetUpdated() ? note.getUpdated() : System.currentTimeMillis());
            note.setActive(note.isSetActive() ? note.isActive() : old.isActive());
            if (note.isActive()) {
                note.setDeletedIsSet(false);
            } else if (!note.isSetDeleted()) {
                note.setDeleted(old.isSetDeleted() ? old.getDeleted() : System.currentTimeMillis());
            }
            stamp(account, note);
            account.notes.put(note.getGuid(), note);
            store.noteChanged(account, note);
            return metadata(note);
        }
    }

    private Note getNote(Store.Account account, String guid, boolean withContent, boolean withResourcesData,
            boolean withResourcesRecognition, boolean withResourcesAlternateData) throws EDAMNotFoundException {
        synchronized (account) {
            Note stored = note(account, guid);
            Note note = new Note(stored);
            if (!withContent) {
                note.setContent(null);
            }
            if (note.getResources() != null) {
                for (Resource resource : note.getResources()) {
                    strip(resource, withResourcesData, withResourcesRecognition, withResourcesAlternateData);
                }
            }
            return note;
        }
    }

    private static void strip(Resource resource, boolean withData, boolean withRecognition, boolean withAlternateData) {
        if (!withData && resource.getData() != null) {
            resource.getData().setBody(null);
        }
        if (!withRecognition && resource.getRecognition() != null) {
            resource.getRecognition().setBody(null);
        }
        if (!withAlternateData && resource.getAlternateData() != null) {
            resource.getAlternateData().setBody(null);
        }
    }

    /** The start of each note's text (its ENML without tags), at most maxLength characters. */
    private Map<String, String> getNoteSnippets(Store.Account account, List<String> guids, Integer maxLength) throws EDAMNotFoundException {
        synchronized (account) {
            Map<String, String> snippets = new HashMap<>();
            for (String guid : guids) {
                String text = text(note(account, guid).getContent());
                int max = maxLength == null ? text.length() : Math.max(0, maxLength);
                snippets.put(guid, text.length() > max ? text.substring(0, max).trim() : text);
            }
            return snippets;
        }
    }

    /** The text of ENML: without tags, entities decoded, white space folded. */
    static String text(String enml) {
        return enml.replaceAll("(?s)<\\?xml.*?\\?>|<!DOCTYPE[^>]*>", "")
                .replaceAll("<[^>]*>", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
    }

    private Note copyNote(Store.Account account, String noteGuid, String toNotebookGuid) throws EDAMUserException, EDAMNotFoundException {
        synchronized (account) {
            Note copy = new Note(note(account, noteGuid));
            notebook(account, toNotebookGuid);
            copy.setNotebookGuid(toNotebookGuid);
            if (copy.getResources() != null) {
                for (Resource resource : copy.getResources()) {
                    resource.setGuid(null);
                }
            }
            copy.setCreatedIsSet(false);
            copy.setUpdatedIsSet(false);
            return createNote(account, copy);
        }
    }

    private int expungeNotes(Store.Account account, List<String> guids) throws EDAMNotFoundException {
        synchronized (account) {
            for (String guid : guids) {
                note(account, guid);
            }
            for (String guid : guids) {
                account.notes.remove(guid);
                account.expunge("note", guid);
            }
            return account.updateCount;
        }
    }

    private int expungeInactiveNotes(Store.Account account) throws EDAMNotFoundException {
        synchronized (account) {
            List<String> inactive = new ArrayList<>();
            for (Note note : account.notes.values()) {
                if (!note.isActive()) {
                    inactive.add(note.getGuid());
                }
            }
            return expungeNotes(account, inactive);
        }
    }

    private Resource getResourceByHash(Store.Account account, String noteGuid, byte[] contentHash, boolean withData,
            boolean withRecognition, boolean withAlternateData) throws EDAMNotFoundException {
        synchronized (account) {
            Note note = note(account, noteGuid);
            if (note.getResources() != null && contentHash != null) {
                for (Resource stored : note.getResources()) {
                    if (Arrays.equals(stored.getData().getBodyHash(), contentHash)) {
                        Resource resource = new Resource(stored);
                        strip(resource, withData, withRecognition, withAlternateData);
                        return resource;
                    }
                }
            }
            throw notFound("Resource.data.bodyHash", contentHash == null ? null : Store.hex(contentHash));
        }
    }

    /** Notes per notebook (the counts the app reads); the filter's words are not searched. */
    private NoteCollectionCounts findNoteCounts(Store.Account account, NoteFilter filter, boolean withTrash) throws EDAMUserException {
        // A words string that is not blank fails with UNSUPPORTED_OPERATION, where the real
        // NoteStore would count only the notes that match that search.
        if (filter != null && filter.getWords() != null && !filter.getWords().trim().isEmpty()) {
            throw userException(EDAMErrorCode.UNSUPPORTED_OPERATION, "NoteFilter.words");
        }
        synchronized (account) {
            Map<String, Integer> notebooks = new HashMap<>();
            for (Note note : account.notes.values()) {
                if (note.isActive() == (filter != null && filter.isInactive())
                        || (filter != null && filter.getNotebookGuid() != null && !filter.getNotebookGuid().equals(note.getNotebookGuid()))
                        || (filter != null && filter.getTagGuids() != null
                            && (note.getTagGuids() == null || !note.getTagGuids().containsAll(filter.getTagGuids())))) {
                    continue;
                }
                notebooks.merge(note.getNotebookGuid(), 1, Integer::sum);
            }
            // Only notebookCounts is filled: tagCounts stays unset and withTrash is ignored, so
            // trashCount is never set, while the real NoteStore also counts notes per tag and,
            // with withTrash, the notes in the trash.
            NoteCollectionCounts counts = new NoteCollectionCounts();
            counts.setNotebookCounts(notebooks);
            return counts;
        }
    }

    /**
     * The notes that the filter finds, maxNotes of them from offset on, as guid and USN (the app's
     * NotesMetadataResultSpec has no fields that ask for more). Each of the filter's terms (the
     * app's search grammar, "quoted" parts kept whole) must hold for the note (see matches).
     */
    private NotesMetadataList findNotesMetadata(Store.Account account, NoteFilter filter, int offset, int maxNotes) throws EDAMUserException {
        if (filter == null) {
            throw userException(EDAMErrorCode.DATA_REQUIRED, "filter");
        }
        if (offset < 0 || maxNotes < 1) {
            throw userException(EDAMErrorCode.BAD_DATA_FORMAT, offset < 0 ? "offset" : "maxNotes");
        }
        List<String> words = new ArrayList<>();
        if (filter.getWords() != null) {
            Matcher term = Pattern.compile("-?(\"[^\"]*\"?|[^\\s\"]+(\"[^\"]*\"?)?)").matcher(filter.getWords());
            while (term.find()) {
                words.add(term.group());
            }
        }
        synchronized (account) {
            List<Note> found = new ArrayList<>();
            for (Note note : account.notes.values()) {
                if (note.isActive() == filter.isInactive()
                        || (filter.getNotebookGuid() != null && !filter.getNotebookGuid().equals(note.getNotebookGuid()))
                        || (filter.getSourceApplication() != null
                            && !filter.getSourceApplication().equals(note.getAttributes().getSourceApplication()))) {
                    continue;
                }
                if (words.stream().allMatch(w -> matches(account, note, w.toLowerCase(Locale.ROOT)))) {
                    found.add(note);
                }
            }
            // Only the UPDATED order is sorted; for CREATED, TITLE, RELEVANCE or any other order
            // the notes stay in the iteration order of the account's note map, while the real
            // NoteStore sorts by the order asked for.
            if (filter.getOrder() == NoteSortOrder.UPDATED.getValue()) {
                found.sort(Comparator.comparingLong(Note::getUpdated));
            }
            if (!filter.isAscending()) {
                Collections.reverse(found);
            }
            NotesMetadataList list = new NotesMetadataList();
            list.setTotalNotes(found.size());
            list.setSearchedWords(words);
            list.setNotes(new ArrayList<>());
            int from = Math.min(offset, found.size());
            for (Note note : found.subList(from, from + Math.min(maxNotes, found.size() - from))) {
                // Only guid and USN are set, whatever the result spec asks for; the real NoteStore
                // also fills the title, dates, notebook, tags and other fields that the spec
                // includes.
                NoteMetadata metadata = new NoteMetadata();
                metadata.setGuid(note.getGuid());
                metadata.setUpdateSequenceNum(note.getUpdateSequenceNum());
                list.getNotes().add(metadata);
            }
            return list;
        }
    }

    /**
     * Whether the note answers one term of the app's search grammar as the app's local search
     * (OfflineSearchUtil) reads it: a leading '-' negates; notebook: a notebook's name; tag: a tag's
     * name and resource: a resource's mime type, with a trailing '*' their start; created: and
     * updated: on or after a day (yyyyMMdd, or day, week, month or year with an offset as in
     * "day-1"); latitude: and longitude: at least the value; todo: true, false or * a checked,
     * unchecked or any to-do. Else a word of the title or text ('*' a word's start), or a "quoted"
     * phrase of words in a row.
     */
    private static boolean matches(Store.Account account, Note note, String term) {
        if (term.length() > 1 && term.startsWith("-")) {
            return !matches(account, note, term.substring(1));
        }
        Matcher modifier = Pattern.compile("([a-z][a-z0-9]*):\"?(.*?)\"?").matcher(term);
        String value = modifier.matches() ? modifier.group(2) : term;
        boolean start = value.endsWith("*");
        Predicate<String> named = name -> start ? name.toLowerCase(Locale.ROOT).startsWith(value.substring(0, value.length() - 1))
                : name.equalsIgnoreCase(value);
        switch (modifier.matches() ? modifier.group(1) : "") {
            case "notebook":
                return account.notebooks.get(note.getNotebookGuid()).getName().equalsIgnoreCase(value);
            case "tag":
                return note.getTagGuids() != null && note.getTagGuids().stream().anyMatch(g -> named.test(account.tags.get(g).getName()));
            case "resource":
                return note.getResources() != null && note.getResources().stream().anyMatch(r -> named.test(r.getMime()));
            case "created":
                return note.getCreated() >= since(value);
            case "updated":
                return note.getUpdated() >= since(value);
            case "latitude":
                return note.getAttributes().isSetLatitude() && note.getAttributes().getLatitude() >= Double.parseDouble(value);
            case "longitude":
                return note.getAttributes().isSetLongitude() && note.getAttributes().getLongitude() >= Double.parseDouble(value);
            case "todo":
                return Pattern.compile("<en-todo" + (start ? "" : value.equals("true") ? "[^>]*checked=\"true\""
                        : "(?![^>]*checked=\"true\")")).matcher(note.getContent()).find();
            default:
                List<String> noteWords = words(note.getTitle() + " " + text(note.getContent()));
                return term.startsWith("\"") ? Collections.indexOfSubList(noteWords, words(term)) >= 0
                        : start ? noteWords.stream().anyMatch(n -> n.startsWith(term.substring(0, term.length() - 1)))
                        : noteWords.contains(term);
        }
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    /** Local midnight of a yyyyMMdd day, or the start of this day, week, month or year moved by an offset ("week-1"). */
    private static long since(String value) {
        Matcher relative = Pattern.compile("(day|week|month|year)([-+]\\d+)?").matcher(value);
        if (!relative.matches()) {
            return new SimpleDateFormat("yyyyMMdd").parse(value, new ParsePosition(0)).getTime();
        }
        Calendar at = Calendar.getInstance();
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 0, 0, 0);
        int unit = Arrays.asList(Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR)
                .get(Arrays.asList("day", "week", "month", "year").indexOf(relative.group(1)));
        if (unit == Calendar.WEEK_OF_YEAR) {
            at.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        } else if (unit != Calendar.DATE) {
            at.set(unit == Calendar.MONTH ? Calendar.DAY_OF_MONTH : Calendar.DAY_OF_YEAR, 1);
        }
        at.add(unit, relative.group(2) == null ? 0 : Integer.parseInt(relative.group(2)));
        return at.getTimeInMillis();
    }
}

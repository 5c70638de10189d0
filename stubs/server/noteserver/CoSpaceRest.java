/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * Co-spaces (cooperation spaces): the app's POST third/cooperation-space/cospace/{name} calls, and
 * the space shard from which members read the notes of their spaces.
 */
package noteserver;

import com.evernote.edam.notestore.NoteResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ServiceLevel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.evernote.edam.ServiceClient.STRING;
import static com.evernote.edam.ServiceClient.struct;

/**
 * Spaces kept in memory: name, join permission (0 anyone with the link, 1 on request, 2 nobody),
 * members with roles (1 owner, 2 manager, 3 content manager, 4 editor, 5 member; 3 and below
 * manage the space, 4 and below change its notes), pending join requests, and the notebooks and
 * notes put into the space. Those are the note store's own: each stays in the account that holds
 * it (a space notebook in the owner's or the mover's account; a note in its holder's account, in a
 * space notebook or, at the space's root, in any notebook), and notes that the holder puts into a
 * space notebook through the note store belong to the space too. Each change of a space takes the
 * space's next update count; entities keep the count of their last change, and what leaves a space
 * leaves a tombstone (type 2 notebook, 3 note), so a client asks for what changed after the count
 * it has. Replies are {"commonResponse": {"status": 0 or an error code, "msg"}, ...} as the app's
 * beans read them (requestJoinSpace and processJoinRequest: the bare {"status", "msg"}); lists come
 * in pages of 100 ("offset" is where the next page starts). A name the app does not call answers 404.
 *
 * A member reads the notes of its spaces through the space shard /shard/cospace/ (the spaces'
 * shardId): the note store's getNoteWithResultSpec there, and the web API's note/GUID and res/GUID.
 *
 * Links: generateLink answers the space's link values (guid = space id, timestamp, key) and an
 * address on this server with the same query, which the app only shares (no page is served there);
 * the app opens the query under its own scheme (cospace/join). Joining sends
 * md5(spaceId + timestamp + key). A member removed by a manager may come back only by invitation
 * or an approved request. Limits per the owner's service level, as payWalls tells the app: spaces
 * (countLimit), spaces shared with others (sharableCountLimit), members besides the owner
 * (memberCountLimit), notebooks per space.
 */
public final class CoSpaceRest {
    static final String PATH = "/third/cooperation-space/cospace/";
    static final String SHARD = "cospace";
    static final int PAGE = 100;
    static final int NOTEBOOK_LIMIT = 250;
    static final int OWNER = 1;
    static final int CONTENT_MANAGER = 3;
    static final int EDITOR = 4;
    static final int MEMBER = 5;
    /** countLimit, sharableCountLimit, memberCountLimit by tier, as the app's own defaults. */
    static final Map<String, int[]> PAYWALLS = new LinkedHashMap<>();

    static {
        PAYWALLS.put("cospaceBasic", new int[]{20, 1, 3});
        PAYWALLS.put("cospacePlus", new int[]{20, 1, 3});
        PAYWALLS.put("cospacePremium", new int[]{50, 10, 10});
        PAYWALLS.put("cospaceProfessional", new int[]{500, 500, 500});
        PAYWALLS.put("cospaceBusiness", new int[]{-1, -1, -1});
    }

    /** A call refused with a status code of the app's. */
    static final class Refused extends Exception {
        final int status;

        Refused(int status) {
            super("cospace status " + status);
            this.status = status;
        }
    }

    interface Call {
        JsonObject run(Store.Account account, JsonObject in) throws Exception;
    }

    static final class Member {
        final int user;
        int role;
        long joined = System.currentTimeMillis();
        boolean active = true;
        int usn;

        Member(int user, int role) {
            this.user = user;
            this.role = role;
        }
    }

    static final class SpaceNotebook {
        final String guid;
        final int holder;
        final int creator;
        int updater;
        final long created = System.currentTimeMillis();
        long updated = created;
        boolean active = true;
        int usn;
        /** The note store USN of the notebook when the space last looked. */
        int seen;

        SpaceNotebook(String guid, int holder, int creator) {
            this.guid = guid;
            this.holder = holder;
            this.creator = creator;
            this.updater = creator;
        }
    }

    static final class SpaceNote {
        final String guid;
        final int holder;
        /** The space notebook, "" at the space's root. */
        String notebook = "";
        int updater;
        long updated = System.currentTimeMillis();
        boolean active = true;
        int usn;
        int seen;

        SpaceNote(String guid, int holder, int updater) {
            this.guid = guid;
            this.holder = holder;
            this.updater = updater;
        }
    }

    static final class Tombstone {
        final String guid;
        final int type;
        final int usn;

        Tombstone(String guid, int type, int usn) {
            this.guid = guid;
            this.type = type;
            this.usn = usn;
        }
    }

    static final class Space {
        final String id = Store.guid();
        String name;
        int joinPermission;
        final int owner;
        int updater;
        final long created = System.currentTimeMillis();
        long updated = created;
        boolean active = true;
        /** The space's update count; spaceUsn is that of its own last change. */
        int usn;
        int spaceUsn;
        String linkTime;
        String linkKey;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final Map<String, SpaceNotebook> notebooks = new LinkedHashMap<>();
        final Map<String, SpaceNote> notes = new LinkedHashMap<>();
        final List<Tombstone> tombstones = new ArrayList<>();
        final Set<Integer> requests = new LinkedHashSet<>();
        final Set<Integer> removed = new HashSet<>();

        Space(String name, int owner) {
            this.name = name;
            this.owner = owner;
            this.updater = owner;
        }

        int next() {
            return ++usn;
        }

        void changed(int user) {
            updater = user;
            updated = System.currentTimeMillis();
            spaceUsn = next();
        }

        Member member(int user) {
            Member m = members.get(user);
            return m != null && m.active ? m : null;
        }

        int others() {
            int n = 0;
            for (Member m : members.values()) {
                n += m.active && m.user != owner ? 1 : 0;
            }
            return n;
        }

        void drop(String guid, int type) {
            tombstones.add(new Tombstone(guid, type, next()));
        }

        void revive(String guid) {
            tombstones.removeIf(t -> t.guid.equals(guid));
        }
    }

    private final Store store;
    private final String base;
    private final Map<String, Space> spaces = new LinkedHashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private CoSpaceRest(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    public static void register(NoteServer server) {
        CoSpaceRest c = new CoSpaceRest(server.store, server.base);
        c.calls();
        server.rest.route("POST", PATH, req -> {
            String name = req.path.substring(PATH.length());
            Call call = c.calls.get(name);
            if (call == null) {
                return Rest.Response.status(404);
            }
            JsonObject reply;
            if (req.account == null) {
                reply = status(req.header("auth") == null ? 11006 : 11007);
            } else {
                try {
                    synchronized (c) {
                        reply = call.run(req.account, req.json());
                    }
                } catch (Refused e) {
                    reply = status(e.status);
                }
            }
            // these two are read as the bare {status, msg} (CommonResponseChildBean)
            boolean bare = name.equals("requestJoinSpace") || name.equals("processJoinRequest");
            return Rest.Response.json(bare ? reply.get("commonResponse") : reply);
        });
        String prefix = "/shard/" + SHARD + "/";
        server.services.put(prefix + "notestore", new Thrift("NoteStore")
                .method("getNoteWithResultSpec",
                        a -> c.readNote(server.store.auth((String) a[0]), (String) a[1], (NoteResultSpec) a[2]),
                        STRING, STRING, struct(NoteResultSpec::new)));
        server.rest.route("GET", prefix + "note/", req -> {
            Note note = req.account == null ? null : c.stored(req.account, req.path.substring(prefix.length() + 5));
            return note == null ? Rest.Response.status(req.account == null ? 401 : 404)
                    : new Rest.Response(200, "text/xml; charset=utf-8", note.getContent().getBytes(StandardCharsets.UTF_8));
        });
        server.rest.route("GET", prefix + "res/", req -> {
            String guid = req.path.substring(prefix.length() + 4);
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            synchronized (c) {
                for (Space s : c.spaces.values()) {
                    if (!s.active || s.member(req.account.id) == null) {
                        continue;
                    }
                    for (SpaceNote n : s.notes.values()) {
                        Note note = c.held(n);
                        if (note == null || note.getResources() == null) {
                            continue;
                        }
                        for (Resource r : note.getResources()) {
                            if (r.getGuid().equals(guid)) {
                                boolean alt = "1".equals(req.query.get("alt"));
                                if (alt && r.getAlternateData() == null) {
                                    return Rest.Response.status(404);
                                }
                                return new Rest.Response(200, r.getMime() != null ? r.getMime() : "application/octet-stream",
                                        (alt ? r.getAlternateData() : r.getData()).getBody());
                            }
                        }
                    }
                }
            }
            return Rest.Response.status(404);
        });
    }

    private void calls() {
        calls.put("getSpaceList", this::spaceList);
        calls.put("getSpace", (a, in) -> {
            Space s = space(in);
            member(s, a);
            return put(ok(), "space", proto(s));
        });
        calls.put("getSpaceData", this::spaceData);
        calls.put("createSpace", (a, in) -> put(ok(), "space", proto(create(a, str(in, "spaceName")))));
        calls.put("createSpaceAndNotebooks", (a, in) -> {
            Space s = create(a, str(in, "spaceName"));
            for (JsonElement name : array(in, "notebookNames")) {
                addNotebook(s, a, name.getAsString());
            }
            return changes(s, -1);
        });
        calls.put("createNotebook", (a, in) -> change(a, in, CONTENT_MANAGER, s -> addNotebook(s, a, str(in, "name"))));
        calls.put("modifySpaceName", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            String name = str(in, "name");
            if (name == null || name.trim().isEmpty() || name.length() > 100) {
                throw new Refused(11028);
            }
            for (Space other : spaces.values()) {
                if (other != s && other.owner == s.owner && other.name.equalsIgnoreCase(name)) {
                    throw new Refused(11029);
                }
            }
            s.name = name;
            s.changed(a.id);
        }));
        calls.put("modifyNotebookName", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            SpaceNotebook nb = spaceNotebook(s, str(in, "notebookId"));
            Store.Account h = holder(nb.holder);
            String name = str(in, "name");
            synchronized (h) {
                for (Notebook other : h.notebooks.values()) {
                    if (name == null || name.trim().isEmpty()
                            || other.getName().equalsIgnoreCase(name) && !other.getGuid().equals(nb.guid)) {
                        throw new Refused(11030);
                    }
                }
                Notebook stored = h.notebooks.get(nb.guid);
                stored.setName(name);
                stored.setServiceUpdated(System.currentTimeMillis());
                stored.setUpdateSequenceNum(h.nextUsn());
                nb.seen = stored.getUpdateSequenceNum();
            }
            touch(s, nb, a);
        }));
        calls.put("moveInNotebook", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            String guid = str(in, "legacyNotebookGuid");
            synchronized (a) {
                if (guid == null || !a.notebooks.containsKey(guid)) {
                    throw new Refused(11023);
                }
            }
            for (Space other : spaces.values()) {
                if (other.notebooks.containsKey(guid)) {
                    throw new Refused(11024);
                }
            }
            if (s.notebooks.size() >= NOTEBOOK_LIMIT) {
                throw new Refused(11013);
            }
            s.revive(guid);
            touch(s, s.notebooks.computeIfAbsent(guid, g -> new SpaceNotebook(g, a.id, a.id)), a);
        }));
        calls.put("moveOutNotebook", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            SpaceNotebook nb = spaceNotebook(s, str(in, "spaceNotebookGuid"));
            leave(s, nb);
        }));
        calls.put("moveInNote", (a, in) -> change(a, in, EDITOR, s -> {
            String guid = str(in, "noteGuid");
            synchronized (a) {
                if (guid == null || !a.notes.containsKey(guid)) {
                    throw new Refused(11022);
                }
            }
            SpaceNote n = s.notes.get(guid);
            if (n == null) {
                for (Space other : spaces.values()) {
                    if (other.notes.containsKey(guid)) {
                        Member m = other.member(a.id);
                        if (m == null || m.role > EDITOR) {
                            throw new Refused(11004);
                        }
                        other.notes.remove(guid);
                        other.drop(guid, 3);
                    }
                }
                n = new SpaceNote(guid, a.id, a.id);
                s.notes.put(guid, n);
                s.revive(guid);
            }
            place(s, n, str(in, "notebookGuid"), a);
        }));
        calls.put("moveNoteInSpace", (a, in) -> change(a, in, EDITOR,
                s -> place(s, spaceNote(s, str(in, "noteGuid")), str(in, "notebookGuid"), a)));
        calls.put("moveNoteAtSpace", (a, in) -> change(a, in, EDITOR, s -> {
            for (JsonElement guid : array(in, "noteId")) {
                place(s, spaceNote(s, guid.getAsString()), str(in, "notebookId"), a);
            }
        }));
        calls.put("moveOutNote", (a, in) -> change(a, in, EDITOR, s -> {
            SpaceNote n = spaceNote(s, str(in, "noteGuid"));
            String target = str(in, "targetNotebookGuid");
            if (n.holder != a.id) {
                throw new Refused(11004);
            }
            synchronized (a) {
                if (target == null || !a.notebooks.containsKey(target) || owningSpace(target) != null) {
                    throw new Refused(11023);
                }
                moveInStore(a, n.guid, target);
            }
            s.notes.remove(n.guid);
            s.drop(n.guid, 3);
        }));
        calls.put("deleteSpace", (a, in) -> change(a, in, OWNER, s -> {
            s.active = false;
            s.changed(a.id);
        }));
        calls.put("restoreSpace", (a, in) -> {
            for (JsonElement id : array(in, "spaceIds")) {
                Space s = spaces.get(id.getAsString());
                if (s == null || s.owner != a.id) {
                    throw new Refused(s == null ? 11025 : 11004);
                }
            }
            for (JsonElement id : array(in, "spaceIds")) {
                Space s = spaces.get(id.getAsString());
                if (!s.active) {
                    limit(a, 0);
                    s.active = true;
                    s.changed(a.id);
                }
            }
            return ok();
        });
        calls.put("expungeSpace", (a, in) -> {
            for (JsonElement id : array(in, "spaceIds")) {
                Space s = spaces.get(id.getAsString());
                if (s == null || s.owner != a.id) {
                    throw new Refused(s == null ? 11025 : 11004);
                }
            }
            for (JsonElement id : array(in, "spaceIds")) {
                spaces.remove(id.getAsString());
            }
            return ok();
        });
        calls.put("deleteNotebook", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            SpaceNotebook nb = spaceNotebook(s, str(in, "notebookId"));
            nb.active = false;
            touch(s, nb, a);
        }));
        calls.put("deleteNote", (a, in) -> change(a, in, EDITOR, s -> active(s, a, array(in, "noteId"), false)));
        calls.put("restoreNote", (a, in) -> change(a, in, EDITOR, s -> {
            JsonArray ids = new JsonArray();
            ids.add(str(in, "noteId"));
            active(s, a, ids, true);
        }));
        calls.put("restoreTrash", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            for (SpaceNotebook nb : s.notebooks.values()) {
                if (!nb.active) {
                    nb.active = true;
                    touch(s, nb, a);
                }
            }
            JsonArray ids = new JsonArray();
            s.notes.values().stream().filter(n -> !n.active).forEach(n -> ids.add(n.guid));
            active(s, a, ids, true);
        }));
        calls.put("expungeNotebook", (a, in) -> change(a, in, CONTENT_MANAGER,
                s -> expunge(s, spaceNotebook(s, str(in, "notebookId")))));
        calls.put("expungeNote", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            for (JsonElement guid : array(in, "noteId")) {
                expunge(s, spaceNote(s, guid.getAsString()));
            }
        }));
        calls.put("expungeTrash", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            for (SpaceNote n : new ArrayList<>(s.notes.values())) {
                if (!n.active) {
                    expunge(s, n);
                }
            }
            for (SpaceNotebook nb : new ArrayList<>(s.notebooks.values())) {
                if (!nb.active) {
                    expunge(s, nb);
                }
            }
        }));
        calls.put("getTombstoneList", (a, in) -> {
            Space s = space(in);
            member(s, a);
            List<JsonObject> items = new ArrayList<>();
            for (Tombstone t : s.tombstones) {
                if (t.usn > num(in, "updateCount", -1)) {
                    items.add(tombstoneItem(s, t));
                }
            }
            return page(ok(), "tombstones", items, num(in, "offset", 0));
        });
        calls.put("getNotebookList", (a, in) -> list(a, in, 2, "notebooks"));
        calls.put("getNoteList", (a, in) -> list(a, in, 3, "noteMetadata"));
        calls.put("getMemberList", (a, in) -> list(a, in, 4, "members"));
        calls.put("getSpaceLimits", (a, in) -> {
            member(space(in), a);
            return put(ok(), "notebookLimit", NOTEBOOK_LIMIT, "payWalls", payWalls());
        });
        calls.put("modifySpaceRole", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            int role = num(in, "role", 0);
            Member target = s.member(num(in, "targetUserId", 0));
            if (role == OWNER) {
                throw new Refused(11015);
            }
            if (target == null) {
                throw new Refused(11019);
            }
            if (target.user == s.owner || role < 2 || role > MEMBER) {
                throw new Refused(11026);
            }
            target.role = role;
            target.usn = s.next();
        }));
        calls.put("removeMember", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            Member target = s.member(num(in, "targetUserId", 0));
            if (target == null) {
                throw new Refused(11019);
            }
            if (target.user == s.owner) {
                throw new Refused(11027);
            }
            target.active = false;
            target.usn = s.next();
            s.removed.add(target.user);
        }));
        calls.put("stopSpaceShare", (a, in) -> change(a, in, OWNER, s -> {
            for (Member m : s.members.values()) {
                if (m.active && m.user != s.owner) {
                    m.active = false;
                    m.usn = s.next();
                }
            }
            s.requests.clear();
        }));
        calls.put("modifySpaceJoinPermission", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            int permission = num(in, "joinPermission", -1);
            if (permission < 0 || permission > 2) {
                throw new Refused(11003);
            }
            s.joinPermission = permission;
            s.changed(a.id);
        }));
        calls.put("invite", (a, in) -> change(a, in, CONTENT_MANAGER, s -> {
            for (JsonElement e : array(in, "inviteUserInfo")) {
                JsonObject info = e.getAsJsonObject();
                Store.Account invited = store.byId(num(info, "requestUserId", 0));
                for (String login : new String[]{str(info, "email"), str(info, "phone")}) {
                    invited = invited != null ? invited : store.find(login);
                }
                if (invited == null) {
                    throw new Refused(11005);
                }
                int role = num(info, "role", MEMBER);
                join(s, invited, role > OWNER && role <= MEMBER ? role : MEMBER, 11016);
            }
        }));
        calls.put("exitSpace", (a, in) -> {
            Space s = space(in);
            Member m = member(s, a);
            if (m.user == s.owner) {
                throw new Refused(11033);
            }
            m.active = false;
            m.usn = s.next();
            return ok();
        });
        calls.put("getJoinPermission", (a, in) -> {
            Space s = space(in);
            if (!s.active) {
                throw new Refused(11010);
            }
            if (s.member(a.id) != null) {
                throw new Refused(11017);
            }
            return put(ok(), "spaceName", s.name, "joinPermission", s.joinPermission);
        });
        calls.put("generateLink", this::link);
        calls.put("generateQRcode", this::link);
        calls.put("requestJoinSpace", (a, in) -> {
            Space s = space(in);
            if (!s.active) {
                throw new Refused(11010);
            }
            if (s.member(a.id) != null) {
                throw new Refused(11017);
            }
            String time = str(in, "timestamp");
            if (s.linkKey == null || !s.linkTime.equals(time) || !Store.hex(Store.md5(
                    (s.id + time + s.linkKey).getBytes(StandardCharsets.UTF_8))).equals(str(in, "key"))) {
                throw new Refused(11003);
            }
            if (s.joinPermission == 2 || s.removed.contains(a.id)) {
                throw new Refused(s.joinPermission == 2 ? 11018 : 11004);
            }
            if (s.joinPermission == 1) {
                if (!s.requests.add(a.id)) {
                    throw new Refused(11021);
                }
            } else {
                join(s, a, MEMBER, 11016);
            }
            return ok();
        });
        calls.put("processJoinRequest", (a, in) -> {
            Space s = space(in);
            need(member(s, a), CONTENT_MANAGER);
            int user = num(in, "requestUserId", 0);
            if (!s.requests.contains(user)) {
                throw new Refused(11020);
            }
            if (in.has("agree") && in.get("agree").getAsBoolean()) {
                join(s, holder(user), MEMBER, 11037);
            }
            s.requests.remove(user);
            return ok();
        });
    }

    // --- spaces and members

    private static JsonObject status(int status) {
        return obj("commonResponse", obj("status", status, "msg", status == 0 ? "" : "cospace status " + status));
    }

    /** A reply of status 0 (values go in with put). */
    private static JsonObject ok() {
        return status(0);
    }

    /** A JSON object of the given keys and values (JSON, numbers, booleans, strings). */
    private static JsonObject obj(Object... pairs) {
        return put(new JsonObject(), pairs);
    }

    private static JsonObject put(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else {
                o.addProperty(key, (String) value);
            }
        }
        return o;
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject in, String key, int otherwise) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
    }

    private static JsonArray array(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private Space space(JsonObject in) throws Refused {
        Space s = spaces.get(str(in, "spaceId"));
        if (s == null) {
            throw new Refused(11025);
        }
        refresh(s);
        return s;
    }

    /** The account's membership; a space in the trash only for its owner. */
    private static Member member(Space s, Store.Account a) throws Refused {
        Member m = s.member(a.id);
        if (m == null) {
            throw new Refused(11014);
        }
        if (!s.active && m.user != s.owner) {
            throw new Refused(11010);
        }
        return m;
    }

    private static void need(Member m, int role) throws Refused {
        if (m.role > role) {
            throw new Refused(11004);
        }
    }

    private Store.Account holder(int id) throws Refused {
        Store.Account h = store.byId(id);
        if (h == null) {
            throw new Refused(11005);
        }
        return h;
    }

    private static String nick(Store.Account a) {
        return a.name != null && !a.name.isEmpty() ? a.name : a.username;
    }

    private int[] limits(Store.Account owner) {
        ServiceLevel level = owner.user().getServiceLevel();
        String tier = level == ServiceLevel.PLUS ? "cospacePlus" : level == ServiceLevel.PREMIUM ? "cospacePremium"
                : level == ServiceLevel.PRO ? "cospaceProfessional"
                : level == ServiceLevel.BUSINESS ? "cospaceBusiness" : "cospaceBasic";
        return PAYWALLS.get(tier);
    }

    /** Refuses one more active space of the owner (11035), or, for adding, one more shared one (11041). */
    private void limit(Store.Account owner, int adding) throws Refused {
        int[] limits = limits(owner);
        int owned = 0;
        int shared = 0;
        for (Space s : spaces.values()) {
            owned += s.owner == owner.id && s.active ? 1 : 0;
            shared += s.owner == owner.id && s.active && s.others() > 0 ? 1 : 0;
        }
        if (adding == 0 && limits[0] >= 0 && owned >= limits[0]) {
            throw new Refused(11035);
        }
        if (adding > 0 && limits[1] >= 0 && shared >= limits[1]) {
            throw new Refused(11041);
        }
    }

    private JsonObject payWalls() {
        JsonObject walls = new JsonObject();
        for (Map.Entry<String, int[]> e : PAYWALLS.entrySet()) {
            walls.add(e.getKey(), obj("countLimit", e.getValue()[0], "sharableCountLimit", e.getValue()[1],
                    "memberCountLimit", e.getValue()[2], "notebookLimit", NOTEBOOK_LIMIT));
        }
        return walls;
    }

    private Space create(Store.Account a, String name) throws Refused {
        if (name == null || name.trim().isEmpty() || name.length() > 100) {
            throw new Refused(11028);
        }
        for (Space other : spaces.values()) {
            if (other.owner == a.id && other.name.equalsIgnoreCase(name)) {
                throw new Refused(11029);
            }
        }
        limit(a, 0);
        Space s = new Space(name, a.id);
        Member owner = new Member(a.id, OWNER);
        s.members.put(a.id, owner);
        s.spaceUsn = s.next();
        owner.usn = s.next();
        spaces.put(s.id, s);
        return s;
    }

    /** Adds the account as an active member (limits checked, over the member limit refused with tooMany). */
    private void join(Space s, Store.Account a, int role, int tooMany) throws Refused {
        Member m = s.member(a.id);
        if (m == null) {
            int[] limits = limits(holder(s.owner));
            if (limits[2] >= 0 && s.others() >= limits[2]) {
                throw new Refused(tooMany);
            }
            if (s.others() == 0) {
                limit(holder(s.owner), 1);
            }
            m = new Member(a.id, role);
            s.members.put(a.id, m);
        }
        m.role = role;
        m.usn = s.next();
        s.removed.remove(a.id);
        s.requests.remove(a.id);
    }

    private JsonObject link(Store.Account a, JsonObject in) throws Refused {
        Space s = space(in);
        member(s, a);
        if (s.linkKey == null) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            s.linkKey = Store.hex(key);
            s.linkTime = Long.toString(System.currentTimeMillis());
        }
        return put(ok(), "spaceId", s.id, "key", s.linkKey, "timestamp", s.linkTime,
                "url", base + "/cospace/join?guid=" + s.id + "&timestamp=" + s.linkTime + "&key=" + s.linkKey);
    }

    interface Change {
        void apply(Space s) throws Exception;
    }

    /**
     * A change to the space by a member of at most the given role; answers what changed after the
     * client's updateCount (at least this change), as UpdateDataBean reads it.
     */
    private JsonObject change(Store.Account a, JsonObject in, int role, Change change) throws Exception {
        Space s = space(in);
        Member m = member(s, a);
        need(m, role);
        if (!s.active && role != OWNER) {
            throw new Refused(11010);
        }
        int before = s.usn;
        change.apply(s);
        return changes(s, Math.min(before, num(in, "updateCount", before)));
    }

    private JsonObject changes(Space s, int since) {
        JsonObject reply = put(ok(), "space", proto(s));
        for (int type = 2; type <= 5; type++) {
            String key = new String[]{"notebooks", "notes", "members", "tombstones"}[type - 2];
            put(reply, key, toArray(items(s, type, since)));
        }
        return reply;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    // --- lists

    private JsonObject spaceList(Store.Account a, JsonObject in) {
        JsonArray list = new JsonArray();
        Set<String> known = new HashSet<>();
        for (JsonElement id : array(in, "clientSpaceIds")) {
            known.add(id.getAsString());
        }
        for (Space s : spaces.values()) {
            Member m = s.member(a.id);
            if (m != null && (s.active || m.user == s.owner)) {
                refresh(s);
                list.add(proto(s));
                known.remove(s.id);
            }
        }
        for (String id : known) {
            list.add(obj("uuid", id, "isActive", false, "isTombstone", true));
        }
        int usn;
        synchronized (a) {
            usn = a.updateCount;
        }
        return put(ok(), "space", list, "notebookLimit", NOTEBOOK_LIMIT, "payWalls", payWalls(), "monolithUsn", usn);
    }

    private JsonObject spaceData(Store.Account a, JsonObject in) throws Refused {
        Space s = space(in);
        member(s, a);
        JsonObject reply = ok();
        for (JsonElement e : array(in, "entityListData")) {
            JsonObject entity = e.getAsJsonObject();
            int type = num(entity, "entityType", 0);
            if (type >= 2 && type <= 5) {
                String list = new String[]{"notebookList", "noteList", "memberList", "tombstoneList"}[type - 2];
                String key = new String[]{"notebooks", "noteMetadata", "members", "tombstones"}[type - 2];
                List<JsonObject> items = items(s, type, num(in, "updateCount", -1));
                put(reply, list, page(new JsonObject(), key, items, num(entity, "offset", 0)));
            }
        }
        return reply;
    }

    private JsonObject list(Store.Account a, JsonObject in, int type, String key) throws Refused {
        Space s = space(in);
        member(s, a);
        return page(ok(), key, items(s, type, num(in, "updateCount", -1)), num(in, "offset", 0));
    }

    private static JsonObject page(JsonObject reply, String key, List<JsonObject> items, int offset) {
        int from = Math.max(0, Math.min(offset, items.size()));
        int to = Math.min(items.size(), from + PAGE);
        reply.add(key, toArray(items.subList(from, to)));
        reply.addProperty("offset", to);
        reply.addProperty("total", items.size());
        return reply;
    }

    /** Entities of the type (2 notebooks, 3 notes, 4 members, 5 tombstones) changed after since, in order of change. */
    private List<JsonObject> items(Space s, int type, int since) {
        List<Object[]> changed = new ArrayList<>();
        if (type == 2) {
            s.notebooks.values().forEach(nb -> changed.add(new Object[]{nb.usn, notebookItem(s, nb)}));
        } else if (type == 3) {
            s.notes.values().forEach(n -> changed.add(new Object[]{n.usn, noteItem(s, n)}));
        } else if (type == 4) {
            s.members.values().forEach(m -> changed.add(new Object[]{m.usn, memberItem(s, m)}));
        } else {
            s.tombstones.forEach(t -> changed.add(new Object[]{t.usn, tombstoneItem(s, t)}));
        }
        changed.removeIf(c -> (Integer) c[0] <= since);
        changed.sort(Comparator.comparingInt(c -> (Integer) c[0]));
        List<JsonObject> items = new ArrayList<>();
        changed.forEach(c -> items.add((JsonObject) c[1]));
        return items;
    }

    private JsonObject proto(Space s) {
        int notes = 0;
        int active = 0;
        for (SpaceNote n : s.notes.values()) {
            notes = Math.max(notes, n.usn);
            active += n.active ? 1 : 0;
        }
        int notebooks = 0;
        for (SpaceNotebook nb : s.notebooks.values()) {
            notebooks = Math.max(notebooks, nb.usn);
        }
        int members = 0;
        for (Member m : s.members.values()) {
            members = Math.max(members, m.usn);
        }
        int tombstones = 0;
        for (Tombstone t : s.tombstones) {
            tombstones = Math.max(tombstones, t.usn);
        }
        return obj("isActive", s.active, "isTombstone", false, "isSharing", s.others() > 0, "uuid", s.id,
                "name", s.name, "joinPermission", s.joinPermission, "ownerId", Integer.toString(s.owner),
                "createUser", user(s.owner), "updateUser", user(s.updater), "updateUserId", s.updater,
                "createTs", s.created, "updateTs", s.updated, "shardId", SHARD, "noteCount", active,
                "spaceUpdateCount", s.usn, "notesUpdateCount", notes, "notebooksUpdateCount", notebooks,
                "membersUpdateCount", members, "tombstoneUpdateCount", tombstones);
    }

    private JsonObject user(int id) {
        Store.Account a = store.byId(id);
        return obj("nickName", a == null ? "" : nick(a));
    }

    private JsonObject notebookItem(Space s, SpaceNotebook nb) {
        Store.Account h = store.byId(nb.holder);
        String name = "";
        if (h != null) {
            synchronized (h) {
                Notebook stored = h.notebooks.get(nb.guid);
                name = stored == null ? "" : stored.getName();
            }
        }
        int count = 0;
        for (SpaceNote n : s.notes.values()) {
            count += n.active && n.notebook.equals(nb.guid) ? 1 : 0;
        }
        return obj("notebookId", nb.guid, "notebookName", name, "createTs", nb.created, "updateTs", nb.updated,
                "createUserId", Integer.toString(nb.creator), "updateUserId", Integer.toString(nb.updater),
                "spaceId", s.id, "noteCount", count, "isActive", nb.active, "hasOuter", false);
    }

    private static JsonObject noteItem(Space s, SpaceNote n) {
        return obj("noteId", n.guid, "notebookId", n.notebook, "spaceId", s.id, "updateUserId", n.updater,
                "updateTs", n.updated, "isActive", n.active, "hasOuterUser", false, "outerUserCount", 0);
    }

    private JsonObject memberItem(Space s, Member m) {
        Store.Account a = store.byId(m.user);
        return obj("profileInfo", obj("nickName", a == null ? "" : nick(a)), "userId", Integer.toString(m.user),
                "spaceId", s.id, "role", m.role, "joinTime", m.joined, "isActive", m.active);
    }

    private static JsonObject tombstoneItem(Space s, Tombstone t) {
        return obj("guid", t.guid, "type", t.type, "spaceId", s.id);
    }

    // --- notebooks and notes

    private static SpaceNotebook spaceNotebook(Space s, String guid) throws Refused {
        SpaceNotebook nb = guid == null ? null : s.notebooks.get(guid);
        if (nb == null) {
            throw new Refused(11023);
        }
        return nb;
    }

    private static SpaceNote spaceNote(Space s, String guid) throws Refused {
        SpaceNote n = guid == null ? null : s.notes.get(guid);
        if (n == null) {
            throw new Refused(11022);
        }
        return n;
    }

    private Space owningSpace(String notebookGuid) {
        for (Space s : spaces.values()) {
            if (s.notebooks.containsKey(notebookGuid)) {
                return s;
            }
        }
        return null;
    }

    private static void touch(Space s, SpaceNotebook nb, Store.Account a) {
        nb.updater = a.id;
        nb.updated = System.currentTimeMillis();
        nb.usn = s.next();
    }

    private static void touch(Space s, SpaceNote n, Store.Account a) {
        n.updater = a.id;
        n.updated = System.currentTimeMillis();
        n.usn = s.next();
    }

    /** A new notebook of the space, in the owner's account. */
    private void addNotebook(Space s, Store.Account a, String name) throws Refused {
        if (s.notebooks.size() >= NOTEBOOK_LIMIT) {
            throw new Refused(11013);
        }
        Store.Account h = holder(s.owner);
        Notebook notebook = new Notebook();
        synchronized (h) {
            for (Notebook other : h.notebooks.values()) {
                if (name == null || name.trim().isEmpty() || other.getName().equalsIgnoreCase(name)) {
                    throw new Refused(11030);
                }
            }
            notebook.setGuid(Store.guid());
            notebook.setName(name);
            notebook.setServiceCreated(System.currentTimeMillis());
            notebook.setServiceUpdated(notebook.getServiceCreated());
            notebook.setUpdateSequenceNum(h.nextUsn());
            h.notebooks.put(notebook.getGuid(), notebook);
        }
        SpaceNotebook nb = new SpaceNotebook(notebook.getGuid(), h.id, a.id);
        nb.seen = notebook.getUpdateSequenceNum();
        s.notebooks.put(nb.guid, nb);
        touch(s, nb, a);
    }

    /** Moves the note in its holder's note store (the holder's lock held). */
    private static void moveInStore(Store.Account h, String noteGuid, String notebookGuid) {
        Note note = h.notes.get(noteGuid);
        if (note != null && !notebookGuid.equals(note.getNotebookGuid())) {
            note.setNotebookGuid(notebookGuid);
            note.setUpdateSequenceNum(h.nextUsn());
        }
    }

    /** Puts the note at the space's root ("" or null) or into a space notebook of its holder. */
    private void place(Space s, SpaceNote n, String notebookGuid, Store.Account a) throws Refused {
        SpaceNotebook nb = notebookGuid == null || notebookGuid.isEmpty() ? null : spaceNotebook(s, notebookGuid);
        if (nb != null && nb.holder != n.holder) {
            throw new Refused(11004);
        }
        Store.Account h = holder(n.holder);
        synchronized (h) {
            if (nb != null) {
                moveInStore(h, n.guid, nb.guid);
            }
            n.seen = h.notes.get(n.guid).getUpdateSequenceNum();
        }
        n.notebook = nb == null ? "" : nb.guid;
        touch(s, n, a);
    }

    private static void active(Space s, Store.Account a, JsonArray guids, boolean active) throws Refused {
        for (JsonElement guid : guids) {
            SpaceNote n = spaceNote(s, guid.getAsString());
            if (n.active == active) {
                throw new Refused(active ? 11039 : 11031);
            }
        }
        for (JsonElement guid : guids) {
            SpaceNote n = s.notes.get(guid.getAsString());
            n.active = active;
            touch(s, n, a);
        }
    }

    /** The notebook and its notes leave the space; they stay in the holder's note store. */
    private static void leave(Space s, SpaceNotebook nb) {
        for (Iterator<SpaceNote> it = s.notes.values().iterator(); it.hasNext(); ) {
            SpaceNote n = it.next();
            if (n.notebook.equals(nb.guid)) {
                it.remove();
                s.drop(n.guid, 3);
            }
        }
        s.notebooks.remove(nb.guid);
        s.drop(nb.guid, 2);
    }

    private void expunge(Space s, SpaceNotebook nb) throws Refused {
        Store.Account h = holder(nb.holder);
        synchronized (h) {
            if (nb.guid.equals(h.defaultNotebook)) {
                throw new Refused(11004);
            }
            h.notes.values().removeIf(note -> {
                if (nb.guid.equals(note.getNotebookGuid())) {
                    h.expunge("note", note.getGuid());
                    return true;
                }
                return false;
            });
            h.notebooks.remove(nb.guid);
            h.expunge("notebook", nb.guid);
        }
        leave(s, nb);
    }

    private void expunge(Space s, SpaceNote n) throws Refused {
        Store.Account h = holder(n.holder);
        synchronized (h) {
            if (h.notes.remove(n.guid) != null) {
                h.expunge("note", n.guid);
            }
        }
        s.notes.remove(n.guid);
        s.drop(n.guid, 3);
    }

    /** The holder's stored note of a space record, or null (the holder's lock is taken). */
    private Note held(SpaceNote n) {
        Store.Account h = store.byId(n.holder);
        if (h == null) {
            return null;
        }
        synchronized (h) {
            Note note = h.notes.get(n.guid);
            return note == null ? null : new Note(note);
        }
    }

    /**
     * Brings the space up to its holders' note stores: notes and notebooks that the store changed,
     * moved or expunged take a new update count (or leave), and notes put into a space notebook
     * join the space.
     */
    private void refresh(Space s) {
        for (SpaceNotebook nb : new ArrayList<>(s.notebooks.values())) {
            Store.Account h = store.byId(nb.holder);
            Integer usn = null;
            if (h != null) {
                synchronized (h) {
                    Notebook stored = h.notebooks.get(nb.guid);
                    usn = stored == null ? null : stored.getUpdateSequenceNum();
                }
            }
            if (usn == null) {
                leave(s, nb);
            } else if (usn != nb.seen) {
                nb.seen = usn;
                nb.usn = s.next();
            }
        }
        for (SpaceNote n : new ArrayList<>(s.notes.values())) {
            Store.Account h = store.byId(n.holder);
            Note note = null;
            if (h != null) {
                synchronized (h) {
                    Note stored = h.notes.get(n.guid);
                    if (stored != null) {
                        note = new Note();
                        note.setUpdateSequenceNum(stored.getUpdateSequenceNum());
                        note.setNotebookGuid(stored.getNotebookGuid());
                    }
                }
            }
            SpaceNotebook in = note == null ? null : s.notebooks.get(note.getNotebookGuid());
            if (in != null && in.holder != n.holder) {
                in = null;
            }
            if (note == null || !n.notebook.isEmpty() && in == null) {
                s.notes.remove(n.guid);
                s.drop(n.guid, 3);
            } else if (note.getUpdateSequenceNum() != n.seen || in != null && !in.guid.equals(n.notebook)) {
                n.seen = note.getUpdateSequenceNum();
                n.notebook = in != null ? in.guid : n.notebook;
                n.usn = s.next();
            }
        }
        for (SpaceNotebook nb : s.notebooks.values()) {
            Store.Account h = store.byId(nb.holder);
            if (h == null) {
                continue;
            }
            Map<String, Integer> added = new LinkedHashMap<>();
            synchronized (h) {
                for (Note note : h.notes.values()) {
                    if (nb.guid.equals(note.getNotebookGuid()) && !s.notes.containsKey(note.getGuid())) {
                        added.put(note.getGuid(), note.getUpdateSequenceNum());
                    }
                }
            }
            for (Map.Entry<String, Integer> e : added.entrySet()) {
                SpaceNote n = new SpaceNote(e.getKey(), nb.holder, nb.holder);
                n.notebook = nb.guid;
                n.seen = e.getValue();
                n.usn = s.next();
                s.notes.put(n.guid, n);
                s.revive(n.guid);
            }
        }
    }

    // --- the space shard

    /** A note of a space the account is an active member of, as the holder stores it, or null. */
    private synchronized Note stored(Store.Account a, String guid) {
        for (Space s : spaces.values()) {
            SpaceNote n = s.notes.get(guid);
            if (n != null && s.active && s.member(a.id) != null) {
                return held(n);
            }
        }
        return null;
    }

    private synchronized Note readNote(Store.Account a, String guid, NoteResultSpec spec) throws Exception {
        Note note = stored(a, guid);
        if (note == null) {
            throw NoteStoreService.notFound("Note.guid", guid);
        }
        // Only the content and the three resource bodies follow the spec here; the spec's other
        // flags (shared notes, application data, account limits) are never read, so the copy keeps
        // whatever of those the holder's stored note carries, while the EDAM note store fills
        // those parts only when the spec asks for them.
        if (spec == null || !spec.isIncludeContent()) {
            note.setContent(null);
        }
        for (Resource r : note.getResources() == null ? new ArrayList<Resource>() : note.getResources()) {
            if ((spec == null || !spec.isIncludeResourcesData()) && r.getData() != null) {
                r.getData().setBody(null);
            }
            if ((spec == null || !spec.isIncludeResourcesRecognition()) && r.getRecognition() != null) {
                r.getRecognition().setBody(null);
            }
            if ((spec == null || !spec.isIncludeResourcesAlternateData()) && r.getAlternateData() != null) {
                r.getAlternateData().setBody(null);
            }
        }
        for (Space s : spaces.values()) {
            Member m = s.notes.containsKey(guid) ? s.member(a.id) : null;
            if (m != null && m.role == MEMBER) {
                NoteRestrictions restrictions = new NoteRestrictions();
                restrictions.setNoUpdateTitle(true);
                restrictions.setNoUpdateContent(true);
                note.setRestrictions(restrictions);
            }
        }
        return note;
    }
}

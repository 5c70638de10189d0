/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * Note versions: the server keeps each note's content as the note store changes it.
 */
package noteserver;

import com.evernote.edam.type.Note;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A version is taken each time createNote or updateNote stores a note whose content differs from
 * its last version: {ts, snapshot (the ENML), desc, uids {user id: [edit times]}}.
 * - GET /third/rte/version/list/{shard}/{guid}/offset/{ts}/limit/{n} (auth): the caller's note's
 *   versions older than ts, newest first, at most n: {code 200, more, data [...]}.
 * - POST /third/rte/version/create (auth) {guid, snapshot, desc, collaboraters}: adds a version
 *   (a restored one); {code 200}.
 * An unknown note or shard answers 404.
 */
public final class NoteVersionRest {
    static final String LIST = "/third/rte/version/list/";

    static final class Version {
        long ts;
        String snapshot;
        String desc;
        Map<String, List<Long>> uids;
    }

    /** Versions by note guid, oldest first. */
    private final Map<String, List<Version>> versions = new HashMap<>();

    private NoteVersionRest() {
    }

    public static void register(NoteServer server) {
        NoteVersionRest v = new NoteVersionRest();
        server.store.noteListeners.add((account, note) -> v.noteStored(account, note));
        server.rest.route("GET", LIST, req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            // shard/guid/offset/ts/limit/n
            String[] parts = req.path.substring(LIST.length()).split("/");
            if (parts.length != 6 || !parts[0].equals(Store.SHARD) || !parts[2].equals("offset") || !parts[4].equals("limit")
                    || !owns(req.account, parts[1])) {
                return Rest.Response.status(404);
            }
            long before;
            int limit;
            try {
                before = Long.parseLong(parts[3]);
                limit = Integer.parseInt(parts[5]);
            } catch (NumberFormatException e) {
                return Rest.Response.status(400);
            }
            List<Version> older = new ArrayList<>();
            synchronized (v) {
                for (Version version : v.versions.getOrDefault(parts[1], Collections.emptyList())) {
                    if (version.ts < before) {
                        older.add(version);
                    }
                }
            }
            Collections.reverse(older);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 200);
            answer.put("more", older.size() > Math.max(0, limit));
            answer.put("data", older.subList(0, Math.min(older.size(), Math.max(0, limit))));
            return Rest.Response.json(answer);
        });
        server.rest.route("POST", "/third/rte/version/create", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            JsonObject in = req.json();
            String guid = ProfileRest.string(in, "guid");
            if (!owns(req.account, guid) || !in.has("snapshot")) {
                return Rest.Response.status(404);
            }
            Map<String, List<Long>> uids = in.has("collaboraters")
                    ? new Gson().fromJson(in.get("collaboraters"), new TypeToken<Map<String, List<Long>>>() { }.getType()) : null;
            v.add(guid, ProfileRest.string(in, "snapshot"), in.has("desc") ? ProfileRest.string(in, "desc") : null, uids, req.account);
            return Rest.Response.json(Collections.singletonMap("code", 200));
        });
    }

    private static boolean owns(Store.Account account, String guid) {
        synchronized (account) {
            return account.notes.containsKey(guid);
        }
    }

    private synchronized void noteStored(Store.Account account, Note note) {
        List<Version> list = versions.get(note.getGuid());
        if (list == null || !list.get(list.size() - 1).snapshot.equals(note.getContent())) {
            add(note.getGuid(), note.getContent(), null, null, account);
        }
    }

    private synchronized void add(String guid, String snapshot, String desc, Map<String, List<Long>> uids, Store.Account by) {
        List<Version> list = versions.computeIfAbsent(guid, g -> new ArrayList<>());
        Version version = new Version();
        // strictly increasing, as the list pages by time
        version.ts = Math.max(System.currentTimeMillis(), list.isEmpty() ? 0 : list.get(list.size() - 1).ts + 1);
        version.snapshot = snapshot;
        version.desc = desc;
        version.uids = uids != null && !uids.isEmpty() ? uids
                : Collections.singletonMap(String.valueOf(by.id), Collections.singletonList(version.ts));
        list.add(version);
    }
}

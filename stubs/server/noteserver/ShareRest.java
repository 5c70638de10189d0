/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * Note sharing REST paths: public links (served as a page), members, contacted users,
 * notifications and invitations (printed in the log; nothing is mailed).
 */
package noteserver;

import com.evernote.edam.type.Note;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A note's sharing, made by its owner: a public link (key, link privilege 0 locked, 1 ask to
 * join, 2 join directly; edit permission) and members with their privilege. GET /s/note?key=
 * serves the note's page while the link lives.
 *
 * JSON posts, answered {"code", ...} (200 done; 4001 no public link; 403 not the owner or not
 * allowed; 404 unknown note; 401 unknown token):
 * - /third/privilege/ (the caller's "token"): getPublicLink, fetchSharedPublicLinkPrivilege
 *   (userRole 2 owner, 1 member, 0 other; 4001 for a note the caller cannot see, as a join link
 *   to it has no public link), updatePublicLinkPrivilege, saveSharedPrivilege
 *   (recipients that are accounts become members and contacts of each other), 
 *   fetchValidSharedPrivilegeList (the owner first), joinSharedNote (link privilege 2),
 *   quitSharing, sendNotification (to the receivers, or for an application to join to the
 *   owner), sendPublicLinkInvitationEmail;
 * - /third/profile/fetchContactedUserList, searchContactedUserList: the users the caller shared
 *   with or joined, latest first;
 * - /third/share/note/: v1/shareForPublic and v1/preShare ("authToken") make the public link and
 *   answer it; check, stopSharing (by guid, token md5(guid + timeStamp + "SC" / "ST")) and
 *   batchStopSharing ("authToken", token md5(sorted guids + timeStamp + "BST")).
 */
public final class ShareRest {
    /**
     * Holds each note's sharing in a Share keyed by note guid, created by `shareOf` on first use
     * with its owner. A two-way contact map records the time of each share or join. Token-checked
     * posts go through `post`, which resolves the caller from the named body field, stores it in
     * Store.CURRENT and runs the call under this instance's lock; check and stopSharing instead
     * verify an md5 signature inside the synchronized `signed`. A public link lives while
     * `share.key` is non-null: `link` assigns the key on first request, stopping clears it, and
     * `page` finds the share by key to render the owner's note with its ENML tags rewritten to
     * HTML.
     */
    static final String PAGE = "/s/note";
    private static final int DEFAULT_LINK_PRIVILEGE = 2;

    private static final class Share {
        final Store.Account owner;
        final String guid;
        String key;
        int linkPrivilege = DEFAULT_LINK_PRIVILEGE;
        int permission;
        final Map<Integer, Integer> members = new LinkedHashMap<>();

        Share(Store.Account owner, String guid) {
            this.owner = owner;
            this.guid = guid;
        }
    }

    private final NoteServer server;
    private final ProfileRest profiles;
    private final Map<String, Share> byGuid = new HashMap<>();
    /** Contacted users: account id -> other account id -> time of the last share. */
    private final Map<Integer, Map<Integer, Long>> contacts = new HashMap<>();

    private ShareRest(NoteServer server) {
        this.server = server;
        this.profiles = ProfileRest.of(server.store);
    }

    public static void register(NoteServer server) {
        ShareRest s = new ShareRest(server);
        String privilege = "/third/privilege/";
        s.post(privilege + "getPublicLink", "token", s::getPublicLink);
        s.post(privilege + "fetchSharedPublicLinkPrivilege", "token", s::fetchLinkPrivilege);
        s.post(privilege + "updatePublicLinkPrivilege", "token", s::updateLinkPrivilege);
        s.post(privilege + "saveSharedPrivilege", "token", s::saveSharedPrivilege);
        s.post(privilege + "fetchValidSharedPrivilegeList", "token", s::memberships);
        s.post(privilege + "joinSharedNote", "token", s::join);
        s.post(privilege + "quitSharing", "token", s::quit);
        s.post(privilege + "sendNotification", "token", s::sendNotification);
        s.post(privilege + "sendPublicLinkInvitationEmail", "token", s::sendInvitation);
        s.post("/third/profile/fetchContactedUserList", "token", (a, in) -> s.contactedUsers(a, in, false));
        s.post("/third/profile/searchContactedUserList", "token", (a, in) -> s.contactedUsers(a, in, true));
        String share = "/third/share/note/";
        s.post(share + "v1/shareForPublic", "authToken", (a, in) -> s.shareForPublic(a, in, false));
        s.post(share + "v1/preShare", "authToken", (a, in) -> s.shareForPublic(a, in, true));
        s.post(share + "batchStopSharing", "authToken", s::batchStop);
        server.rest.route("POST", share + "check", req -> s.signed(req.json(), "SC", false));
        server.rest.route("POST", share + "stopSharing", req -> s.signed(req.json(), "ST", true));
        server.rest.route("GET", PAGE, req -> s.page(req.query.get("key")));
    }

    private interface Call {
        Rest.Response call(Store.Account caller, JsonObject in) throws Exception;
    }

    /** A JSON post whose tokenField names the caller; an unknown token answers code 401. */
    private void post(String path, String tokenField, Call call) {
        server.rest.route("POST", path, req -> {
            JsonObject in = req.json();
            Store.Account caller = server.store.byToken(ProfileRest.string(in, tokenField));
            Store.CURRENT.set(caller);
            if (caller == null) {
                return Rest.Response.json(answer(401, null));
            }
            synchronized (this) {
                return call.call(caller, in);
            }
        });
    }

    static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", code == 200 ? "" : "failed");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static Rest.Response code(int code) {
        return Rest.Response.json(answer(code, null));
    }

    /** The caller's own note, or null. */
    private static Note ownNote(Store.Account caller, String guid) {
        synchronized (caller) {
            return caller.notes.get(guid);
        }
    }

    private Share shareOf(Store.Account owner, String guid) {
        return byGuid.computeIfAbsent(guid, g -> new Share(owner, g));
    }

    private String link(Share share) {
        if (share.key == null) {
            share.key = Store.guid();
        }
        return server.base + PAGE + "?key=" + share.key;
    }

    private void contacted(Store.Account a, Store.Account b) {
        long now = System.currentTimeMillis();
        contacts.computeIfAbsent(a.id, k -> new HashMap<>()).put(b.id, now);
        contacts.computeIfAbsent(b.id, k -> new HashMap<>()).put(a.id, now);
    }

    private static int number(JsonObject in, String name, int otherwise) {
        try {
            return Integer.parseInt(ProfileRest.string(in, name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // --- /third/privilege

    private Rest.Response getPublicLink(Store.Account caller, JsonObject in) {
        Note note = ownNote(caller, ProfileRest.string(in, "guid"));
        if (note == null) {
            return code(403);
        }
        Share share = shareOf(caller, note.getGuid());
        boolean fresh = share.key == null;
        String link = link(share);
        if (fresh) {
            share.linkPrivilege = number(in, "linkPrivilege", share.linkPrivilege);
            share.permission = number(in, "permission", share.permission);
        }
        Map<String, Object> answer = answer(200, null);
        answer.put("owner", profiles.profile(caller).nickname);
        answer.put("title", note.getTitle());
        answer.put("content", text(note.getContent(), 100));
        answer.put("contentClass", note.getAttributes() == null ? null : note.getAttributes().getContentClass());
        answer.put("publicLink", link);
        return Rest.Response.json(answer);
    }

    private Rest.Response fetchLinkPrivilege(Store.Account caller, JsonObject in) {
        String guid = ProfileRest.string(in, "guid");
        Share share = byGuid.get(guid);
        boolean owner = share != null ? share.owner == caller : ownNote(caller, guid) != null;
        if (share == null && !owner) {
            return code(4001);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userRole", owner ? 2 : share.members.containsKey(caller.id) ? 1 : 0);
        data.put("permission", share == null ? 0 : share.permission);
        data.put("privilege", share == null ? DEFAULT_LINK_PRIVILEGE : share.linkPrivilege);
        data.put("guid", guid);
        return Rest.Response.json(answer(share == null || share.key == null ? 4001 : 200, data));
    }

    private Rest.Response updateLinkPrivilege(Store.Account caller, JsonObject in) {
        Share share = byGuid.get(ProfileRest.string(in, "guid"));
        if (share == null || share.owner != caller) {
            return code(share == null ? 404 : 403);
        }
        share.linkPrivilege = number(in, "privilege", share.linkPrivilege);
        share.permission = number(in, "permission", share.permission);
        return code(200);
    }

    private Rest.Response saveSharedPrivilege(Store.Account caller, JsonObject in) {
        Note note = ownNote(caller, ProfileRest.string(in, "guid"));
        if (note == null) {
            return code(403);
        }
        Share share = shareOf(caller, note.getGuid());
        JsonObject data = JsonParser.parseString(ProfileRest.string(in, "saveData")).getAsJsonObject();
        List<Map<String, Object>> recipients = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("recipientList")) {
            JsonObject r = element.getAsJsonObject();
            Store.Account account = r.has("userId") ? ProfileRest.byId(server.store, ProfileRest.string(r, "userId"))
                    : server.store.find(r.has("phone") ? ProfileRest.string(r, "phone") : ProfileRest.string(r, "email"));
            int privilege = number(r, "privilege", 0);
            Map<String, Object> recipient = new LinkedHashMap<>();
            recipient.put("email", r.has("email") ? ProfileRest.string(r, "email") : null);
            recipient.put("phone", r.has("phone") ? ProfileRest.string(r, "phone") : null);
            recipient.put("privilege", privilege);
            if (account != null && account != caller) {
                Integer before = share.members.put(account.id, privilege);
                contacted(caller, account);
                recipient.put("userId", String.valueOf(account.id));
                recipient.put("account", account.email != null ? account.email : account.username);
                recipient.put("prePrivilege", before == null ? 0 : before);
                recipient.put("id", account.id);
            } else {
                System.out.println("[noteserver] invitation to " + recipient.get(r.has("phone") ? "phone" : "email")
                        + " for note " + note.getGuid() + ": no account, nothing sent");
            }
            recipients.add(recipient);
        }
        Map<String, Object> answer = answer(200, null);
        answer.put("recipientList", recipients);
        return Rest.Response.json(answer);
    }

    private Rest.Response memberships(Store.Account caller, JsonObject in) {
        String guid = ProfileRest.string(in, "guid");
        Share share = byGuid.get(guid);
        Store.Account owner = share != null ? share.owner : ownNote(caller, guid) != null ? caller : null;
        if (owner == null || (owner != caller && !share.members.containsKey(caller.id))) {
            return code(owner == null ? 404 : 403);
        }
        List<Map<String, Object>> memberships = new ArrayList<>();
        memberships.add(membership(owner, owner, null));
        if (share != null) {
            for (Map.Entry<Integer, Integer> member : share.members.entrySet()) {
                Store.Account account = server.store.byId(member.getKey());
                if (account != null) {
                    memberships.add(membership(account, owner, member.getValue()));
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", memberships.size());
        data.put("memberships", memberships);
        return Rest.Response.json(answer(200, data));
    }

    private Map<String, Object> membership(Store.Account account, Store.Account owner, Integer privilege) {
        Map<String, Object> membership = new LinkedHashMap<>();
        membership.put("privilege", privilege);
        membership.put("recipientUserId", account.id);
        membership.put("sharerUserId", String.valueOf(owner.id));
        membership.put("displayName", profiles.profile(account).nickname);
        return membership;
    }

    private Rest.Response join(Store.Account caller, JsonObject in) {
        Share share = byGuid.get(ProfileRest.string(in, "guid"));
        if (share == null || share.key == null) {
            return code(4001);
        }
        if (share.owner != caller && !share.members.containsKey(caller.id)) {
            if (share.linkPrivilege != 2) {
                return code(403);
            }
            share.members.put(caller.id, share.permission);
            contacted(caller, share.owner);
        }
        return code(200);
    }

    private Rest.Response quit(Store.Account caller, JsonObject in) {
        Share share = byGuid.get(ProfileRest.string(in, "guid"));
        return code(share != null && share.members.remove(caller.id) != null ? 200 : 404);
    }

    private Rest.Response sendNotification(Store.Account caller, JsonObject in) {
        String guid = ProfileRest.string(in, "guid");
        List<String> receivers = new ArrayList<>();
        JsonArray ids = in.has("receiverId") && in.get("receiverId").isJsonArray() ? in.getAsJsonArray("receiverId") : new JsonArray();
        for (JsonElement id : ids) {
            receivers.add(id.getAsString());
        }
        Share share = byGuid.get(guid);
        if (receivers.isEmpty() && share != null) {
            receivers.add(String.valueOf(share.owner.id));
        }
        if (receivers.isEmpty()) {
            Map<String, Object> answer = answer(404, null);
            answer.put("code", "404");
            return Rest.Response.json(answer);
        }
        System.out.println("[noteserver] notification " + ProfileRest.string(in, "subType") + " about note " + guid
                + " from user " + caller.id + " to users " + receivers);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "200");
        answer.put("data", "");
        return Rest.Response.json(answer);
    }

    private Rest.Response sendInvitation(Store.Account caller, JsonObject in) {
        JsonArray emails = in.has("emailList") && in.get("emailList").isJsonArray() ? in.getAsJsonArray("emailList") : new JsonArray();
        System.out.println("[noteserver] invitation emails from user " + caller.id + " to " + emails + " with "
                + ProfileRest.string(in, "publicLink") + ": no mail is sent");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", emails.size() == 0 ? "400" : "200");
        answer.put("data", "");
        return Rest.Response.json(answer);
    }

    private Rest.Response contactedUsers(Store.Account caller, JsonObject in, boolean search) {
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(contacts.getOrDefault(caller.id, new HashMap<>()).entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        String key = ProfileRest.string(in, "searchKey").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : entries) {
            Store.Account account = server.store.byId(entry.getKey());
            if (account == null) {
                continue;
            }
            Map<String, Object> user = profiles.contact(account);
            user.put("contactTime", String.valueOf(entry.getValue()));
            user.put("active", 1);
            if (!search || String.valueOf(user.get("nickName")).toLowerCase(Locale.ROOT).contains(key)
                    || String.valueOf(user.get("account")).toLowerCase(Locale.ROOT).contains(key)) {
                users.add(user);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (search) {
            data.put("contactUserList", users);
            data.put("size", users.size());
        } else {
            int offset = Math.max(0, number(in, "offset", 0));
            int pageSize = Math.max(1, number(in, "pageSize", 20));
            data.put("totalCount", users.size());
            data.put("contactedUsers", users.subList(Math.min(offset, users.size()), Math.min(offset + pageSize, users.size())));
            data.put("offset", offset);
            data.put("pageSize", pageSize);
        }
        return Rest.Response.json(answer(200, data));
    }

    // --- /third/share/note

    private Rest.Response shareForPublic(Store.Account caller, JsonObject in, boolean preShare) {
        Note note = ownNote(caller, ProfileRest.string(in, "noteGuid"));
        if (note == null) {
            return code(404);
        }
        String link = link(shareOf(caller, note.getGuid()));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("status", preShare ? (Object) 1 : "1");
        content.put("title", note.getTitle());
        content.put(preShare ? "description" : "summary", text(note.getContent(), 100));
        content.put(preShare ? "webPageUrl" : "targetUrl", link);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 200);
        answer.put("message", "");
        answer.put("content", content);
        return Rest.Response.json(answer);
    }

    /** check ("SC": whether the note has a public link) and stopSharing ("ST"). */
    private synchronized Rest.Response signed(JsonObject in, String suffix, boolean stop) {
        String guid = ProfileRest.string(in, "guid");
        if (!Store.hex(Store.md5((guid + ProfileRest.string(in, "timeStamp") + suffix).getBytes(StandardCharsets.UTF_8)))
                .equals(ProfileRest.string(in, "token"))) {
            return code(401);
        }
        Share share = byGuid.get(guid);
        Store.CURRENT.set(share == null ? null : share.owner);
        if (stop) {
            if (share == null || share.key == null) {
                return code(404);
            }
            share.key = null;
            return code(200);
        }
        Map<String, Object> answer = answer(200, null);
        answer.put("content", java.util.Collections.singletonMap("exist", share != null && share.key != null));
        return Rest.Response.json(answer);
    }

    private Rest.Response batchStop(Store.Account caller, JsonObject in) {
        List<String> guids = new ArrayList<>();
        if (in.has("guidArr") && in.get("guidArr").isJsonArray()) {
            for (JsonElement guid : in.getAsJsonArray("guidArr")) {
                guids.add(guid.getAsString());
            }
        }
        guids.sort(null);
        String token = Store.hex(Store.md5((String.join("", guids) + ProfileRest.string(in, "timeStamp") + "BST")
                .getBytes(StandardCharsets.UTF_8)));
        if (!token.equals(ProfileRest.string(in, "token"))) {
            return code(401);
        }
        for (String guid : guids) {
            Share share = byGuid.get(guid);
            if (share != null && share.owner == caller) {
                share.key = null;
            }
        }
        return code(200);
    }

    /** The note behind a live public link, as a page. */
    private Rest.Response page(String key) {
        Share share = null;
        synchronized (this) {
            for (Share s : byGuid.values()) {
                if (key != null && key.equals(s.key)) {
                    share = s;
                }
            }
        }
        Note note = share == null ? null : ownNote(share.owner, share.guid);
        if (note == null || server.store.byId(share.owner.id) != share.owner) {
            return Rest.Response.status(404);
        }
        Store.CURRENT.set(share.owner);
        String body = note.getContent().replaceAll("(?s)<\\?xml.*?\\?>|<!DOCTYPE[^>]*>", "")
                .replaceAll("<en-note([^>]*)>", "<div$1>").replace("</en-note>", "</div>")
                .replaceAll("<en-media[^>]*/?>(</en-media>)?", "");
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(note.getTitle()) + "</title></head><body><h1>"
                + html(note.getTitle()) + "</h1>" + body + "</body></html>";
        return new Rest.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The start of the note's text, at most max characters. */
    static String text(String enml, int max) {
        String text = enml == null ? "" : enml.replaceAll("(?s)<\\?xml.*?\\?>|<!DOCTYPE[^>]*>", "").replaceAll("<[^>]*>", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
        return text.length() > max ? text.substring(0, max) : text;
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

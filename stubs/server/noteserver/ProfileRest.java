/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * Profile REST paths: public user profiles, users by id, uploaded files and shared contact cards.
 */
package noteserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * - GET /third/profile/public/restful/public-user-profile[?userId=]: {"userProfile": {userId,
 *   nickname, avatarUrl, introduction, backgroundImageUrl, registerTime}} of the user named, else
 *   of the caller (auth header). The nickname starts as the account's name (else its username).
 * - POST the same path (auth) with {nickname, isNicknameSet, introduction, isIntroductionSet,
 *   avatarUrl, isAvatarUrlSet, backgroundImageUrl, isBackgroundImageUrlSet}: changes the fields
 *   whose flag is set; an empty nickname answers 400.
 * - POST /third/profile/fetchUsersInfoById {"Id": [user ids], "token"}: {code 200, data
 *   {totalCount, contactedUsers [{userId, nickName, email, phone, iconUrl}]}}.
 * - POST /files/common-services/uploaded/single (auth, multipart: file, serviceType,
 *   serviceData {mime, extension}): stores the file and answers {"publicAccessUrl"}, which GET
 *   serves to anyone.
 * - POST /third/everconnection/restful/v1/shareProfile (auth) {"profileId"}: {code 20000, url}, a
 *   page naming the card and who shared it, served by GET.
 */
public final class ProfileRest {
    /**
     * Keeps one ProfileRest per Store in a weak, synchronized map: `of` creates it on first use,
     * and ShareRest fetches the same instance through `of`. Profiles, uploads and shared cards
     * live in plain maps that are only read or changed under this instance's lock. On first
     * access, `profile` creates a profile whose nickname comes from the account's name, or its
     * username when the name is empty. `contact` and `userProfile` build their JSON maps from that
     * profile. `register` adds the routes: reading and updating profiles, looking up users by id
     * with a body token, multipart uploads stored under a generated id plus the extension with
     * everything but letters and digits removed, and card pages rendered with escaped text.
     */
    private static final Map<Store, ProfileRest> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());
    static final String PROFILE = "/third/profile/public/restful/public-user-profile";
    static final String UPLOADED = "/files/common-services/uploaded/";
    static final String CARD = "/third/everconnection/card/";

    static final class Profile {
        String nickname;
        String introduction = "";
        String avatarUrl = "";
        String backgroundImageUrl = "";
    }

    private static final class Upload {
        final String mime;
        final byte[] data;

        Upload(String mime, byte[] data) {
            this.mime = mime;
            this.data = data;
        }
    }

    private final Store store;
    private final Map<Integer, Profile> profiles = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    /** Shared cards by key: the profile id and the account that shared it. */
    private final Map<String, Object[]> cards = new HashMap<>();

    private ProfileRest(Store store) {
        this.store = store;
    }

    /** The profiles of the server that holds the store. */
    static ProfileRest of(Store store) {
        return BY_STORE.computeIfAbsent(store, ProfileRest::new);
    }

    synchronized Profile profile(Store.Account account) {
        return profiles.computeIfAbsent(account.id, id -> {
            Profile profile = new Profile();
            profile.nickname = account.name != null && !account.name.isEmpty() ? account.name : account.username;
            return profile;
        });
    }

    /** A user as the contact lists name one. */
    Map<String, Object> contact(Store.Account account) {
        Profile profile = profile(account);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", String.valueOf(account.id));
        user.put("nickName", profile.nickname);
        user.put("email", account.email);
        user.put("phone", account.mobile);
        user.put("iconUrl", profile.avatarUrl);
        user.put("account", account.email != null ? account.email : account.username);
        return user;
    }

    private synchronized Map<String, Object> userProfile(Store.Account account) {
        Profile profile = profile(account);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", account.id);
        user.put("nickname", profile.nickname);
        user.put("avatarUrl", profile.avatarUrl);
        user.put("introduction", profile.introduction);
        user.put("backgroundImageUrl", profile.backgroundImageUrl);
        user.put("registerTime", account.created);
        return Collections.singletonMap("userProfile", user);
    }

    public static void register(NoteServer server) {
        ProfileRest p = of(server.store);
        server.rest.route("GET", PROFILE, req -> {
            String userId = req.query.get("userId");
            Store.Account account = req.account;
            if (userId != null) {
                try {
                    account = server.store.byId(Integer.parseInt(userId.trim()));
                } catch (NumberFormatException e) {
                    return Rest.Response.status(400);
                }
                if (account == null) {
                    return Rest.Response.status(404);
                }
            } else if (account == null) {
                return Rest.Response.status(401);
            }
            return Rest.Response.json(p.userProfile(account));
        });
        server.rest.route("POST", PROFILE, req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            JsonObject in = req.json();
            String nickname = flag(in, "isNicknameSet") ? string(in, "nickname").trim() : null;
            if (nickname != null && nickname.isEmpty()) {
                return Rest.Response.status(400);
            }
            synchronized (p) {
                Profile profile = p.profile(req.account);
                if (nickname != null) {
                    profile.nickname = nickname;
                }
                if (flag(in, "isIntroductionSet")) {
                    profile.introduction = string(in, "introduction");
                }
                if (flag(in, "isAvatarUrlSet")) {
                    profile.avatarUrl = string(in, "avatarUrl");
                }
                if (flag(in, "isBackgroundImageUrlSet")) {
                    profile.backgroundImageUrl = string(in, "backgroundImageUrl");
                }
            }
            return Rest.Response.json(p.userProfile(req.account));
        });
        server.rest.route("POST", "/third/profile/fetchUsersInfoById", req -> {
            JsonObject in = req.json();
            Store.Account caller = server.store.byToken(string(in, "token"));
            Store.CURRENT.set(caller);
            if (caller == null) {
                return Rest.Response.status(401);
            }
            List<Map<String, Object>> users = new ArrayList<>();
            if (in.has("Id") && in.get("Id").isJsonArray()) {
                for (JsonElement id : in.getAsJsonArray("Id")) {
                    Store.Account account = byId(server.store, id.getAsString());
                    if (account != null) {
                        users.add(p.contact(account));
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalCount", users.size());
            data.put("contactedUsers", users);
            return Rest.Response.json(ShareRest.answer(200, data));
        });
        server.rest.route("POST", UPLOADED + "single", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            Map<String, Object[]> parts = multipart(req);
            Object[] file = parts.get("file");
            if (file == null) {
                return Rest.Response.status(400);
            }
            String mime = (String) file[0];
            String extension = "bin";
            Object[] serviceData = parts.get("serviceData");
            if (serviceData != null) {
                JsonObject data = com.google.gson.JsonParser.parseString(new String((byte[]) serviceData[1], StandardCharsets.UTF_8)).getAsJsonObject();
                mime = data.has("mime") ? string(data, "mime") : mime;
                extension = data.has("extension") ? string(data, "extension") : extension;
            }
            String id = Store.guid() + "." + extension.replaceAll("[^A-Za-z0-9]", "");
            synchronized (p) {
                p.uploads.put(id, new Upload(mime, (byte[]) file[1]));
            }
            return Rest.Response.json(Collections.singletonMap("publicAccessUrl", server.base + UPLOADED + id));
        });
        server.rest.route("GET", UPLOADED, req -> {
            Upload upload;
            synchronized (p) {
                upload = p.uploads.get(req.path.substring(UPLOADED.length()));
            }
            return upload == null ? Rest.Response.status(404) : new Rest.Response(200, upload.mime, upload.data);
        });
        server.rest.route("POST", "/third/everconnection/restful/v1/shareProfile", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            String profileId = string(req.json(), "profileId");
            if (profileId.isEmpty()) {
                return Rest.Response.json(ShareRest.answer(40000, null));
            }
            String key = Store.guid();
            synchronized (p) {
                p.cards.put(key, new Object[]{profileId, req.account});
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 20000);
            answer.put("message", "");
            answer.put("url", server.base + CARD + key);
            return Rest.Response.json(answer);
        });
        server.rest.route("GET", CARD, req -> {
            Object[] card;
            synchronized (p) {
                card = p.cards.get(req.path.substring(CARD.length()));
            }
            if (card == null) {
                return Rest.Response.status(404);
            }
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Card</title></head><body><p>Card "
                    + ShareRest.html((String) card[0]) + " shared by " + ShareRest.html(p.profile((Store.Account) card[1]).nickname)
                    + "</p></body></html>";
            return new Rest.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    static Store.Account byId(Store store, String id) {
        try {
            return store.byId(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean flag(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() && in.get(name).getAsBoolean();
    }

    static String string(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    /** The parts of a multipart/form-data body by name: {content type, bytes}. */
    private static Map<String, Object[]> multipart(Rest.Request req) {
        Map<String, Object[]> parts = new HashMap<>();
        String type = req.header("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = null;
            String contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int n = line.indexOf("name=\"");
                    name = n < 0 ? null : line.substring(n + 6, line.indexOf('"', n + 6));
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                byte[] data = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                parts.put(name, new Object[]{contentType, data});
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

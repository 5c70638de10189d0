/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The discovery (community) service: published notes, likes, saves, follows, tags, topics and
 * search, kept in memory, and the service's two web pages that publish a note and show it.
 */
package noteserver;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Under /third/discovery/client/restful/ (auth from the "auth" header or cookie; the reading calls
 * also answer without it). A note that its author publishes (POST public/blog-note/publish, sent by
 * the preview page /everhub/preview/GUID) becomes a blog note; its title, text, notebook and tags
 * are the note server's note as it is now (a note in the trash or expunged is not shown). A topic
 * (subject) is the notebook of published notes, its uuid the notebook's guid; the discovery tags are
 * the tag names of published notes. Likes, saves (a copy of the note in the saver's default
 * notebook), follows and the counters change what later calls return; unpublish removes the blog
 * note. Lists are newest first. Editorial parts (banners, categories) do not exist here;
 * category/page is not served.
 */
public final class DiscoveryRest {
    static final String PATH = "/third/discovery/client/restful/";

    /** One publication of a note. */
    static final class BlogNote {
        final int id;
        final Store.Account author;
        final String guid;
        final long publishTime = System.currentTimeMillis();
        String snapshotUrl;
        boolean unpublished;
        final Set<Integer> likedBy = new LinkedHashSet<>();
        final Set<Integer> savedBy = new LinkedHashSet<>();

        BlogNote(int id, Store.Account author, String guid) {
            this.id = id;
            this.author = author;
            this.guid = guid;
        }

        int score() {
            return likedBy.size() + savedBy.size();
        }
    }

    /** What the service keeps of a user. */
    static final class User {
        final String encryptedId = Store.hex(Store.md5(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
        final Set<Integer> following = new LinkedHashSet<>();
        final Set<Integer> followers = new LinkedHashSet<>();
        int newFollowers;
        boolean published;
        List<String> interestTags;
    }

    private final NoteServer server;
    /** Every publication, oldest first (unpublished ones stay, for cursors and topics). */
    private final List<BlogNote> blogNotes = new ArrayList<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> byEncryptedId = new HashMap<>();
    /** Discovery tag ids by lower-case name, in the order first seen. */
    private final Map<String, Integer> tagIds = new LinkedHashMap<>();

    private DiscoveryRest(NoteServer server) {
        this.server = server;
    }

    public static void register(NoteServer server) {
        DiscoveryRest d = new DiscoveryRest(server);
        d.route("GET", "public/v2/discovery/prehomepage", d::prehomepage);
        d.route("GET", "public/v2/discovery/homepage", d::homepage);
        d.route("GET", "public/discovery/card-holder", req -> "1".equals(req.query.get("cardHolderId"))
                ? Rest.Response.json(d.topicCards()) : notFound());
        d.route("GET", "list/notes/rec", d::recommended);
        d.route("GET", "public/subject/homepage", d::subject);
        d.route("GET", "public/tag/hot", req -> Rest.Response.json(Map.of("hotTagDetail", d.tags(true, req))));
        d.route("GET", "public/tag/more", req -> Rest.Response.json(Map.of("moreTagDetail", d.tags(false, req))));
        d.route("GET", "public/tag/note", d::tagNotes);
        d.route("GET", "public/search/blog-notes", d::search);
        d.route("GET", "public/blog-note", d::detail);
        d.route("GET", "public/blog-note/exists", req -> req.account == null ? Rest.Response.status(401)
                : Rest.Response.json(Map.of("exists", d.current(req.query.get("noteGuid")) != null)));
        d.route("POST", "public/blog-note/publish", d::publish);
        d.route("POST", "public/blog-note/unpublish", d::unpublish);
        d.route("POST", "public/blog-note/like", req -> d.like(req, true));
        d.route("POST", "public/blog-note/unlike", req -> d.like(req, false));
        d.route("POST", "public/blog-note/save", d::save);
        d.route("GET", "public/blog-user/homepage", d::userHomepage);
        d.route("GET", "public/blog-user/freshman", req -> req.account == null ? Rest.Response.status(401)
                : Rest.Response.json(Map.of("isFreshman", !d.user(req.account).published)));
        d.route("*", "public/blog-user/tags-of-interest", d::tagsOfInterest);
        d.route("POST", "public/blog-user/follow", d::follow);
        d.route("GET", "public/blog-user/follow/status", d::followStatus);
        d.route("GET", "public/blog-user/follower", d::followers);
        d.route("GET", "public/blog-user/follower/new-counter", req -> req.account == null ? Rest.Response.status(401)
                : Rest.Response.json(Map.of("counter", d.user(req.account).newFollowers)));
        // the words of a share card pass the audit: no word list here
        d.route("GET", "public/share/blog-note/check", req -> req.account == null ? Rest.Response.status(401) : success());
        // the WeChat mini-program code: a WeChat service, none here
        d.route("POST", "public/wx-mini-app/qr-code", req -> Rest.Response.json(Map.of()));
        server.rest.route("GET", "/everhub/", d::page);
    }

    /** A route of exactly this path, its work done under the service's lock. */
    private void route(String method, String path, Rest.Handler handler) {
        server.rest.route(method, PATH + path, req -> {
            if (!req.path.equals(PATH + path)) {
                return Rest.Response.status(404);
            }
            synchronized (this) {
                return handler.handle(req);
            }
        });
    }

    private static Rest.Response success() {
        return Rest.Response.json(Map.of("commonResponse", Map.of("commonCode", "SUCCESS")));
    }

    private static Rest.Response notFound() {
        return new Rest.Response(404, "application/json; charset=utf-8",
                "{\"commonResponse\":{\"commonCode\":\"NOT_FOUND\"}}".getBytes(StandardCharsets.UTF_8));
    }

    private static int number(Map<String, String> query, String name, int otherwise) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String blankToNull(String value) {
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    // ---- data

    private User user(Store.Account account) {
        return users.computeIfAbsent(account.id, id -> {
            User user = new User();
            byEncryptedId.put(user.encryptedId, id);
            return user;
        });
    }

    private Store.Account byEncryptedId(String encryptedId) {
        Integer id = encryptedId == null ? null : byEncryptedId.get(encryptedId);
        return id == null ? null : server.store.byId(id);
    }

    /** The author's note as it is now, or null when it is gone or in the trash. */
    private static Note note(BlogNote blogNote) {
        synchronized (blogNote.author) {
            Note note = blogNote.author.notes.get(blogNote.guid);
            return note != null && note.isActive() ? new Note(note) : null;
        }
    }

    /** The published blog note of a note guid whose note is there, or null. */
    private BlogNote current(String guid) {
        for (int i = blogNotes.size() - 1; i >= 0; i--) {
            BlogNote b = blogNotes.get(i);
            if (b.guid.equals(guid)) {
                return b.unpublished || note(b) == null ? null : b;
            }
        }
        return null;
    }

    /** The published blog notes whose notes are there, newest first. */
    private List<BlogNote> shown() {
        List<BlogNote> shown = new ArrayList<>();
        for (int i = blogNotes.size() - 1; i >= 0; i--) {
            BlogNote b = blogNotes.get(i);
            if (!b.unpublished && note(b) != null) {
                shown.add(b);
            }
        }
        return shown;
    }

    /** The id of the latest publication of a note guid (a cursor), or MAX_VALUE for none. */
    private int idOf(String guid) {
        for (int i = blogNotes.size() - 1; i >= 0; i--) {
            if (blogNotes.get(i).guid.equals(guid)) {
                return blogNotes.get(i).id;
            }
        }
        return Integer.MAX_VALUE;
    }

    /** The notes of a list older than the cursor id, at most size of them. */
    private static List<BlogNote> page(List<BlogNote> list, int beforeId, int size) {
        List<BlogNote> page = new ArrayList<>();
        for (BlogNote b : list) {
            if (b.id < beforeId && page.size() < size) {
                page.add(b);
            }
        }
        return page;
    }

    private static boolean hasMore(List<BlogNote> list, List<BlogNote> page) {
        return !page.isEmpty() && list.get(list.size() - 1) != page.get(page.size() - 1);
    }

    private static List<String> tagNames(BlogNote b, Note note) {
        List<String> names = new ArrayList<>();
        if (note.getTagGuids() != null) {
            synchronized (b.author) {
                for (String guid : note.getTagGuids()) {
                    Tag tag = b.author.tags.get(guid);
                    if (tag != null) {
                        names.add(tag.getName());
                    }
                }
            }
        }
        return names;
    }

    private static String nickname(Store.Account account) {
        return account.name != null && !account.name.isEmpty() ? account.name : account.username;
    }

    private String noteUrl(String guid) {
        return server.base + "/everhub/note/" + guid;
    }

    /** A blog note as the models read it (NoteFeedsItem), with the viewer's like and save. */
    private Map<String, Object> item(BlogNote b, Store.Account viewer) {
        Note note = note(b);
        String text = NoteStoreService.text(note.getContent());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("blogNoteId", b.id);
        item.put("subjectBlogNoteId", b.id);
        item.put("noteGuid", b.guid);
        item.put("title", note.getTitle());
        item.put("description", text.length() > 120 ? text.substring(0, 120) : text);
        item.put("snapshotUrl", b.snapshotUrl);
        item.put("userId", b.author.id);
        item.put("userNickname", nickname(b.author));
        item.put("publishTime", b.publishTime);
        item.put("score", b.score());
        item.put("likedCounter", b.likedBy.size());
        item.put("savedCounter", b.savedBy.size());
        item.put("hasLikedByViewer", viewer != null && b.likedBy.contains(viewer.id));
        item.put("hasSavedByViewer", viewer != null && b.savedBy.contains(viewer.id));
        item.put("shareInfo", shareInfo(note.getTitle(), item.get("description"), noteUrl(b.guid), b.snapshotUrl));
        return item;
    }

    private static Map<String, Object> shareInfo(String title, Object summary, String targetUrl, String image) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("title", title);
        info.put("summary", summary);
        info.put("targetUrl", targetUrl);
        info.put("image", image);
        return info;
    }

    private List<Map<String, Object>> items(List<BlogNote> list, Store.Account viewer) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (BlogNote b : list) {
            items.add(item(b, viewer));
        }
        return items;
    }

    /** A user with the counters (BlogUser). */
    private Map<String, Object> blogUser(Store.Account account) {
        User user = user(account);
        int published = 0;
        int liked = 0;
        int saved = 0;
        for (BlogNote b : shown()) {
            if (b.author == account) {
                published++;
                liked += b.likedBy.size();
                saved += b.savedBy.size();
            }
        }
        Map<String, Object> blogUser = new LinkedHashMap<>();
        blogUser.put("userId", account.id);
        blogUser.put("encryptedUserId", user.encryptedId);
        blogUser.put("nickname", nickname(account));
        blogUser.put("registerTime", account.created);
        blogUser.put("publishCounter", published);
        blogUser.put("likedCounter", liked);
        blogUser.put("savedCounter", saved);
        blogUser.put("followedCounter", user.followers.size());
        blogUser.put("followingCounter", user.following.size());
        return blogUser;
    }

    // ---- feeds, topics, tags, search

    private Rest.Response prehomepage(Rest.Request req) {
        List<String> options = new ArrayList<>();
        for (Map<String, Object> tag : tags(true, req)) {
            options.add((String) tag.get("name"));
        }
        return Rest.Response.json(Map.of("cardHolderInterval", 3, "tagOfInterestOption", options));
    }

    private Rest.Response homepage(Rest.Request req) {
        String cursor = blankToNull(req.query.get("notePagination.pageBreak"));
        if (cursor == null) {
            cursor = blankToNull(req.query.get("lastNoteGuid"));
        }
        List<BlogNote> shown = shown();
        List<BlogNote> page = page(shown, cursor == null ? Integer.MAX_VALUE : idOf(cursor),
                number(req.query, "notePageSize", 10));
        boolean more = hasMore(shown, page);
        List<Object> cardHolders = new ArrayList<>();
        Map<String, Object> topics = topicCards();
        if ("true".equals(req.query.get("withCardHolder")) && blankToNull(req.query.get("lastCardHolderId")) == null
                && !((List<?>) topics.get("card")).isEmpty()) {
            cardHolders.add(topics);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("notePagination", Map.of("pageBreak", more ? page.get(page.size() - 1).guid : "",
                "pageSize", page.size()));
        reply.put("blogNote", items(page, req.account));
        reply.put("cardHolder", cardHolders);
        reply.put("hasMoreCardHolder", false);
        reply.put("banner", List.of());
        return Rest.Response.json(reply);
    }

    /** The one card group there is: the topics, newest first (CardGroupInfo, id 1, type 2). */
    private Map<String, Object> topicCards() {
        List<Object> cards = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (BlogNote b : shown()) {
            String notebookGuid = note(b).getNotebookGuid();
            if (seen.add(notebookGuid)) {
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("cardId", seen.size());
                card.put("cardType", 1);
                card.put("jumpId", notebookGuid);
                card.put("url", "everconnection://discovery/subject?guid=" + notebookGuid);
                card.put("title", notebookName(b.author, notebookGuid));
                card.put("imageUrlMobile", b.snapshotUrl);
                card.put("userNickname", nickname(b.author));
                cards.add(card);
            }
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("CardHolderId", 1);
        group.put("type", 2);
        group.put("name", "Topics");
        group.put("card", cards);
        return group;
    }

    private static String notebookName(Store.Account author, String guid) {
        synchronized (author) {
            Notebook notebook = author.notebooks.get(guid);
            return notebook == null ? null : notebook.getName();
        }
    }

    private Rest.Response recommended(Rest.Request req) {
        List<BlogNote> shown = shown();
        shown.sort(Comparator.comparingInt(BlogNote::score).reversed().thenComparingInt(b -> -b.id));
        int from = 0;
        String last = blankToNull(req.query.get("lastNoteGuid"));
        for (int i = 0; last != null && i < shown.size(); i++) {
            if (shown.get(i).guid.equals(last)) {
                from = i + 1;
            }
        }
        int to = Math.min(shown.size(), from + number(req.query, "notePageSize", 10));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("blogNote", items(shown.subList(from, to), req.account));
        reply.put("hasMoreNote", to < shown.size());
        return Rest.Response.json(reply);
    }

    private Rest.Response subject(Rest.Request req) {
        String notebookGuid = req.query.get("subjectUUID");
        Store.Account author = null;
        for (BlogNote b : blogNotes) {
            if (notebookName(b.author, notebookGuid) != null) {
                author = b.author;
            }
        }
        if (author == null) {
            return notFound();
        }
        List<BlogNote> notes = new ArrayList<>();
        for (BlogNote b : shown()) {
            if (b.author == author && notebookGuid.equals(note(b).getNotebookGuid())) {
                notes.add(b);
            }
        }
        List<BlogNote> page = page(notes, number(req.query, "lastSubjectBlogNoteId", Integer.MAX_VALUE),
                number(req.query, "notePageSize", 10));
        String name = notebookName(author, notebookGuid);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("name", name);
        reply.put("imageUrl", notes.isEmpty() ? null : notes.get(0).snapshotUrl);
        reply.put("summary", nickname(author));
        reply.put("subjectNoteSnapshots", items(page, req.account));
        reply.put("hasMoreNote", hasMore(notes, page));
        reply.put("shareInfo", shareInfo(name, nickname(author), "everconnection://discovery/subject?guid=" + notebookGuid, null));
        return Rest.Response.json(reply);
    }

    /** The discovery tags (TagInfo): hot ones by their number of notes, more ones by id after lastId. */
    private List<Map<String, Object>> tags(boolean hot, Rest.Request req) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        for (BlogNote b : shown()) {
            for (String name : tagNames(b, note(b))) {
                String key = name.toLowerCase(Locale.ROOT);
                tagIds.computeIfAbsent(key, k -> tagIds.size() + 1);
                names.putIfAbsent(key, name);
                counts.merge(key, 1, Integer::sum);
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort(hot ? Comparator.comparingInt((String k) -> -counts.get(k)) : Comparator.comparingInt(tagIds::get));
        int lastId = number(req.query, "lastId", 0);
        int skip = hot ? number(req.query, "pageNum", 0) * number(req.query, "pageSize", 50) : 0;
        List<Map<String, Object>> tags = new ArrayList<>();
        for (String key : keys) {
            if ((hot || tagIds.get(key) > lastId) && skip-- <= 0 && tags.size() < number(req.query, "pageSize", 50)) {
                tags.add(Map.of("id", tagIds.get(key), "name", names.get(key), "summary", counts.get(key) + " notes"));
            }
        }
        return tags;
    }

    private Rest.Response tagNotes(Rest.Request req) {
        String tagName = req.query.getOrDefault("tagName", "");
        List<BlogNote> notes = new ArrayList<>();
        for (BlogNote b : shown()) {
            for (String name : tagNames(b, note(b))) {
                if (name.equalsIgnoreCase(tagName) && !notes.contains(b)) {
                    notes.add(b);
                }
            }
        }
        List<BlogNote> page = page(notes, number(req.query, "lastId", 0) > 0 ? number(req.query, "lastId", 0) : Integer.MAX_VALUE,
                number(req.query, "pageSize", 10));
        Integer id = tagIds.get(tagName.toLowerCase(Locale.ROOT));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (id != null) {
            reply.put("tagInfo", Map.of("id", id, "name", tagName, "summary", notes.size() + " notes"));
        }
        reply.put("blogNote", items(page, req.account));
        reply.put("hasMoreNote", hasMore(notes, page));
        reply.put("shareInfo", shareInfo(tagName, notes.size() + " notes", null, null));
        return Rest.Response.json(reply);
    }

    /**
     * Notes whose title or text holds the keyword (any case), best first: score = hits in the
     * title x 2 + hits in the text; the cursor is the last one's score and id. Hits are wrapped in
     * the asked tags: the whole title, and up to numOfFragments pieces of the text of about
     * fragmentSize characters.
     */
    private Rest.Response search(Rest.Request req) {
        String keyword = req.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Object[]> hits = new ArrayList<>();
        for (BlogNote b : shown()) {
            Note note = note(b);
            String text = NoteStoreService.text(note.getContent());
            int score = 2 * count(note.getTitle(), keyword) + count(text, keyword);
            if (!keyword.isEmpty() && score > 0) {
                hits.add(new Object[]{b, score, note.getTitle(), text});
            }
        }
        hits.sort(Comparator.comparingInt((Object[] h) -> -(int) h[1]).thenComparingInt(h -> -((BlogNote) h[0]).id));
        int lastId = number(req.query, "lastId", 0);
        double lastScore = lastId == 0 ? Double.MAX_VALUE : Double.parseDouble(req.query.getOrDefault("lastScore", "0"));
        int size = number(req.query, "pageSize", 5);
        List<Object> page = new ArrayList<>();
        boolean more = false;
        for (Object[] h : hits) {
            int id = ((BlogNote) h[0]).id;
            int score = (int) h[1];
            if (score < lastScore || (score == lastScore && id < lastId)) {
                if (page.size() == size) {
                    more = true;
                    break;
                }
                Map<String, Object> item = item((BlogNote) h[0], req.account);
                item.put("id", id);
                item.put("score", score);
                item.put("highlightTitleFragments", fragments((String) h[2], keyword, req, "highlightTitleConfig."));
                item.put("highlightContentFragments", fragments((String) h[3], keyword, req, "highlightContentConfig."));
                page.add(item);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hitBlogNote", page);
        reply.put("hasMore", more);
        return Rest.Response.json(reply);
    }

    private static int count(String text, String keyword) {
        int n = 0;
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = lower.indexOf(keyword); !keyword.isEmpty() && i >= 0; i = lower.indexOf(keyword, i + keyword.length())) {
            n++;
        }
        return n;
    }

    private static List<String> fragments(String text, String keyword, Rest.Request req, String config) {
        int max = number(req.query, config + "numOfFragments", 1);
        int size = number(req.query, config + "fragmentSize", 60);
        String pre = req.query.getOrDefault(config + "preTags", "");
        String post = req.query.getOrDefault(config + "postTags", "");
        boolean whole = config.startsWith("highlightTitle");
        List<String> fragments = new ArrayList<>();
        String lower = text.toLowerCase(Locale.ROOT);
        int end = 0;
        for (int i = lower.indexOf(keyword); i >= 0 && fragments.size() < max; i = lower.indexOf(keyword, end)) {
            int from = whole ? 0 : Math.max(end, i - Math.max(0, size - keyword.length()) / 2);
            end = whole ? text.length() : Math.min(text.length(), Math.max(i + keyword.length(), from + size));
            StringBuilder fragment = new StringBuilder();
            int at = from;
            for (int j = lower.indexOf(keyword, from); j >= 0 && j + keyword.length() <= end; j = lower.indexOf(keyword, at)) {
                fragment.append(escape(text.substring(at, j))).append(pre).append(escape(text.substring(j, j + keyword.length()))).append(post);
                at = j + keyword.length();
            }
            fragments.add(fragment.append(escape(text.substring(at, end))).toString());
        }
        return fragments;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- one blog note

    private Rest.Response detail(Rest.Request req) {
        BlogNote b = current(req.query.get("noteGuid"));
        return b == null ? notFound() : Rest.Response.json(Map.of("blogNote", item(b, req.account)));
    }

    /** From the preview page: {noteGuid, snapshotUrl}; the author's own note. Again: a new snapshot. */
    private Rest.Response publish(Rest.Request req) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        String guid = string(req.json().get("noteGuid"));
        String snapshot = string(req.json().get("snapshotUrl"));
        BlogNote b = current(guid);
        if (b == null) {
            synchronized (req.account) {
                Note note = guid == null ? null : req.account.notes.get(guid);
                if (note == null || !note.isActive()) {
                    return notFound();
                }
            }
            b = new BlogNote(blogNotes.size() + 1, req.account, guid);
            blogNotes.add(b);
            user(req.account).published = true;
        } else if (b.author != req.account) {
            return Rest.Response.status(403);
        }
        if (snapshot != null) {
            b.snapshotUrl = snapshot;
        }
        return success();
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private Rest.Response unpublish(Rest.Request req) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        BlogNote b = current(string(req.json().get("noteGuid")));
        if (b == null) {
            return notFound();
        }
        if (b.author != req.account) {
            return Rest.Response.status(403);
        }
        b.unpublished = true;
        return success();
    }

    private Rest.Response like(Rest.Request req, boolean like) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        BlogNote b = current(string(req.json().get("noteGuid")));
        if (b == null) {
            return notFound();
        }
        if (like) {
            b.likedBy.add(req.account.id);
        } else {
            b.likedBy.remove(req.account.id);
        }
        return success();
    }

    /** A copy of the note (content and resources, no tags) in the saver's default notebook, once. */
    private Rest.Response save(Rest.Request req) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        BlogNote b = current(string(req.json().get("noteGuid")));
        if (b == null) {
            return notFound();
        }
        if (b.savedBy.add(req.account.id)) {
            Note copy = note(b);
            Store.Account saver = req.account;
            synchronized (saver) {
                copy.setGuid(Store.guid());
                copy.setNotebookGuid(saver.defaultNotebook);
                copy.setTagGuids(null);
                long now = System.currentTimeMillis();
                copy.setCreated(now);
                copy.setUpdated(now);
                copy.setUpdateSequenceNum(saver.nextUsn());
                if (copy.getResources() != null) {
                    for (Resource resource : copy.getResources()) {
                        resource.setGuid(Store.guid());
                        resource.setNoteGuid(copy.getGuid());
                        resource.setUpdateSequenceNum(copy.getUpdateSequenceNum());
                    }
                }
                saver.notes.put(copy.getGuid(), copy);
            }
        }
        return success();
    }

    // ---- users

    private Rest.Response userHomepage(Rest.Request req) {
        int userId = number(req.query, "userId", 0);
        Store.Account account = userId == 0 ? req.account : server.store.byId(userId);
        if (account == null) {
            return userId == 0 ? Rest.Response.status(401) : notFound();
        }
        List<BlogNote> notes = new ArrayList<>();
        for (BlogNote b : shown()) {
            if (b.author == account) {
                notes.add(b);
            }
        }
        String last = blankToNull(req.query.get("lastNoteGuid"));
        List<BlogNote> page = page(notes, last == null ? Integer.MAX_VALUE : idOf(last), number(req.query, "notePageSize", 10));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("blogUser", blogUser(account));
        reply.put("blogNote", items(page, req.account));
        reply.put("hasMoreNote", hasMore(notes, page));
        reply.put("shareInfo", shareInfo(nickname(account), null, null, null));
        return Rest.Response.json(reply);
    }

    private Rest.Response tagsOfInterest(Rest.Request req) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        User user = user(req.account);
        if (req.method.equals("POST")) {
            List<String> tags = new ArrayList<>();
            if (req.json().has("tag")) {
                req.json().getAsJsonArray("tag").forEach(tag -> tags.add(tag.getAsString()));
            }
            user.interestTags = tags;
            return success();
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("commonResponse", Map.of("commonCode", user.interestTags == null ? "NOT_INITIALIZED" : "SUCCESS"));
        reply.put("tag", user.interestTags == null ? List.of() : user.interestTags);
        return Rest.Response.json(reply);
    }

    /** {encryptedUserId, isUnFollow: "1" to stop following}. */
    private Rest.Response follow(Rest.Request req) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        Store.Account other = byEncryptedId(string(req.json().get("encryptedUserId")));
        if (other == null) {
            return notFound();
        }
        if (other == req.account) {
            return Rest.Response.status(400);
        }
        User me = user(req.account);
        User them = user(other);
        if ("1".equals(string(req.json().get("isUnFollow")))) {
            if (me.following.remove(other.id) && them.followers.remove(req.account.id) && them.newFollowers > 0) {
                them.newFollowers--;
            }
        } else if (me.following.add(other.id) && them.followers.add(req.account.id)) {
            them.newFollowers++;
        }
        return success();
    }

    /** isFollowing: the viewer follows the user; isFollowed: the user follows the viewer. */
    private Map<String, Object> followStatus(Store.Account viewer, Store.Account other) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("isFollowed", user(other).following.contains(viewer.id));
        status.put("isFollowing", user(viewer).following.contains(other.id));
        return status;
    }

    private Rest.Response followStatus(Rest.Request req) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        Store.Account other = byEncryptedId(req.query.get("encryptedUserId"));
        return other == null ? notFound() : Rest.Response.json(followStatus(req.account, other));
    }

    /**
     * The followers of the viewer or of encryptedUserId (isReversed=1: the users they follow), the
     * latest first; pageBreak is the offset of the next page. The viewer's own follower list clears
     * the new-follower counter.
     */
    private Rest.Response followers(Rest.Request req) {
        if (req.account == null) {
            return Rest.Response.status(401);
        }
        String encryptedId = blankToNull(req.query.get("encryptedUserId"));
        Store.Account account = encryptedId == null ? req.account : byEncryptedId(encryptedId);
        if (account == null) {
            return notFound();
        }
        boolean reversed = "1".equals(req.query.get("isReversed"));
        User user = user(account);
        List<Integer> ids = new ArrayList<>(reversed ? user.following : user.followers);
        Collections.reverse(ids);
        if (account == req.account && !reversed) {
            user.newFollowers = 0;
        }
        int from = Math.min(ids.size(), number(req.query, "pagination.pageBreak", 0));
        int to = Math.min(ids.size(), from + number(req.query, "pagination.pageSize", 20));
        List<Object> rows = new ArrayList<>();
        for (int id : ids.subList(from, to)) {
            Store.Account other = server.store.byId(id);
            Map<String, Object> row = followStatus(req.account, other);
            row.put("blogUser", blogUser(other));
            row.put("isViewer", other == req.account);
            rows.add(row);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("follower", rows);
        reply.put("pagination", Map.of("pageBreak", to < ids.size() ? String.valueOf(to) : "", "pageSize", rows.size()));
        return Rest.Response.json(reply);
    }

    // ---- the service's web pages

    /**
     * /everhub/preview/GUID (the author's note; its script publishes, and tells the app through
     * discoveryHandlers) and /everhub/note/GUID (a published note; its script hands the app the
     * blog note). Plain pages for a device's web view.
     */
    private Rest.Response page(Rest.Request req) {
        String[] parts = req.path.split("/");
        if (parts.length != 4) {
            return Rest.Response.status(404);
        }
        String guid = parts[3];
        boolean preview = parts[2].equals("preview");
        Note note;
        String author;
        synchronized (this) {
            if (preview) {
                if (req.account == null) {
                    return Rest.Response.status(401);
                }
                synchronized (req.account) {
                    note = req.account.notes.get(guid);
                }
                author = nickname(req.account);
            } else if (parts[2].equals("note")) {
                BlogNote b = current(guid);
                note = b == null ? null : note(b);
                author = b == null ? null : nickname(b.author);
            } else {
                return Rest.Response.status(404);
            }
        }
        if (note == null) {
            return Rest.Response.status(404);
        }
        String script = preview
                ? "var snapshot=null;window.discoveryBridge={exec:function(name,arg){"
                + "if(name=='changeSnapShot'){snapshot=arg;}"
                + "if(name=='publishBlogNote'){fetch('" + PATH + "public/blog-note/publish',{method:'POST',credentials:'same-origin',"
                + "headers:{'Content-Type':'application/json'},body:JSON.stringify({noteGuid:'" + guid + "',snapshotUrl:snapshot})})"
                + ".then(function(r){return r.json();}).then(function(j){discoveryHandlers.processPublishResult(j.commonResponse.commonCode);})"
                + ".catch(function(){discoveryHandlers.processPublishResult('ERROR');});}}};"
                + "discoveryHandlers.previewPageMounted();"
                : "window.discoveryBridge={exec:function(){}};"
                + "function getNoteContentBounding(){var r=document.getElementById('content').getBoundingClientRect();return {top:r.top,height:r.height};}"
                + "function getSelectionText(){return String(window.getSelection());}"
                + "fetch('" + PATH + "public/blog-note?noteGuid=" + guid + "',{credentials:'same-origin'}).then(function(r){return r.text();})"
                + ".then(function(t){discoveryHandlers.setBlogNoteInfo(t);});";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(note.getTitle()) + "</title></head><body><h1>" + escape(note.getTitle()) + "</h1>"
                + (author == null ? "" : "<p>" + escape(author) + "</p>")
                + "<div id=\"content\"><p>" + escape(NoteStoreService.text(note.getContent())) + "</p></div>"
                + "<script>" + script + "</script></body></html>";
        return new Rest.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}

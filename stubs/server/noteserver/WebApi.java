/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The web API of the shard: a note's content and a resource's data over plain HTTP GET.
 */
package noteserver;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;

import java.nio.charset.StandardCharsets;

/**
 * Under the webApiUrlPrefix (/shard/s1/), with the auth cookie: note/GUID (the note's ENML, as the
 * app asks with ?render=enml) and res/GUID (the resource's data, ?alt=1 its alternate data).
 * Without a known token 401; an unknown guid 404.
 */
public final class WebApi {
    private WebApi() {
    }

    public static void register(NoteServer server) {
        String prefix = "/shard/" + Store.SHARD + "/";
        server.rest.route("GET", prefix + "note/", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            synchronized (req.account) {
                Note note = req.account.notes.get(req.path.substring(prefix.length() + 5));
                if (note == null) {
                    return Rest.Response.status(404);
                }
                return new Rest.Response(200, "text/xml; charset=utf-8", note.getContent().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.rest.route("GET", prefix + "res/", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            String guid = req.path.substring(prefix.length() + 4);
            synchronized (req.account) {
                for (Note note : req.account.notes.values()) {
                    if (note.getResources() == null) {
                        continue;
                    }
                    for (Resource resource : note.getResources()) {
                        if (resource.getGuid().equals(guid)) {
                            boolean alt = "1".equals(req.query.get("alt"));
                            if (alt && resource.getAlternateData() == null) {
                                return Rest.Response.status(404);
                            }
                            byte[] body = (alt ? resource.getAlternateData() : resource.getData()).getBody();
                            return new Rest.Response(200, resource.getMime() != null ? resource.getMime() : "application/octet-stream", body);
                        }
                    }
                }
            }
            return Rest.Response.status(404);
        });
    }
}

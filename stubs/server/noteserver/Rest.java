/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The router of the server's plain HTTP paths.
 */
package noteserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The REST paths of the server (everything that is not a Thrift service).
 *
 * A feature adds its paths in its own file, from a static register(NoteServer) that
 * NoteServer.start calls (one line there):
 *
 *     server.rest.route("POST", "/third/ocr/v1/getLimit", req -> {
 *         if (req.account == null) return Rest.Response.status(401);
 *         JsonObject in = req.json();
 *         return Rest.Response.json(Map.of("code", 0, "data", ...));
 *     });
 *
 * A route matches a request of its method (or "*") whose path starts with its prefix; the longest
 * prefix wins. A path that no route serves answers 404. The request gives the method, the path,
 * the query parameters (decoded), the headers (by lower-case name), the body (bytes, text, form
 * fields, JSON through gson) and the account resolved from the "auth" or "auth-token" header or
 * the "auth" cookie (null when none is sent or the token is unknown). The server's data is
 * server.store (Store: accounts, notebooks, tags, notes, update counts; lock the account while
 * reading or changing it, take account.nextUsn() for each change).
 */
public final class Rest {
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** By lower-case name; the first value of each. */
        public final Map<String, String> headers;
        public final byte[] body;
        public final Store.Account account;

        public Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                byte[] body, Store.Account account) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.account = account;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return parseQuery(text());
        }

        public JsonObject json() {
            JsonElement element = JsonParser.parseString(text());
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /** The auth token sent with the request, as the account was resolved from it. */
        public static String token(Map<String, String> headers) {
            String token = headers.get("auth");
            if (token == null) {
                token = headers.get("auth-token");
            }
            String cookie = headers.get("cookie");
            if (token == null && cookie != null) {
                for (String part : cookie.split(";")) {
                    String p = part.trim();
                    if (p.startsWith("auth=")) {
                        token = p.substring(5);
                    }
                }
            }
            return token;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response status(int status) {
            return new Response(status, "text/plain; charset=utf-8", new byte[0]);
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A Map, List or JsonElement as JSON, status 200. */
        public static Response json(Object value) {
            String text = value instanceof JsonElement ? value.toString() : new Gson().toJson(value);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Route {
        final String method;
        final String prefix;
        final Handler handler;

        Route(String method, String prefix, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public synchronized void route(String method, String pathPrefix, Handler handler) {
        routes.add(new Route(method, pathPrefix, handler));
    }

    /** The handler of the request's method and path, or null. */
    public synchronized Handler find(String method, String path) {
        Route best = null;
        for (Route route : routes) {
            if ((route.method.equals("*") || route.method.equalsIgnoreCase(method)) && path.startsWith(route.prefix)
                    && (best == null || route.prefix.length() > best.prefix.length())) {
                best = route;
            }
        }
        return best == null ? null : best.handler;
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}

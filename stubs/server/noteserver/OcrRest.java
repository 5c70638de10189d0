/*
 * Plain stand-in for the text recognition (OCR) service, written for this project (part of the
 * note server's replacement in stubs/server). No account has OCR quota: nothing is recognised.
 */
package noteserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * POST /third/ocr/v1/getLimit and /third/ocr/v1/ocr, JSON bodies with the account's token in
 * "authToken": getLimit answers quota 0 (code 200), ocr answers code 11429 (limit reached); an
 * unknown token answers code 11404 (user not found).
 */
public final class OcrRest {
    static final String PREFIX = "/third/ocr/v1/";

    private OcrRest() {
    }

    public static void register(NoteServer server) {
        server.rest.route("POST", PREFIX + "getLimit", req -> {
            if (account(server, req.json()) == null) {
                return Rest.Response.json(Map.of("code", 11404, "message", "user not found"));
            }
            return Rest.Response.json(Map.of("code", 200, "message", "", "content", Map.of("quota", 0, "used", 0)));
        });
        server.rest.route("POST", PREFIX + "ocr", req -> account(server, req.json()) == null
                ? Rest.Response.json(Map.of("code", 11404, "message", "user not found"))
                : Rest.Response.json(Map.of("code", 11429, "message", "OCR limit reached")));
    }

    private static Store.Account account(NoteServer server, JsonObject body) {
        Store.Account account = server.store.byToken(body.has("authToken") ? body.get("authToken").getAsString() : null);
        Store.CURRENT.set(account);
        return account;
    }
}

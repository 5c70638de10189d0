/*
 * Plain stand-in for the speech-to-text (transcription) service, written for this project (part of
 * the note server's replacement in stubs/server). No account has transcription time: nothing is
 * transcribed and the real-time socket is refused.
 */
package noteserver;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * POST /third/voice/api/voice/... with the auth header (401 without a known token):
 * getAvailableTime: 0 seconds and no free trial; durationPacketList: the time packets on sale
 * (WalletRest.PRODUCTS, bought through the wallet's orders); purchasedDurationPacketList and
 * tradeList: none; createVoiceConverterTextTask and reportNoteWithVoice: code 66204 (no time).
 * GET /third/voice/ws/actualTimeConverterText (the socket's upgrade request): 403 with the same code.
 */
public final class VoiceRest {
    static final String PREFIX = "/third/voice/api/voice/";
    static final int NO_QUOTA = 66204;
    static final String NO_TIME = "No transcription time available";

    private VoiceRest() {
    }

    public static void register(NoteServer server) {
        Rest rest = server.rest;
        rest.route("POST", PREFIX + "getAvailableTime", req -> req.account == null ? Rest.Response.status(401)
                : Rest.Response.json(Map.of("data", 0, "freeTrialAvailableTimes", 0, "freeTrialMaxDuration", 0)));
        rest.route("POST", PREFIX + "durationPacketList", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            List<Map<String, Object>> packets = new ArrayList<>();
            for (WalletRest.Product p : WalletRest.PRODUCTS) {
                if (!p.deposit) {
                    packets.add(Map.of("productCode", p.code, "name", p.title, "duration", p.value, "price", p.price,
                            "discountPrice", p.price, "selected", packets.isEmpty()));
                }
            }
            return Rest.Response.json(Map.of("data", packets));
        });
        Rest.Handler none = req -> req.account == null ? Rest.Response.status(401)
                : Rest.Response.json(Map.of("data", List.of()));
        rest.route("POST", PREFIX + "purchasedDurationPacketList", none);
        rest.route("POST", PREFIX + "tradeList", none);
        Rest.Handler noQuota = req -> req.account == null ? Rest.Response.status(401) : Rest.Response.json(
                Map.of("code", NO_QUOTA, "commonCode", "NO_TRANSCRIPTION_QUOTA", "msg", NO_TIME, "data", ""));
        rest.route("POST", PREFIX + "createVoiceConverterTextTask", noQuota);
        rest.route("POST", PREFIX + "reportNoteWithVoice", noQuota);
        // The socket's envelope, as an answer that does not upgrade
        rest.route("GET", "/third/voice/ws/actualTimeConverterText", req -> new Rest.Response(403, "application/json; charset=utf-8",
                new Gson().toJson(Map.of("code", NO_QUOTA, "message", NO_TIME, "data", "")).getBytes(StandardCharsets.UTF_8)));
    }
}

/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The super note free trial, the export of notes to a business account, and the note summary
 * (a text-generation service: a plain stand-in that answers "not available").
 */
package noteserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * - POST third/limitation/freeTrialInfo (auth): the account's free trial, {commonResponse {code,
 *   msg}, freeTrialStatus (0 not started, 1 running, 2 ended), startTime, endTime,
 *   freeTrialPeriod, data (paywall blocks per service level: none are configured here)};
 *   updateUserFreeTrial starts it once, for seven days.
 * - POST /third/businessService/business/getConnection (personalAuthToken): {data {hasConnection}}:
 *   no account here is connected to a business account; /third/businessService/syncImport (auth)
 *   {type, guid} therefore answers commonResponse status 13015 (not connected).
 * - POST /third/ast/client/summary/generateSummary (auth): commonResponse code 501, "not
 *   available".
 * Without a known token: 401.
 */
public final class NoteExtrasRest {
    public static final long FREE_TRIAL_PERIOD = 7L * 24 * 3600 * 1000;

    /** Free trial start times by account id. */
    private final Map<Integer, Long> trials = new HashMap<>();

    private NoteExtrasRest() {
    }

    public static void register(NoteServer server) {
        NoteExtrasRest x = new NoteExtrasRest();
        server.rest.route("POST", "/third/limitation/freeTrialInfo", req ->
                req.account == null ? Rest.Response.status(401) : Rest.Response.json(x.trial(req.account, false)));
        server.rest.route("POST", "/third/limitation/updateUserFreeTrial", req ->
                req.account == null ? Rest.Response.status(401) : Rest.Response.json(x.trial(req.account, true)));
        server.rest.route("POST", "/third/businessService/business/getConnection", req -> {
            Store.Account account = server.store.byToken(ProfileRest.string(req.json(), "personalAuthToken"));
            Store.CURRENT.set(account);
            if (account == null) {
                return Rest.Response.status(401);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hasConnection", false);
            Map<String, Object> answer = common("status", 0, "");
            answer.put("data", data);
            return Rest.Response.json(answer);
        });
        server.rest.route("POST", "/third/businessService/syncImport", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            return Rest.Response.json(common("status", 13015, "not connected to a business account"));
        });
        server.rest.route("POST", "/third/ast/client/summary/generateSummary", req -> {
            if (req.account == null) {
                return Rest.Response.status(401);
            }
            return Rest.Response.json(common("code", 501, "summary generation is not available"));
        });
    }

    private synchronized Map<String, Object> trial(Store.Account account, boolean start) {
        if (start) {
            trials.putIfAbsent(account.id, System.currentTimeMillis());
        }
        Long started = trials.get(account.id);
        long end = started == null ? 0 : started + FREE_TRIAL_PERIOD;
        Map<String, Object> answer = common("code", 200, "");
        answer.put("freeTrialStatus", started == null ? 0 : System.currentTimeMillis() < end ? 1 : 2);
        answer.put("startTime", started == null ? 0 : started);
        answer.put("endTime", end);
        answer.put("freeTrialPeriod", FREE_TRIAL_PERIOD);
        answer.put("data", new ArrayList<>());
        return answer;
    }

    private static Map<String, Object> common(String codeName, int code, String msg) {
        Map<String, Object> common = new LinkedHashMap<>();
        common.put(codeName, code);
        common.put("msg", msg);
        return new LinkedHashMap<>(Collections.singletonMap("commonResponse", common));
    }
}

/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * Account REST paths: one-time codes and password reset by mobile number, and the third-party
 * (WeChat) binding calls of the account screens.
 */
package noteserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Form posts, answered {"success": true, ...} or {"success": false, "errors": [{"code"}]} with the
 * codes the app knows:
 * - /SendOneTimePassword.action (recipient, recipientType "phonenumber" or "username"): a code to
 *   the number, or to the mobile number of the username's account; printed in the log. Answers
 *   sessionId and the masked number (phoneNumber).
 * - /PreResetPassword.action (recipient, otp, sessionId): checks the code; twoFactor false.
 * - /ResetPasswordJSON.action (recipient, password, otp, sessionId, revokeAllSessions): with the
 *   right code, sets the account's password (6 to 64 characters, not the old one); the account's
 *   tokens go when revokeAllSessions is "true".
 * JSON posts under /third/auth/v1/ (code in the body): WeChat sessions come from WeChat's sign-in
 * (verifyWechatAuth, generateWechatQRCode), which this server does not serve, so a WeChat session
 * id is always unknown (404) and no account is ever bound to WeChat (202, "not bound"); a token
 * that is not known answers 401.
 */
public final class AccountRest {
    static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private AccountRest() {
    }

    public static void register(NoteServer server) {
        Store store = server.store;
        OneTimeCodes codes = store.oneTimeCodes;
        server.rest.route("POST", "/SendOneTimePassword.action", req -> {
            Map<String, String> form = req.form();
            String recipient = form.getOrDefault("recipient", "").trim();
            Store.Account account;
            String mobile;
            if ("username".equals(form.get("recipientType"))) {
                account = store.find(recipient);
                if (account == null || !account.username.equalsIgnoreCase(recipient) || account.mobile == null) {
                    return failure("password.reset.user.invalid");
                }
                mobile = account.mobile;
            } else {
                if (!MOBILE.matcher(recipient).matches()) {
                    return failure("validation.mask.valueDoesNotMatch");
                }
                mobile = recipient;
                account = store.find(mobile);
            }
            Store.CURRENT.set(account);
            OneTimeCodes.Session session = codes.send(recipient, mobile, account);
            if (session == null) {
                return failure("otp.too.often.error");
            }
            Map<String, Object> answer = success();
            answer.put("sessionId", session.id);
            answer.put("phoneNumber", mobile.substring(0, 3) + "****" + mobile.substring(7));
            return Rest.Response.json(answer);
        });
        server.rest.route("POST", "/PreResetPassword.action", req -> {
            Map<String, String> form = req.form();
            OneTimeCodes.Session session = codes.check(form.get("sessionId"), form.get("recipient"), form.get("otp"));
            if (session == null) {
                return failure("otp.intergrity.check");
            }
            if (session.account == null) {
                return failure("password.reset.user.invalid");
            }
            Store.CURRENT.set(session.account);
            session.verified = true;
            Map<String, Object> answer = success();
            answer.put("twoFactor", false);
            answer.put("sessionId", session.id);
            return Rest.Response.json(answer);
        });
        server.rest.route("POST", "/ResetPasswordJSON.action", req -> {
            Map<String, String> form = req.form();
            OneTimeCodes.Session session = codes.check(form.get("sessionId"), form.get("recipient"), form.get("otp"));
            if (session == null) {
                return failure("otp.intergrity.check");
            }
            Store.Account account = session.account;
            if (account == null || store.byId(account.id) != account) {
                return failure("password.reset.user.invalid");
            }
            Store.CURRENT.set(account);
            String password = form.getOrDefault("password", "");
            if (password.length() < 6) {
                return failure("validation.minlength.valueTooShort");
            }
            if (password.length() > 64) {
                return failure("validation.maxlength.valueTooLong");
            }
            if (account.passwordMatches(password)) {
                return failure("password.reset.identical.with.last");
            }
            account.setPassword(password);
            codes.remove(session);
            if ("true".equals(form.get("revokeAllSessions"))) {
                store.revokeAll(account);
            }
            return Rest.Response.json(success());
        });

        String auth = "/third/auth/v1/";
        server.rest.route("POST", auth + "checkBindStatusByAuthToken", req -> {
            Store.Account account = bodyAccount(store, req);
            return wechat(account == null ? 401 : 202, account == null ? "unknown token" : "not bound");
        });
        server.rest.route("POST", auth + "unbindUserByAuthToken", req -> {
            Store.Account account = bodyAccount(store, req);
            return wechat(account == null ? 401 : 202, account == null ? "unknown token" : "not bound");
        });
        server.rest.route("POST", auth + "bindUserByAuthToken", req -> {
            Store.Account account = bodyAccount(store, req);
            return wechat(account == null ? 401 : 404, account == null ? "unknown token" : "unknown WeChat session");
        });
        server.rest.route("POST", auth + "loginStatusCheck", req -> wechat(404, "unknown WeChat session"));
        server.rest.route("POST", auth + "createUser", req -> wechat(404, "unknown WeChat session"));
    }

    /** The account of the "authToken" field of a JSON body. */
    private static Store.Account bodyAccount(Store store, Rest.Request req) {
        JsonObject body = req.json();
        Store.Account account = body.has("authToken") ? store.byToken(body.get("authToken").getAsString()) : null;
        Store.CURRENT.set(account);
        return account;
    }

    private static Rest.Response wechat(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return Rest.Response.json(answer);
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        return answer;
    }

    private static Rest.Response failure(String code) {
        List<Map<String, String>> errors = new ArrayList<>();
        Map<String, String> error = new LinkedHashMap<>();
        error.put("code", code);
        errors.add(error);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("errors", errors);
        return Rest.Response.json(answer);
    }
}

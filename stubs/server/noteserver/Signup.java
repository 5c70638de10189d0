/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * Sign-up: the registration urls and the account creation that the app posts.
 */
package noteserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * POST /RegistrationUrls.action: {"version": "1", "captcha", "submit"} (version 1 lets the app
 * register itself). POST /CreateUserJSON.action with the form fields of RegistrationUtil.createUser
 * (username, password, fullName, email, ...): {"success": true, "id"}, or {"success": false,
 * "errors": [{"code", "field-name", "field-value"}]} with the codes the app knows. An email alone
 * gets a username made from it. A mobile sign-up sends phoneNumber and the one-time code sent to
 * it (otp) in place of the email; the number is bound to the new account.
 */
public final class Signup {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern USERNAME = Pattern.compile("^[a-z0-9]([a-z0-9_-]{0,62}[a-z0-9])?$");

    private Signup() {
    }

    public static void register(NoteServer server) {
        server.rest.route("POST", "/RegistrationUrls.action", req -> {
            Map<String, Object> urls = new LinkedHashMap<>();
            urls.put("version", "1");
            urls.put("captcha", server.base + "/Captcha.action");
            urls.put("submit", server.base + "/CreateUserJSON.action");
            return Rest.Response.json(urls);
        });
        server.rest.route("POST", "/CreateUserJSON.action", req -> {
            Map<String, String> form = req.form();
            String email = blankToNull(form.get("email"));
            String username = blankToNull(form.get("username"));
            String password = form.get("password");
            String fullName = blankToNull(form.get("fullName"));
            String phone = blankToNull(form.get("phoneNumber"));
            List<Map<String, String>> errors = new ArrayList<>();
            // a mobile sign-up: the one-time code sent to the number stands for the email
            OneTimeCodes.Session code = phone == null ? null : server.store.oneTimeCodes.check(null, phone, form.get("otp"));
            if (phone != null && (code == null || server.store.find(phone) != null)) {
                errors.add(error("otp.intergrity.check", "otp", null));
            }
            if (email == null) {
                if (phone == null) {
                    errors.add(error("validation.required.valueNotPresent", "email", null));
                }
            } else if (!EMAIL.matcher(email).matches()) {
                errors.add(error("registrationAction.email.invalid", "email", email));
            } else if (server.store.find(email) != null) {
                errors.add(error("registrationAction.email.conflict", "email", email));
            }
            if (username != null && !USERNAME.matcher(username).matches()) {
                errors.add(error("validation.mask.valueDoesNotMatch", "username", username));
            } else if (username != null && server.store.find(username) != null) {
                errors.add(error("registrationAction.username.conflict", "username", username));
            }
            if (password == null || password.isEmpty()) {
                errors.add(error("validation.required.valueNotPresent", "password", null));
            } else if (password.length() < 6) {
                errors.add(error("validation.minlength.valueTooShort", "password", null));
            } else if (password.length() > 64) {
                errors.add(error("validation.maxlength.valueTooLong", "password", null));
            }
            Store.Account account = null;
            if (errors.isEmpty()) {
                account = server.store.signUp(username != null ? username
                        : freeUsername(server.store, email != null ? email : "m" + phone + "@"), email, fullName, password);
                if (account == null) {
                    errors.add(error("registrationAction.email.conflict", "email", email));
                } else if (phone != null) {
                    server.store.bindMobile(account, phone);
                    server.store.oneTimeCodes.remove(code);
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", errors.isEmpty());
            if (errors.isEmpty()) {
                Store.CURRENT.set(account);
                answer.put("id", account.id);
            } else {
                answer.put("errors", errors);
            }
            return Rest.Response.json(answer);
        });
    }

    private static String blankToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static Map<String, String> error(String code, String field, String value) {
        Map<String, String> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("field-name", field);
        if (value != null) {
            error.put("field-value", value);
        }
        return error;
    }

    /** The email's name part in the username alphabet, with a number added until it is free. */
    private static String freeUsername(Store store, String email) {
        String base = email.substring(0, email.indexOf('@')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        base = base.replaceAll("^[_-]+|[_-]+$", "");
        if (base.isEmpty()) {
            base = "user";
        }
        String name = base;
        for (int i = 1; store.find(name) != null; i++) {
            name = base + i;
        }
        return name;
    }
}

/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * One-time codes for mobile numbers: the service texts them; no SMS is sent here, the code is
 * printed in the server's log.
 */
package noteserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The codes sent, by session id. A code lives ten minutes; a recipient gets a new one at most
 * once a minute (the app counts down the same minute).
 */
public final class OneTimeCodes {
    public static final long LIFETIME = 10 * 60 * 1000L;
    public static final long RESEND_AFTER = 60 * 1000L;

    public static final class Session {
        public final String id;
        /** As the app named it: a mobile number or a username. */
        public final String recipient;
        /** Where the code went. */
        public final String mobile;
        /** The account of the mobile number, or null (a sign-up). */
        public final Store.Account account;
        public final String code;
        final long sent = System.currentTimeMillis();
        /** Set once the code was checked on its own (PreResetPassword, verifyOnetimePassword). */
        public boolean verified;

        Session(String id, String recipient, String mobile, Store.Account account, String code) {
            this.id = id;
            this.recipient = recipient;
            this.mobile = mobile;
            this.account = account;
            this.code = code;
        }

        boolean live() {
            return System.currentTimeMillis() - sent < LIFETIME;
        }
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A new six-digit code for the recipient, printed in the log; null when one went out less than a minute ago. */
    public synchronized Session send(String recipient, String mobile, Store.Account account) {
        for (Session s : sessions.values()) {
            if (s.recipient.equals(recipient) && System.currentTimeMillis() - s.sent < RESEND_AFTER) {
                return null;
            }
        }
        sessions.values().removeIf(s -> !s.live());
        Session session = new Session(Store.guid(), recipient, mobile, account, String.format("%06d", random.nextInt(1000000)));
        sessions.put(session.id, session);
        System.out.println("[noteserver] one-time code for " + mobile + ": " + session.code);
        return session;
    }

    /**
     * The live session of the recipient whose code is the one given: the session named, or
     * without an id the latest one sent to the recipient; else null.
     */
    public synchronized Session check(String sessionId, String recipient, String code) {
        Session found = null;
        if (sessionId != null && !sessionId.isEmpty()) {
            found = sessions.get(sessionId);
        } else {
            for (Session s : sessions.values()) {
                if (s.recipient.equals(recipient) && (found == null || s.sent > found.sent)) {
                    found = s;
                }
            }
        }
        if (found == null || !found.live() || !found.code.equals(code) || (recipient != null && !found.recipient.equals(recipient))) {
            return null;
        }
        return found;
    }

    public synchronized Session get(String sessionId) {
        Session session = sessionId == null ? null : sessions.get(sessionId);
        return session != null && session.live() ? session : null;
    }

    public synchronized void remove(Session session) {
        sessions.remove(session.id);
    }
}

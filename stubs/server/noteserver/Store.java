/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The server's data, in memory while it runs.
 */
package noteserver;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Accounting;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.PrivilegeLevel;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;
import com.evernote.edam.type.UserLoginChannel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Accounts with their auth tokens, notebooks, tags, notes (with content and resource data) and
 * expunged guids. Every change of an account's data takes the next update sequence number of that
 * account (nextUsn): the account's update count. Code that reads or changes an account's data
 * holds the account's lock (synchronized (account)).
 */
public final class Store {
    public static final String SHARD = "s1";
    public static final long TOKEN_LIFETIME = 365L * 24 * 3600 * 1000;

    /** What an expunge left behind, for the sync chunks of other clients. */
    public static final class Expunged {
        public final String kind;
        public final String guid;
        public final int usn;

        Expunged(String kind, String guid, int usn) {
            this.kind = kind;
            this.guid = guid;
            this.usn = usn;
        }
    }

    public static final class Account {
        public final int id;
        public final String username;
        public final String email;
        public final String name;
        private String password;
        /** The bound mobile number, or null (bindMobile). */
        public String mobile;
        public final long created = System.currentTimeMillis();
        public int updateCount;
        public String defaultNotebook;
        /** Whether the user's identity (real name or mobile number) was verified; sign-up leaves it false. */
        public boolean identityVerified;
        public final Map<String, Notebook> notebooks = new LinkedHashMap<>();
        public final Map<String, Tag> tags = new LinkedHashMap<>();
        public final Map<String, Note> notes = new LinkedHashMap<>();
        /** "note", "notebook" or "tag", with the guid and the USN of the expunge. */
        public final List<Expunged> expunged = new ArrayList<>();
        /** The account's last work-chat event (MessageStoreService). */
        public volatile long messageEventId;

        Account(int id, String username, String email, String name, String password) {
            this.id = id;
            this.username = username;
            this.email = email;
            this.name = name;
            this.password = password;
        }

        public synchronized int nextUsn() {
            return ++updateCount;
        }

        public synchronized boolean passwordMatches(String given) {
            return password.equals(given);
        }

        public synchronized void setPassword(String password) {
            this.password = password;
        }

        public synchronized void expunge(String kind, String guid) {
            expunged.add(new Expunged(kind, guid, nextUsn()));
        }

        public User user() {
            User user = new User();
            user.setId(id);
            user.setUsername(username);
            user.setEmail(email);
            user.setName(name);
            user.setPrivilege(PrivilegeLevel.NORMAL);
            user.setServiceLevel(ServiceLevel.BASIC);
            user.setAccounting(new Accounting());
            user.setShardId(SHARD);
            user.setCreated(created);
            if (mobile != null) {
                UserLoginChannel channels = new UserLoginChannel();
                channels.setPhoneNumber(mobile);
                user.setLoginChannels(channels);
            }
            return user;
        }

        @Override
        public String toString() {
            return email != null ? email : username;
        }
    }

    /** The account that the request being handled on this thread acts for, for the log. */
    public static final ThreadLocal<Account> CURRENT = new ThreadLocal<>();

    /** One-time codes sent to mobile numbers (printed in the log). */
    public final OneTimeCodes oneTimeCodes = new OneTimeCodes();
    /** Told of each note that createNote or updateNote stored, under the account's lock. */
    public final List<BiConsumer<Account, Note>> noteListeners = new CopyOnWriteArrayList<>();

    private final Map<Integer, Account> byId = new HashMap<>();
    private final Map<String, Account> byLogin = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 1000;

    /**
     * A new account with its default notebook, or null when the username or email is taken.
     */
    public synchronized Account signUp(String username, String email, String name, String password) {
        if (find(username) != null || (email != null && find(email) != null)) {
            return null;
        }
        Account account = new Account(++lastId, username, email, name, password);
        byId.put(account.id, account);
        byLogin.put(username.toLowerCase(Locale.ROOT), account);
        if (email != null) {
            byLogin.put(email.toLowerCase(Locale.ROOT), account);
        }
        Notebook notebook = new Notebook();
        notebook.setGuid(guid());
        notebook.setName((name != null && !name.isEmpty() ? name : username) + "'s notebook");
        notebook.setDefaultNotebook(true);
        notebook.setServiceCreated(account.created);
        notebook.setServiceUpdated(account.created);
        notebook.setUpdateSequenceNum(account.nextUsn());
        account.notebooks.put(notebook.getGuid(), notebook);
        account.defaultNotebook = notebook.getGuid();
        return account;
    }

    /** The account of a username or email (any case), or null. */
    public synchronized Account find(String usernameOrEmail) {
        return usernameOrEmail == null ? null : byLogin.get(usernameOrEmail.trim().toLowerCase(Locale.ROOT));
    }

    /** Binds the mobile number to the account as one more login; false when another account has it. */
    public synchronized boolean bindMobile(Account account, String mobile) {
        Account other = find(mobile);
        if (other != null && other != account) {
            return false;
        }
        account.mobile = mobile;
        byLogin.put(mobile.toLowerCase(Locale.ROOT), account);
        return true;
    }

    /** The account goes with its logins and tokens. */
    public synchronized void remove(Account account) {
        byId.remove(account.id);
        byLogin.values().removeIf(a -> a == account);
        revokeAll(account);
    }

    /** Revokes every token of the account. */
    public synchronized void revokeAll(Account account) {
        byToken.entrySet().removeIf(e -> {
            if (e.getValue() == account) {
                tokenExpiry.remove(e.getKey());
                return true;
            }
            return false;
        });
    }

    public void noteChanged(Account account, Note note) {
        for (BiConsumer<Account, Note> listener : noteListeners) {
            listener.accept(account, note);
        }
    }

    public synchronized Account byId(int id) {
        return byId.get(id);
    }

    public synchronized String newToken(Account account) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = "S=" + SHARD + ":U=" + Integer.toHexString(account.id) + ":" + hex(bytes);
        byToken.put(token, account);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME);
        return token;
    }

    public synchronized long expiry(String token) {
        Long expiry = tokenExpiry.get(token);
        return expiry == null ? 0 : expiry;
    }

    public synchronized void revoke(String token) {
        byToken.remove(token);
        tokenExpiry.remove(token);
    }

    /** The account of a token that is known and not expired, or null. */
    public synchronized Account byToken(String token) {
        Account account = token == null ? null : byToken.get(token);
        if (account != null && expiry(token) < System.currentTimeMillis()) {
            return null;
        }
        return account;
    }

    /** The account of the token; an unknown token fails as the service does (INVALID_AUTH). */
    public Account auth(String token) throws EDAMUserException {
        Account account = byToken(token);
        if (account == null) {
            EDAMUserException e = new EDAMUserException(token != null && byTokenIgnoringExpiry(token)
                    ? EDAMErrorCode.AUTH_EXPIRED : EDAMErrorCode.INVALID_AUTH);
            e.setParameter("authenticationToken");
            throw e;
        }
        CURRENT.set(account);
        return account;
    }

    private synchronized boolean byTokenIgnoringExpiry(String token) {
        return byToken.containsKey(token);
    }

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }
}

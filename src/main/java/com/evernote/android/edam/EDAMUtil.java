/*
 * Each client factory builds its URL and wraps it in a TAndroidHttpClient that carries the
 * optional User-Agent, custom headers and auth token. It then puts a binary Thrift protocol on
 * top. A bare host gets its scheme from the HTTPS test preference, and shard URLs take the form
 * service/shard/<id>/<service>. The remaining methods are stateless helpers for hex, MD5 and
 * string cleanup.
 */
package com.evernote.android.edam;

import android.text.TextUtils;

import com.evernote.Pref;
import com.evernote.edam.communicationengine.CommunicationEngine;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.userstore.UserStore;
import com.evernote.edam.utility.Utility;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Builds the service clients over TAndroidHttpClient (one HTTP POST per call, the request
 * buffered in memory and spilled to a file in the given temp directory when large), and holds the
 * hashing and hex helpers: content hashes are MD5 digests.
 */
public class EDAMUtil {
    private static final String USER_STORE_PATH = "/edam/user";
    /**
     * Indexed by a nibble from 0 to 15 to give its lower-case hex digit.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @param noteStoreUrl the full note store URL, e.g. https://host/shard/s1/notestore
     */
    public static NoteStore.Client getNoteStoreClient(String noteStoreUrl, File tempDir) throws TTransportException {
        return new NoteStore.Client(protocol(noteStoreUrl, null, null, null, tempDir));
    }

    /**
     * The note store of shard shardId on the service at serviceUrl; authToken, when not empty, is
     * sent as the auth cookie along with the custom headers.
     */
    public static NoteStore.Client getNoteStoreClient(String serviceUrl, String authToken, String shardId,
            Map<String, String> headers, File tempDir) throws TTransportException {
        return new NoteStore.Client(protocol(shardUrl(serviceUrl, shardId, "notestore"), null, headers, authToken, tempDir));
    }

    /**
     * @param url a user store URL, or a service URL or bare host, to which /edam/user is added
     */
    public static UserStore.Client getUserStoreClient(String url, File tempDir) throws TTransportException {
        return getUserStoreClient(url, null, tempDir);
    }

    public static UserStore.Client getUserStoreClient(String url, int port, File tempDir) throws TTransportException {
        // withScheme runs first because URI.create on a bare host has no scheme and puts the host
        // in the path, which would leave getHost null.
        URI uri = URI.create(withScheme(url));
        String withPort = uri.getScheme() + "://" + uri.getHost() + ":" + port
                + (uri.getRawPath() == null ? "" : uri.getRawPath());
        return getUserStoreClient(withPort, null, tempDir);
    }

    public static UserStore.Client getUserStoreClient(String url, String userAgent, File tempDir) throws TTransportException {
        String userStoreUrl = withScheme(url);
        String path = URI.create(userStoreUrl).getRawPath();
        // Only an empty or root path gets /edam/user: "host" becomes "<scheme>://host/edam/user",
        // while a URL that already has a path is used as it is.
        if (path == null || path.isEmpty() || "/".equals(path)) {
            userStoreUrl = trimSlash(userStoreUrl) + USER_STORE_PATH;
        }
        return new UserStore.Client(protocol(userStoreUrl, userAgent, null, null, tempDir));
    }

    public static MessageStore.Client getMessageStoreClient(String messageStoreUrl, Map<String, String> headers,
            String authToken, File tempDir) throws TTransportException {
        return new MessageStore.Client(protocol(messageStoreUrl, null, headers, authToken, tempDir));
    }

    /**
     * The utility service of shard shardId on the service at serviceUrl.
     */
    public static Utility.Client getUtilityClient(String serviceUrl, String authToken, String shardId,
            Map<String, String> headers, File tempDir) throws TTransportException {
        return new Utility.Client(protocol(shardUrl(serviceUrl, shardId, "utility"), null, headers, authToken, tempDir));
    }

    /**
     * @param utilityUrl the full utility URL; requests are buffered in the system temp directory
     */
    public static Utility.Client getUtilityClient_v2(String utilityUrl, String userAgent) throws TTransportException {
        return new Utility.Client(protocol(utilityUrl, userAgent, null, null, null));
    }

    public static CommunicationEngine.Client getCommunicationEngineClient(String commEngineUrl) throws TTransportException {
        return new CommunicationEngine.Client(protocol(commEngineUrl, null, null, null, null));
    }

    /**
     * Closes the client's transports, releasing the pending response and the request buffer.
     */
    public static void closeClient(TServiceClient client) {
        if (client == null) {
            return;
        }
        TProtocol in = client.getInputProtocol();
        TProtocol out = client.getOutputProtocol();
        if (in != null) {
            in.getTransport().close();
        }
        // The identity check keeps a protocol that serves both directions from having its
        // transport closed twice.
        if (out != null && out != in) {
            out.getTransport().close();
        }
    }

    private static TProtocol protocol(String url, String userAgent, Map<String, String> headers, String authToken,
            File tempDir) throws TTransportException {
        TAndroidHttpClient transport = new TAndroidHttpClient(url, tempDir);
        // A null or empty agent sets no User-Agent header here.
        if (!TextUtils.isEmpty(userAgent)) {
            transport.setCustomHeader("User-Agent", userAgent);
        }
        // Headers and token go through one call, so the auth cookie is added alongside the custom
        // headers.
        transport.addCustomHeaders(headers, authToken);
        return new TBinaryProtocol(transport);
    }

    private static String shardUrl(String serviceUrl, String shardId, String service) {
        // For example, "host/" with shard "s1" and service "notestore" gives
        // "<scheme>://host/shard/s1/notestore"; the trailing slash is trimmed so no double slash
        // appears.
        return trimSlash(withScheme(serviceUrl)) + "/shard/" + shardId + "/" + service;
    }

    /**
     * A bare host gets the scheme the app uses for its service (as EvernoteService.getServiceHttp).
     */
    private static String withScheme(String url) {
        if (url.contains("://")) {
            return url;
        }
        // The preference is read on every call, so a change to it affects the next client built.
        return (Pref.Test.SERVICE_USE_HTTPS.getValue() ? "https://" : "http://") + url;
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, false);
    }

    /**
     * Lower-case hex, two digits per byte; withSpaces puts a space between bytes. Null gives null.
     */
    public static String bytesToHex(byte[] bytes, boolean withSpaces) {
        if (bytes == null) {
            return null;
        }
        // The capacity is exact without spaces and one char larger than needed with them, since n
        // bytes take 3n-1 chars.
        StringBuilder hex = new StringBuilder(bytes.length * (withSpaces ? 3 : 2));
        for (int i = 0; i < bytes.length; i++) {
            if (withSpaces && i > 0) {
                hex.append(' ');
            }
            // The shift keeps the sign, so a negative byte has set bits above bit 3, and the mask
            // clears them. Byte 0xAB (-85): (-85 >> 4) & 0xf = 10 gives 'a', and -85 & 0xf = 11
            // gives 'b'.
            hex.append(HEX_DIGITS[(bytes[i] >> 4) & 0xf]).append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return hex.toString();
    }

    /**
     * The bytes of a hex string (either case, two digits per byte). Null gives null.
     *
     * @throws IllegalArgumentException for an odd length or a non-hex character
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // Checked first so the loop can read chars in pairs without running past the end.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length hex string: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a char that is not a hex digit in either case, and
            // the check below turns that into an exception.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            // "7f" gives high 7 and low 15, so (7 << 4) | 15 = 127; values above 127 wrap to
            // negative bytes through the cast.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * MD5 digest (16 bytes) of the data.
     */
    public static byte[] hash(byte[] data) {
        // A new MessageDigest is made on each call because instances keep state, so concurrent
        // callers never share one.
        return md5().digest(data);
    }

    /**
     * MD5 digest of the string's UTF-8 bytes.
     */
    public static byte[] hash(String text) {
        // Always UTF-8, so the same text gives the same hash whatever the platform's default
        // charset is.
        return hash(stringToBytes(text));
    }

    /**
     * MD5 digest of everything left in the stream, which is read to its end but not closed.
     */
    public static byte[] hash(InputStream in) throws IOException {
        MessageDigest digest = md5();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks, so a large stream is hashed without holding it all in memory; the
        // caller still owns the stream and closes it.
        for (int read; (read = in.read(buffer)) != -1; ) {
            digest.update(buffer, 0, read);
        }
        return digest.digest();
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The string without control characters (line breaks, tabs...) and without surrounding
     * white space, as a link target is checked. Null gives null.
     */
    public static String cleanString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // isISOControl covers U+0000 to U+001F and U+007F to U+009F; all other characters,
            // non-breaking spaces included, are kept.
            if (!Character.isISOControl(c)) {
                clean.append(c);
            }
        }
        // Once the control characters are gone, trim only has ordinary spaces left to strip: "
        // a\tb " becomes " ab " and then "ab".
        return clean.toString().trim();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}

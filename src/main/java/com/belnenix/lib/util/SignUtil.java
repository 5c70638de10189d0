/*
 * Helpers for building the kit's requests. They read typed values from a loosely typed parameter
 * map with defaults, compute lower-case hex SHA-256 digests, assemble the signing headers, make
 * random ids and nonces, and convert the engine's float arrays into the JSON face-info block.
 */
package com.belnenix.lib.util;

import com.belnenix.lib.network.Headers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameter reading, signing headers, ids and the face-info block of the kit's requests.
 */
public final class SignUtil {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SignUtil() {
    }

    /** The value under {@code key} as text, or {@code defaultValue} when absent. */
    public static String getString(Map<String, Object> params, String key, String defaultValue) {
        Object value = params.get(key);
        // Any non-null value is turned into text through toString; for example, an Integer 5 gives
        // "5".
        return value == null ? defaultValue : value.toString();
    }

    /** A Boolean value, or text "true"/"false"; anything else gives {@code defaultValue}. */
    public static boolean getBoolean(Map<String, Object> params, String key, boolean defaultValue) {
        Object value = params.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // The value is trimmed and compared ignoring case, so " TRUE " gives true, while "yes"
            // or "1" fall back to the default.
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.parseBoolean(text);
            }
        }
        return defaultValue;
    }

    /** A Number value, or numeric text; anything else gives {@code defaultValue}. */
    public static float getFloat(Map<String, Object> params, String key, float defaultValue) {
        Object value = params.get(key);
        if (value instanceof Number) {
            // A Double 2.5 gives 2.5f; text such as " 2.5 " is trimmed and parsed, and unparsable
            // text gives the default.
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** A Number value, or integer text; anything else gives {@code defaultValue}. */
    public static int getInt(Map<String, Object> params, String key, int defaultValue) {
        Object value = params.get(key);
        if (value instanceof Number) {
            // Number values are truncated, so 2.9 gives 2. The text "2.9" fails integer parsing
            // and gives the default instead.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** Lower-case hex SHA-256 of the UTF-8 text. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides SHA-256, so this is not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    /** The AES key text for an app secret: the same as {@code hash(appSecret)}. */
    public static String keyFromSecret(String appSecret) {
        // The key text is 64 hex characters. AesUtil hashes it again to form the AES key.
        return hash(appSecret);
    }

    /** Headers of an encrypted request: app id, timestamp, user authorisation and a sign/nonce. */
    public static Headers buildHeaders(String appId, String timestamp, String userAuthorized, String sign) {
        // Headers are added in this order and keep it when copied onto the request.
        return new Headers()
                .add("appId", appId)
                .add("timestamp", timestamp)
                .add("User-Authorized", userAuthorized)
                .add("sign", sign);
    }

    /** A new request id: a random UUID without dashes. */
    public static String randomId() {
        // The result is 32 lower-case hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 16 random bytes as hex. */
    public static String randomNonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // The 16 bytes give 32 hex characters.
        return toHex(bytes);
    }

    /** The face-info block of an upload: the engine's points and face box as number arrays. */
    public static JSONObject buildFaceInfo(float[] eyeCenter, float[] mouthTop, float[] faceRect, float[] landMark) throws JSONException {
        JSONObject info = new JSONObject();
        // A null array becomes an empty JSON array, so all four keys are always present.
        info.put("eye_center", toArray(eyeCenter));
        info.put("mouth_top", toArray(mouthTop));
        info.put("face_rect", toArray(faceRect));
        info.put("land_mark", toArray(landMark));
        return info;
    }

    private static JSONArray toArray(float[] values) throws JSONException {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (float value : values) {
                // Widened to double, since JSONArray takes double values; the widening can show
                // float rounding, so 0.1f prints as 0.10000000149011612.
                array.put((double) value);
            }
        }
        return array;
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift keeps the sign out of the index: byte -1 (0xff) gives 15 for
            // both halves, so it becomes "ff".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}

/*
 * Encrypts and decrypts text with AES in CBC mode. The key is derived by hashing the key text with
 * SHA-256, which always yields 32 bytes and therefore AES-256 whatever the text length. encrypt
 * returns raw bytes with the IV in front, while decrypt takes Base64 of that same layout, so
 * callers Base64-encode between the two.
 */
package com.belnenix.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS#5 padding) of the kit's request and response bodies. The 256-bit key is the
 * SHA-256 of the key text; the 16-byte random IV comes first in the encrypted bytes.
 */
public final class AesUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AesUtil() {
    }

    /** @return IV followed by the encrypted UTF-8 bytes of {@code text} */
    public static byte[] encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV per call makes the same text encrypt to different bytes each time.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // For a 20-byte text, padding gives 32 encrypted bytes, so out is 16 + 32 = 48 bytes, with
        // the IV in bytes 0 to 15.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return out;
    }

    /** @param base64 Base64 of what {@link #encrypt} returns */
    public static String decrypt(String base64, String key) throws Exception {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // Data no longer than the IV holds no ciphertext; 16 bytes or fewer are rejected here
        // before the cipher is set up.
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("encrypted data too short: " + data.length);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LENGTH));
        // A wrong key or damaged data usually fails here on the padding check and throws.
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        // The same key text always gives the same 32-byte key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}

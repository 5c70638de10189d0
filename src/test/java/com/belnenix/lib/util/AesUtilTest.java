/*
 * Robolectric test that encrypts a JSON body with non-ASCII text using a key derived from one
 * secret, decrypts it with the same key, and expects decryption with another secret's key to
 * throw.
 */
package com.belnenix.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Request bodies are encrypted with the key from the app secret and read back only with that key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesUtilTest {

    @Test
    public void encryptedBodyDecryptsWithTheSameSecretOnly() throws Exception {
        String key = SignUtil.keyFromSecret("app-secret");
        String body = "{\"userName\":\"张三\",\"appId\":\"42\"}";
        // DEFAULT wraps the Base64 in line breaks, so decrypt is checked on that form.
        String sent = Base64.encodeToString(AesUtil.encrypt(body, key), Base64.DEFAULT);

        assertEquals(body, AesUtil.decrypt(sent, key));
        // Any exception passes; only a normal return with the wrong key fails the test.
        try {
            AesUtil.decrypt(sent, SignUtil.keyFromSecret("other-secret"));
            fail("a wrong key must not decrypt");
        } catch (Exception expected) {
            // bad padding
        }
    }
}

/*
 * Decrypts one fixed Base64 AES ciphertext with a fixed passphrase through EvernoteEncryption,
 * writes the result to the debug log, and shows it in a short toast. A null result from decryptAES
 * is shown as "error", so the toast always has text.
 */
package com.evernote.ui;

import android.widget.Toast;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.util.ToastUtils;

public class DecryptTestTask implements Runnable {
    public final TestPreferenceActions owner;

    public DecryptTestTask(TestPreferenceActions owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String result = EvernoteEncryption.decryptAES("RU5DMHWMdTDRcA5Wh69SiAopCSIsa04YpGgvmyevuEkftKWGKV1n+sRpitw2D+wfUw8b+UrgD8GJdiHAvrbsQ+dc/jBp//mukUwTs+udPs37LEk2N7VLrN1ODfXyQxR+R5ufJGznLc1wqM8/umi2S2YifN3=", "password");
        TestPreferenceActivity.LOGGER.debug("result=" + result);
        if (result == null) {
            result = "error";
        }
        ToastUtils.showToast(result, Toast.LENGTH_SHORT);
    }
}

/*
 * Builds CRYPT commands for the rich-text editor's JavaScript and encrypts text blocks with a
 * password. Callers set the target block with setCryptedBlockIdentification and the password with
 * setPassword before using the methods that need them. decryptCommand and decryptCommandClassic
 * read the block identification, while encrypt reads the password.
 */
package com.evernote.crypto;

import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand;
import com.evernote.util.JSONBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeCrypto {
    public static final String CRYPT_INFO_KEY = "cryptInfo";
    public static final String PLAIN_TEXT_KEY = "plainText";

    public String mPassword;
    public JSONObject mCryptedBlockIdentification;

    public CeJavascriptCommand.Builder decryptCommand(String plainText) throws JSONException {
        return new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CRYPT).data(JSONBuilder.build(
                "decrypt",
                JSONBuilder.build(PLAIN_TEXT_KEY, plainText)
                    .put(CRYPT_INFO_KEY, mCryptedBlockIdentification))
        );
    }
    /**
     * Unlike decryptCommand, this writes plainText straight into the stored identification object,
     * so that shared object keeps the plainText key after the call.
     */
    public CeJavascriptCommand.Builder decryptCommandClassic(String plainText) throws JSONException {
        mCryptedBlockIdentification.put(PLAIN_TEXT_KEY, plainText);
        return new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CRYPT).data(JSONBuilder.build(
                "decrypt", mCryptedBlockIdentification));
    }

    /**
     * Changes each element in place and returns the same array: the plainText value is replaced by
     * its AES cipher text plus fixed length and cipher fields.
     */
    public JSONArray encrypt(JSONArray arg) throws JSONException {
        for(int i = 0; i < arg.length(); ++i) {
            final JSONObject cryptBlock = arg.getJSONObject(i);
            final String plainText = cryptBlock.getString(PLAIN_TEXT_KEY);

            final String encryptedData = EvernoteEncryption.encryptAES(plainText, mPassword);
            cryptBlock.remove(PLAIN_TEXT_KEY);
            cryptBlock.put("cipherText", encryptedData).put("length", "128").put("cipher", "AES");
        }
        return arg;
    }

    public void setCryptedBlockIdentification(JSONObject identification) {
        mCryptedBlockIdentification = identification;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}

/*
 * Gson model of the one-time-password request reply: VerifyBindedPhonePresenter keeps sessionId
 * when success is true, and otherwise reads the code of the first errors entry to pick a message.
 */
package com.evernote.ui.expungeuser.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneTimePasswordResponse {
    @SerializedName("success")
    public boolean success;
    @SerializedName("sessionId")
    public String sessionId;
    /**
     * The JSON key "code" is read as an int into respCode, while the key "c" fills the String code
     * that internal builds show as a toast.
     */
    @SerializedName("code")
    public int respCode;
    @SerializedName("c")
    public String code;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("errors")
    public List<Error> errors;

    public static final class Error {
        @SerializedName("field-name")
        public String fieldName;
        @SerializedName("code")
        public String code;
        @SerializedName("message")
        public String message;
    }
}

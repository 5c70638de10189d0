/*
 * Generic response envelope with a numeric code, a message and a typed content payload. Callers
 * parse it with a Gson TypeToken so that content gets the concrete type instead of a generic map.
 */
package com.obnevio.ocr.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class OcrResult<T> {
    @SerializedName(value = "code") private int code;
    @SerializedName(value = "content") private T content;
    @SerializedName(value = "message") private String message;

    public OcrResult() {

    }

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // A null content throws a NullPointerException here, so call this only after content has
        // been set.
        return "OcrResult{" + "code=" + code + ",message=" + message + ",content'" + content.toString() + "'}";
    }
}

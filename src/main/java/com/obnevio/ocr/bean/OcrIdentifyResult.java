/*
 * Gson bean with a single field. Gson fills result through its SerializedName key using the
 * no-argument constructor. result stays null when the reply has no such key.
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Content of an OCR identify reply: {@code result} holds the recognition result as a JSON string, read
 * separately into an {@link OcrIdentifyResultBean}.
 */
public class OcrIdentifyResult {
    @SerializedName("result") private String result;

    public OcrIdentifyResult() {

    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

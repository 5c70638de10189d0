/*
 * Gson bean for the parsed recognition result, read through getters only. wordsResultNum is the
 * count the reply reports, not one derived from the list, so the two can differ. A missing key
 * leaves its default: 0 for the numbers and null for the list or words.
 */
package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recognition result: one {@link WordsResult} per recognised line, in reading order.
 */
public class OcrIdentifyResultBean {
    @SerializedName("log_id") private long logId;
    @SerializedName("words_result_num") private int wordsResultNum;
    /**
     * This list is null, not empty, when the key is absent, so callers must check it before
     * iterating.
     */
    @SerializedName("words_result") private List<WordsResult> wordsResult;

    public OcrIdentifyResultBean() {

    }

    public long getLogId() {
        return logId;
    }

    public int getWordsResultNum() {
        return wordsResultNum;
    }

    public List<WordsResult> getWordsResult() {
        return wordsResult;
    }

    /** One recognised line of text. */
    public static class WordsResult {
        @SerializedName("words") private String words;

        public String getWords() {
            return words;
        }
    }
}

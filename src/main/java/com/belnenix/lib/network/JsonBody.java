/*
 * Holds the text a request posts, under the JSON media type.
 */
package com.belnenix.lib.network;

/**
 * Body of a kit request: JSON text, or the Base64 text of the encrypted JSON.
 */
public final class JsonBody {

    /**
     * FormRequest parses this into the media type of every posted body.
     */
    public static final String CONTENT_TYPE = "application/json; charset=utf-8";

    private final String content;

    public JsonBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

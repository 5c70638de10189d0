/*
 * Deserializes a JSON string into an instance of the given class, building a fresh Gson instance
 * on every call.
 */
package com.evernote.sharing.wechatminiprogram;

import com.google.gson.Gson;

public final class WeChatMiniProgramJsonParser {
    public static <T> T parseJson(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }
}

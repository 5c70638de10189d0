// Outline helper of the app's own compiled code (a shared code sequence), kept in the package its callers import.
package com.evernote.sharing.wechatminiprogram;

import com.google.gson.Gson;

public final class WeChatMiniProgramPresenter$1$$ExternalSyntheticOutline0 {
    /**
     * Parses json into an instance of cls with a new Gson; callers cast the result.
     */
    public static /* synthetic */ Object m(String json, Class<?> cls) {
        return new Gson().fromJson(json, cls);
    }
}

/*
 * Keeps the signed-in user's public profile in one shared instance, backed by the default
 * preferences. requestPersonalInfo fetches the profile over HTTP, maps its userProfile object into
 * CommonUserInfo and passes it to save. save caches it in memory and writes its meaningful fields
 * to preferences, and only then are the listeners called. Profile getters read the in-memory copy
 * once one has been saved and fall back to stored preferences before that, so values survive a
 * restart. The two note counts live only in preferences and are set separately.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.Preferences;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUserInfoManager {
    public static final String PREF_KEY_PROFILE_UID = "pref_key_profile_uid";
    public static final String PREF_KEY_PROFILE_NICKNAME = "pref_key_profile_nickname";
    public static final String PREF_KEY_PROFILE_INTRO = "pref_key_profile_intro";
    public static final String PREF_KEY_SAVED_NOTE_COUNTS = "pref_key_saved_note_counts";
    public static final String PREF_KEY_PUBLISHED_NOTE_COUNTS = "pref_key_published_note_counts";
    public static final String PREF_KEY_PROFILE_VERIFY_NICKNAME = "pref_key_profile_verify_nickname";
    public static final String PREF_KEY_PROFILE_AVATAR_URL = "pref_key_profile_avatar_url";
    public static final String PREF_KEY_PROFILE_BG_URL = "pref_key_profile_bg_url";
    public static final String PREF_KEY_PROFILE_REGISTER_TIME = "pref_key_profile_register_time";

    /**
     * Null until save is first called in this process; while null, every profile getter reads from
     * preferences instead.
     */
    public CommonUserInfo mCommonUserInfo;
    /**
     * Holds a single listener, which is notified after each successful profile fetch; setting a
     * new one replaces the old.
     */
    public OnAvatarLoadedListener mOnAvatarLoadedListener;

    /**
     * The JVM initialises this holder on first access from getInstance, so the instance is created
     * lazily and only once.
     */
    public static class SingletonHolder {
        public static CommonUserInfoManager instance = new CommonUserInfoManager();
    }

    public static CommonUserInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * True only when the account has a China profile and is not in a business context; both checks
     * assume an account is present.
     */
    public static boolean isNewProfilePageEnable() {
        return Global.accountManager().getAccount().info().isChinaProfile() &&
                (!Global.accountManager().getAccount().isBusinessContext());
    }

    private CommonUserInfoManager() {
    }

    public int getUid() {
        return mCommonUserInfo == null ? Preferences.getDefaultPreferences().getInt(PREF_KEY_PROFILE_UID, 0) : mCommonUserInfo.userId;
    }

    public String getNickName() {
        return mCommonUserInfo == null ? Preferences.getDefaultPreferences().getString(PREF_KEY_PROFILE_NICKNAME, "") : mCommonUserInfo.nickname;
    }

    public String getIntro() {
        return mCommonUserInfo == null ? Preferences.getDefaultPreferences().getString(PREF_KEY_PROFILE_INTRO, "") : mCommonUserInfo.introduction;
    }

    /**
     * Note counts never come from mCommonUserInfo; they are read only from preferences and written
     * only by the two count setters below.
     */
    public long getSavedNoteCounts() {
        return Preferences.getDefaultPreferences().getLong(PREF_KEY_SAVED_NOTE_COUNTS, 0);
    }

    public long getPublishedNoteCounts() {
        return Preferences.getDefaultPreferences().getLong(PREF_KEY_PUBLISHED_NOTE_COUNTS, 0);
    }

    public String getAvatarUrl() {
        return mCommonUserInfo == null ? Preferences.getDefaultPreferences().getString(PREF_KEY_PROFILE_AVATAR_URL, "") : mCommonUserInfo.avatarUrl;
    }

    public String getBgUrl() {
        return mCommonUserInfo == null ? Preferences.getDefaultPreferences().getString(PREF_KEY_PROFILE_BG_URL, "") : mCommonUserInfo.backgroundImageUrl;
    }

    public long getRegisterTime() {
        return mCommonUserInfo == null ? Preferences.getDefaultPreferences().getLong(PREF_KEY_PROFILE_REGISTER_TIME, 0) : mCommonUserInfo.registerTime;
    }

    /**
     * Builds a fresh object from the getters, so each field follows the same memory-or-preferences
     * rule, and callers can change it without touching the cache.
     */
    public CommonUserInfo getCurrentCommonUserInfo() {
        CommonUserInfo commonUserInfo = new CommonUserInfo();
        commonUserInfo.avatarUrl = getAvatarUrl();
        commonUserInfo.nickname = getNickName();
        commonUserInfo.userId = getUid();
        commonUserInfo.backgroundImageUrl = getBgUrl();
        commonUserInfo.introduction = getIntro();
        commonUserInfo.registerTime = getRegisterTime();
        return commonUserInfo;
    }

    /**
     * The whole object replaces the cache, but only meaningful fields reach preferences: a zero id
     * or register time, or an empty nickname, avatar or background URL, keeps whatever was stored
     * before. For example, saving nickname "" leaves the stored nickname unchanged, yet
     * getNickName returns "" until restart because it reads the cache.
     */
    public synchronized void save(CommonUserInfo commonUserInfo) {
        if (commonUserInfo == null) {
            return;
        }
        mCommonUserInfo = commonUserInfo;
        SharedPreferences preferences = Preferences.getDefaultPreferences();
        if (commonUserInfo.userId != 0) {
            preferences.edit().putInt(PREF_KEY_PROFILE_UID, commonUserInfo.userId).apply();
        }
        if (!TextUtils.isEmpty(commonUserInfo.nickname)) {
            preferences.edit().putString(PREF_KEY_PROFILE_NICKNAME, commonUserInfo.nickname).apply();
        }
        // The introduction is only checked for null, so an empty string does overwrite a stored
        // introduction and lets it be cleared.
        if (commonUserInfo.introduction != null) {
            preferences.edit().putString(PREF_KEY_PROFILE_INTRO, commonUserInfo.introduction).apply();
        }
        if (!TextUtils.isEmpty(commonUserInfo.avatarUrl)) {
            preferences.edit().putString(PREF_KEY_PROFILE_AVATAR_URL, commonUserInfo.avatarUrl).apply();
        }
        if (!TextUtils.isEmpty(commonUserInfo.backgroundImageUrl)) {
            preferences.edit().putString(PREF_KEY_PROFILE_BG_URL, commonUserInfo.backgroundImageUrl).apply();
        }
        if (commonUserInfo.registerTime != 0) {
            preferences.edit().putLong(PREF_KEY_PROFILE_REGISTER_TIME, commonUserInfo.registerTime).apply();
        }
    }

    public void savePublishedNoteCounts(long counts) {
        Preferences.getDefaultPreferences().edit().putLong(PREF_KEY_PUBLISHED_NOTE_COUNTS, counts).apply();
    }

    public void saveSavedNoteCounts(long counts) {
        Preferences.getDefaultPreferences().edit().putLong(PREF_KEY_SAVED_NOTE_COUNTS, counts).apply();
    }

    public void requestPersonalInfo() {
        requestPersonalInfo(null);
    }

    public void requestPersonalInfo(final OnLoadUserInfoListener listener) {
        // If reading the account info throws, the request still goes out with an empty auth
        // header.
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
        }
        HttpRequest.getInstance().get().header("auth", authToken).url(Global.accountManager().getAccount().info().getServiceUrl()+ "/third/profile/public/restful/public-user-profile").enqueue(new HttpRequestResponse() {
            @Override
            public void onFailure(int code, String e) {
                // Failures are only logged; neither listener is called.
                Log.d("requestPersonalInfo", e);
            }

            @Override
            public void onSuccess(int code, String data) {
                // A body that is not valid JSON, or has no userProfile object, ends the callback
                // without notifying either listener.
                JSONObject result = null;
                try {
                    result = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    return;
                }
                JSONObject userProfile = result.optJSONObject("userProfile");
                if (userProfile == null) {
                    return;
                }
                Gson gson = new Gson();
                CommonUserInfo commonUserInfo = gson.fromJson(userProfile.toString(), CommonUserInfo.class);
                // Saving before the callbacks means listeners reading through the getters already
                // see the new values.
                save(commonUserInfo);

                if (mOnAvatarLoadedListener != null) {
                    mOnAvatarLoadedListener.onAvatarLoaded(commonUserInfo.avatarUrl);
                }

                if (listener != null && commonUserInfo != null) {
                    listener.onUserInfoLoaded(commonUserInfo);
                }
            }
        });
    }

    public void setOnAvatarLoadedListener(OnAvatarLoadedListener listener) {
        mOnAvatarLoadedListener = listener;
    }

    public interface OnAvatarLoadedListener {
        void onAvatarLoaded(String imageUrl);
    }
}

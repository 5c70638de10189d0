/*
 * Decides whether the current user is a freshman, first from a per-user preferences flag and then
 * from the server. A stored false is answered at once through onLocalCheckedResult, with no
 * request. Otherwise the freshman endpoint is queried, and its answer is stored and reported
 * through onServerCheckedResult. Because the flag defaults to true, the server is asked on every
 * call until it once replies false.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.Preferences;
import com.evernote.util.Global;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshmanChecker {
    public static final String PREF_FRESHMAN_CHECKER = "pref_freshman_checker";
    public static final String PREF_KEY_IS_FRESHMAN = "pref_key_is_freshman";

    /**
     * Set on each check to the current user's preferences, so the response callback writes to the
     * same file that was read.
     */
    public SharedPreferences mPref;

    public void checkIfFreshman(final OnFreshCheckedListener listener) {
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
        }
        // Appending the user id gives each account its own flag file.
        SharedPreferences spref = Preferences.getPreferences(PREF_FRESHMAN_CHECKER + Global.accountManager().getAccount().info().getUserId());
        mPref = spref;
        boolean isFreshman = spref.getBoolean(PREF_KEY_IS_FRESHMAN, true);
        if (!isFreshman) {
            if (listener != null) {
                listener.onLocalCheckedResult(false);
            }
            return;
        }
        String url = Global.accountManager().getAccount().info().getServiceUrl();
        // With no service URL the method returns without calling any listener method.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpRequest.getInstance().get().url(url + "/third/discovery/client/restful/public/blog-user/freshman").header("auth", authToken).enqueue(new HttpRequestResponse() {
            @Override
            public void onFailure(int code, String e) {
                if (listener != null) {
                    listener.onServerCheckerFail();
                }
            }

            @Override
            public void onSuccess(int code, String data) {
                JSONObject result = null;
                try {
                    result = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparseable response ends without storing anything or notifying the listener.
                if (result == null) {
                    return;
                }
                // optBoolean returns false when the key is missing, so such a reply is stored as
                // not freshman and later checks stay local.
                boolean isFreshman = result.optBoolean("isFreshman");
                mPref.edit().putBoolean(PREF_KEY_IS_FRESHMAN, isFreshman).apply();
                if (listener != null) {
                    listener.onServerCheckedResult(isFreshman);
                }
            }
        });
    }

    public interface OnFreshCheckedListener {
        void onServerCheckedResult(boolean isFreshman);

        void onLocalCheckedResult(boolean isFreshman);

        void onServerCheckerFail();
    }
}

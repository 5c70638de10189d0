/*
 * Counts usage sessions per app package name and per login, adding at most one session per key for
 * each 15-minute wall-clock interval. One shared instance holds two in-memory maps; init must run
 * before load, persist or any event, because they all read mPrefs. Each counted session rewrites
 * the whole state as a single JSON string under one key, and load parses that string back into the
 * maps. Login events also stamp a static last-interaction time, which hasUserInteractionToday
 * compares with the start of the day.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.client.AppAccount;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.session.LoginInfo;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EDAMUsage {

    public final static String TAG = "EDAMUsage";

    /**
     * Written into the saved JSON; load reads the field but does not act on its value.
     */
    public final static int VERSION = 2;
    /**
     * Equal to 900,000 ms. Dividing the current time by it gives an interval index: at 1,800,000
     * ms the index is 2, and every time up to 2,699,999 ms still gives 2, so repeated events in
     * that span count once.
     */
    public static final int SESSION_INTERVAL = 15 * 60 * 1000;

    public static final String PREF_FILE = "EDAMUsage";
    public static final String PREFERENCE_KEY = "AndroidEDAMUsage";

    public static final String JSON_VERSION = "Version";
    public static final String JSON_SESSION_ARRAY_NAME = "SessionInfos";
    public static final String JSON_SESSION_COUNT = "SessionCount";
    public static final String JSON_SESSION_INTERVAL = "SessionLastInterval";
    public static final String JSON_LOGIN_USERNAME = "LoginUsername";
    public static final String JSON_LOGIN_HOST = "LoginHost";
    public static final String JSON_SESSION_TYPE = "Type";
    public static final String JSON_APP_PACKAGE_NAME = "AppPackageName";

    public static final String TYPE_APP = "App";
    public static final String TYPE_LOGIN = "Login";

    /**
     * Kept only in memory, so after a process start it is 0 and stays 0 until loginInfoEvent sets
     * it.
     */
    public static long sLastUserInteraction = 0;

    /**
     * Holds a session count and the index of the last interval in which a session was counted;
     * reset clears the count but keeps the interval index.
     */
    public static class SessionUsageInfo {
        public long mLastInterval = 0;
        public int mSessionCount = 0;

        public SessionUsageInfo() {
            this(0, 0);
        }

        public SessionUsageInfo(int sessionCount, long lastInterval) {
            this.mSessionCount = sessionCount;
            this.mLastInterval = lastInterval;
        }

        public long getLastInterval() {
            return mLastInterval;
        }

        public int getSessionCount() {
            return mSessionCount;
        }

        public void incrementSessionCount() {
            mSessionCount++;
        }

        public void reset() {
            mSessionCount = 0;
        }

        public void setLastInterval(long lastInterval) {
            mLastInterval = lastInterval;
        }
    }

    //map login info to session usage data
    public Map<LoginInfo, SessionUsageInfo> mLoginSessionMap = new HashMap<LoginInfo, SessionUsageInfo>();
    //map package names to session usage data
    public Map<String, SessionUsageInfo> mAppSessionMap = new HashMap<String, SessionUsageInfo>();

    /**
     * Assigned by init: during migration it briefly points at the default preferences, and
     * afterwards at the dedicated PREF_FILE.
     */
    public SharedPreferences mPrefs;

    /**
     * The holder class is initialised when getInstance first reads sSingleton, so the instance is
     * created lazily, and JVM class initialisation makes that creation thread-safe.
     */
    public static class InternalSingleton {
        public static EDAMUsage sSingleton = new EDAMUsage();
    }

    public static EDAMUsage getInstance() {
        return InternalSingleton.sSingleton;
    }

    public void init(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Migration path: mPrefs must point at the default preferences while load runs, then at
        // the dedicated file before persist so the data is written there, and only then is the old
        // key removed. If load read no entries, persist writes nothing but the old key is still
        // removed.
        if (sharedPref.contains(PREFERENCE_KEY)) {
            mPrefs = sharedPref;
            load();

            mPrefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            persist();

            //clear value in default prefs
            sharedPref.edit().remove(PREFERENCE_KEY).apply();
        } else {
            //use the dedicated pref file
            mPrefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            load();
        }
    }

    /**
     * Increase usage if new interval
     *
     * @param appPackageName package name of the app to record this event for
     */
    public void event(String appPackageName) {
        // A null or empty name is logged and creates no map entry.
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "event() appPackageName is empty");
            return;
        }

        try {
            // A new entry starts with interval index 0, which differs from any current index, so
            // the first event for a package always counts a session.
            SessionUsageInfo session = mAppSessionMap.get(appPackageName);
            if (session == null) {
                session = new SessionUsageInfo();
                mAppSessionMap.put(appPackageName, session);
            }

            // Any exception from updateSession or persist is logged here and does not reach the
            // caller.
            updateSession(session, appPackageName);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Records a session event for the login info of the given account
     *
     * @param account The account that was used for the login
     */
    public void loginInfoEvent(AppAccount account) {
        if (account == null) {
            return;
        }

        try {
            // If the account has no login info, the method returns before the interaction time is
            // stamped.
            LoginInfo loginInfo = account.info().getLoginInfo();
            if (loginInfo == null) {
                return;
            }

            // Stamped on every call that reaches this point, even when the same interval means no
            // new session is counted.
            sLastUserInteraction = System.currentTimeMillis();

            // The lookup depends on LoginInfo's equals and hashCode, including for entries rebuilt
            // by loadLoginSession.
            SessionUsageInfo session = mLoginSessionMap.get(loginInfo);
            if (session == null) {
                session = new SessionUsageInfo();
                mLoginSessionMap.put(loginInfo, session);
            }

            // The username is passed in the package-name slot; the body of updateSession shown
            // here does not read that argument.
            updateSession(session, account, loginInfo.getUsername());
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public final void updateSession(SessionUsageInfo sessionInfo, String appPackageName) {
        // Passing a null account means only the count and interval change; no session tracker or
        // split-testing calls are made.
        updateSession(sessionInfo, null, appPackageName);
    }

    public final void updateSession(SessionUsageInfo sessionInfo, @Nullable AppAccount account, String appPackageName) {
        // Example: if the stored index is 2 and the time is now 2,700,000 ms, the index is 3, so
        // the count rises by one and the stored index becomes 3.
        long currentInterval = System.currentTimeMillis() / SESSION_INTERVAL;
        if (currentInterval != sessionInfo.getLastInterval()) {
            Context appContext = Evernote.getEvernoteApplicationContext();
            if (account != null) {
                LoginInfo loginInfo = account.info().getLoginInfo();
                // The identity check means the tracker and data-layer calls happen only when
                // sessionInfo is the very object stored for this account's login, not for an app
                // entry passed with an account.
                if (loginInfo != null && sessionInfo == mLoginSessionMap.get(loginInfo)) {
                    account.sessionTracker().recordSession();
                    SplitTesting.getInstance().pushSessionInformation(TagManager.getInstance(appContext).getDataLayer());
                }
            }

            sessionInfo.incrementSessionCount();
            sessionInfo.setLastInterval(currentInterval);

            // Every counted session rewrites every entry from both maps, not just this one.
            persist();
        }
    }

    /**
     * Persists sessions map into sharedPrefs
     */
    public void persist() {
        // With both maps empty nothing is written, so any stored value is left unchanged.
        if (mLoginSessionMap.isEmpty() && mAppSessionMap.isEmpty()) {
            return;
        }

        try {
            JSONObject root = new JSONObject();
            root.put(JSON_VERSION, VERSION);
            // Putting an empty array first makes each accumulate call append to it, so the result
            // is always an array, even with one entry or when all entries are skipped.
            root.put(JSON_SESSION_ARRAY_NAME, new JSONArray());

            // Iteration runs over a HashSet built from the entries, not over the live entry set.
            Set<Map.Entry<LoginInfo, SessionUsageInfo>> usageEntry = new HashSet<Map.Entry<LoginInfo, SessionUsageInfo>>(
                    mLoginSessionMap.entrySet());
            for (Map.Entry<LoginInfo, SessionUsageInfo> entry : usageEntry) {
                try {
                    LoginInfo loginInfo = entry.getKey();
                    SessionUsageInfo sessionInfo = entry.getValue();

                    if (loginInfo == null) {
                        Log.e(TAG, "loginInfo is null");
                        continue;
                    }

                    if (sessionInfo == null) {
                        Log.e(TAG, "sessionInfo is null");
                        continue;
                    }

                    JSONObject session = getJsonForSession(loginInfo, sessionInfo);
                    root.accumulate(JSON_SESSION_ARRAY_NAME, session);
                } catch (Exception e) {
                    Log.e(TAG, "persist() - Error while creating JSON for session - " + entry.getKey());
                }
            }

            Set<Map.Entry<String, SessionUsageInfo>> appUsageEntry = new HashSet<Map.Entry<String, SessionUsageInfo>>(
                    mAppSessionMap.entrySet());
            for (Map.Entry<String, SessionUsageInfo> entry : appUsageEntry) {
                try {
                    String appPackageName = entry.getKey();
                    SessionUsageInfo sessionInfo = entry.getValue();

                    if (TextUtils.isEmpty(appPackageName)) {
                        Log.e(TAG, "appPackageName is empty");
                        continue;
                    }

                    if (sessionInfo == null) {
                        Log.e(TAG, "sessionInfo is null");
                        continue;
                    }

                    JSONObject session = getJsonForSession(appPackageName, sessionInfo);
                    root.accumulate(JSON_SESSION_ARRAY_NAME, session);
                } catch (Exception e) {
                    Log.e(TAG, "persist() - Error while creating JSON for session - " + entry.getKey());
                }
            }

            SharedPreferences.Editor prefsEditor = mPrefs.edit();

            // Replaces the whole stored state under one key; apply writes to disk asynchronously.
            prefsEditor.putString(PREFERENCE_KEY, root.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "Exception while persisting session info", e);
        }
    }

    /**
     * Loads sessions from sharedPrefs into map
     */
    public void load() {
        // A missing key leaves both maps as they are. Loading adds to the maps and overwrites
        // matching keys; it never clears them.
        String preferenceString = mPrefs.getString(PREFERENCE_KEY, null);

        if (preferenceString == null) {
            return;
        }

        try {
            JSONObject root = new JSONObject(preferenceString);

            try {
                // A missing version is tolerated, and the value read is not used.
                root.getInt(JSON_VERSION);
            } catch (JSONException e) {
                //does not exist
            }

            // org.json throws when the key is missing or is not an array; the outer catch then
            // logs the error and stops loading.
            JSONArray sessionInfoArray = root.getJSONArray(JSON_SESSION_ARRAY_NAME);
            if (sessionInfoArray == null) {
                Log.w(TAG, "load() - Session array is null");
                return;
            }
            int numberOfSessions = sessionInfoArray.length();

            for (int i = 0; i < numberOfSessions; ++i) {
                try {
                    JSONObject sessionObject = sessionInfoArray.getJSONObject(i);

                    if (sessionObject == null) {
                        continue;
                    }

                    // An entry without a Type is read as a login entry; any type other than Login,
                    // unknown ones included, goes to loadAppSession.
                    String type;
                    try {
                        type = sessionObject.getString(JSON_SESSION_TYPE);
                    } catch (Exception e) {
                        //set Login as default type when the session object does not specify one
                        type = TYPE_LOGIN;
                    }

                    if (type.equals(TYPE_LOGIN)) {
                        loadLoginSession(sessionObject);
                    } else {
                        loadAppSession(sessionObject);
                    }

                } catch (Exception e) {
                    // A malformed entry is logged and skipped, and the loop goes on with the next
                    // index.
                    Log.e(TAG, "Error parsing session entry", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "load() - Error while loading persisted session data", e);
        }
    }

    public final boolean loadAppSession(JSONObject session) throws JSONException {
        // getString throws if the key is missing, so load's per-entry catch skips such an entry.
        String appPackageName = session.getString(JSON_APP_PACKAGE_NAME);

        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "loadAppSession() - appPackageName is empty");
            return false;
        }

        int sessionCount = session.getInt(JSON_SESSION_COUNT);
        // Read with getInt and widened to long; the app entry is then stored in full, replacing
        // any existing entry for that package.
        long lastInterval = session.getInt(JSON_SESSION_INTERVAL);

        Log.d(TAG, "found session for app=" + appPackageName);
        mAppSessionMap.put(appPackageName, new SessionUsageInfo(sessionCount, lastInterval));
        return true;
    }

    public final boolean loadLoginSession(JSONObject session) throws JSONException {
        String loginUserName = session.getString(JSON_LOGIN_USERNAME);
        String loginHost = session.getString(JSON_LOGIN_HOST);
        if (loginHost == null || loginUserName == null) {
            Log.e(TAG, "load() - loginHost or loginUsername is null - host=" + loginHost
                    + " username=" + loginUserName);
            return false;
        }
        // Rebuilt only from the username (second argument) and host (fourth argument); the other
        // arguments are left empty, null or zero.
        LoginInfo loginInfo = new LoginInfo(false,
                loginUserName,
                null,
                loginHost,
                null,
                null,
                0);

        // Count and interval are read only after the LoginInfo is built, so a missing field here
        // throws and nothing is stored.
        int sessionCount = session.getInt(JSON_SESSION_COUNT);
        long lastInterval = session.getInt(JSON_SESSION_INTERVAL);
        mLoginSessionMap.put(loginInfo, new SessionUsageInfo(sessionCount, lastInterval));
        return true;
    }

    public final JSONObject getJsonForSession(LoginInfo loginInfo, SessionUsageInfo sessionInfo)
            throws JSONException {
        JSONObject session = new JSONObject();
        // The Type value lets load send this entry to loadLoginSession; the host and username keys
        // match what that method reads.
        session.put(JSON_SESSION_TYPE, TYPE_LOGIN);
        session.put(JSON_LOGIN_HOST, loginInfo.getServiceHost());
        session.put(JSON_LOGIN_USERNAME, loginInfo.getUsername());
        session.put(JSON_SESSION_COUNT, sessionInfo.getSessionCount());
        session.put(JSON_SESSION_INTERVAL, sessionInfo.getLastInterval());
        return session;
    }

    public final JSONObject getJsonForSession(String appPackageName, SessionUsageInfo sessionInfo)
            throws JSONException {
        JSONObject session = new JSONObject();
        // Marked App so load sends it to loadAppSession, which reads the package name, count and
        // interval keys written here.
        session.put(JSON_SESSION_TYPE, TYPE_APP);
        session.put(JSON_APP_PACKAGE_NAME, appPackageName);
        session.put(JSON_SESSION_COUNT, sessionInfo.getSessionCount());
        session.put(JSON_SESSION_INTERVAL, sessionInfo.getLastInterval());
        return session;
    }

    /**
     * Get the amount of sessions registered for a given package name
     *
     * @param appPackageName the package name to get the session count for
     * @return session count for package name
     */
    public int getSessionCount(String appPackageName) {
        // Returns 0 both for a null or empty name and for a package with no entry, so the caller
        // cannot tell these cases apart.
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "getSessionCount() appPackageName is empty");
            return 0;
        }

        SessionUsageInfo session = mAppSessionMap.get(appPackageName);
        if (session != null) {
            return session.getSessionCount();
        }

        return 0;
    }

    /**
     * Get the amount of sessions registered for a given info
     *
     * @param loginInfo the info to get the session count for
     * @return session count for info
     */
    public int getSessionCount(LoginInfo loginInfo) {
        // A null info and an unknown login both give 0.
        if (loginInfo == null) {
            Log.e(TAG, "getSessionCount() info=null");
            return 0;
        }

        SessionUsageInfo sessionInfo = mLoginSessionMap.get(loginInfo);
        if (sessionInfo != null) {
            return sessionInfo.getSessionCount();
        }

        return 0;
    }

    /**
     * Reset the session count for a specific package name
     *
     * @param appPackageName the package name to reset the session count for
     */
    public void reset(String appPackageName) {
        // Persists only when an entry exists; an unknown package is left without an entry.
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "reset() appPackageName is empty");
            return;
        }

        Log.d(TAG, "reset() app=" + appPackageName);
        SessionUsageInfo session = mAppSessionMap.get(appPackageName);
        if (session != null) {
            // The interval index is kept, so a later event in the same 15-minute interval does not
            // count; the count stays 0 until the next interval.
            session.reset();
            persist();
        }
    }

    /**
     * Reset the session count for a specific account
     *
     * @param info The info to reset the session count for
     */
    public void reset(LoginInfo info) {
        if (info == null) {
            Log.e(TAG, "reset() info=null");
            return;
        }

        SessionUsageInfo session = mLoginSessionMap.get(info);
        if (session != null) {
            // Same rule as the package reset: the count drops to 0 but the stored interval is
            // kept, and the state is saved only if the login had an entry.
            session.reset();
            persist();
        }
    }

    /**
     * Will check whether the last user interaction was today
     * - Interaction only counts for logged in users
     *
     * @return true if last interaction today, false if the last interaction was earlier than today
     */
    public boolean hasUserInteractionToday() {
        // The test preference forces false whatever the stored time is.
        if (Pref.Test.USAGE_SIMULATE_NO_USER_INTERACTION.getValue()) {
            return false;
        }

        // True when loginInfoEvent last stamped a time at or after the value given by
        // getStartOfDay; app events never update this time.
        return sLastUserInteraction >= TimeUtils.getStartOfDay();
    }
}

package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.type.UserProfile;
import com.evernote.util.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding an in-memory LRU cache of business user profiles in front of the user_profile
 * table.
 */
public enum UserProfileClient {

    INSTANCE;

    public static final String[] PROJECTION = new String[] {
            "user_id",
            "name",
            "email",
            "username",
            "time_joined",
            "photo_last_updated",
            "photo_url",
            "same_business"
    };

    /**
     * Column indexes into PROJECTION. They must stay in the same order as its entries.
     */
    public static final int USER_ID = 0;
    public static final int NAME = 1;
    public static final int EMAIL = 2;
    public static final int USERNAME = 3;
    public static final int TIME_JOINED = 4;
    public static final int PHOTO_LAST_UPDATED = 5;
    public static final int PHOTO_URL = 6;
    public static final int SAME_BUSINESS = 7;

    public static final Logger LOGGER = Logger.getLogger(UserProfileClient.class);

    public static final long BACKGROUND_SYNC_INTERVAL = TimeUtils.hoursToMillis(1);

    /**
     * Compared by identity. It is cached for users known not to be in the same business, so
     * getProfile returns null without a database read.
     */
    public static final UserProfile NON_BUSINESS_USER_SENTINEL = new UserProfile();

    /**
     * Android's LruCache counts each entry as size 1 by default, so this caps the cache at 300
     * profiles.
     */
    public static final int MAX_CACHE_ENTRIES = 300;

    private LruCache<Integer, UserProfile> userProfileCache = new LruCache<Integer, UserProfile>(MAX_CACHE_ENTRIES);

    public static UserProfileClient getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when there is no row. Throws NotSameBusinessException when same_business is not
     * 1. The returned profile has no id set.
     */
    public static UserProfile getProfileInDB(@NonNull AppAccount account, int userId) throws Exception {
        Cursor cursor = null;
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        try {
            cursor = db.query("user_profile", PROJECTION, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                if (!(cursor.getInt(SAME_BUSINESS) == 1)) {
                    throw new NotSameBusinessException();
                }

                UserProfile user = new UserProfile();
                user.setName(cursor.getString(NAME));
                user.setEmail(cursor.getString(EMAIL));
                user.setUsername(cursor.getString(USERNAME));
                user.setJoined(cursor.getLong(TIME_JOINED));
                user.setPhotoLastUpdated(cursor.getLong(PHOTO_LAST_UPDATED));
                user.setPhotoUrl(cursor.getString(PHOTO_URL));
                return user;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Retrieve the stored photo url for the given userId. This call will
     * return null if
     * a) The profile data does not exist locally
     * b) The user no longer is a same-business user
     * c) There is a problem getting to the database
     */
    public String getPhotoUrl(@NonNull AppAccount acc, int userId) {
        final UserProfile userProfile = getProfile(acc, userId);
        if (userProfile != null) {
            return userProfile.getPhotoUrl();
        }

        return null;
    }

    /**
     * Retrieve the UserProfile for the given userId. This call will always be
     * based on the SQLite data locally and will not block for network
     * connections. This method will return null if either:
     * a) The profile data does not exist in SQLite
     * b) The user no longer is a same-business user
     */
    public UserProfile getProfile(@NonNull AppAccount account, int userId) {
        // First check the LRU cache
        UserProfile friend = userProfileCache.get(userId);
        // A sentinel hit means a known non-business user; callers get null rather than the empty
        // profile.
        if (friend != null) {
            if (NON_BUSINESS_USER_SENTINEL == friend) {
                return null;
            } else {
                return friend;
            }
        }

        // NotSameBusinessException results are not cached, so each such call reads the database
        // again. Other database errors are logged, and friend stays null.
        try {
            // If not found in the cache, check the SQLite database.
            friend = getProfileInDB(account, userId);
            if (friend != null) {
                // If found, add it to the cache.
                userProfileCache.put(userId, friend);
            }
        } catch (NotSameBusinessException e) {
            return null;
        } catch (Exception e) {
            LOGGER.error("Failed to fetch URL in DB", e);
        }

        return friend;
    }

    /**
     * Invalidates the cache entry for a given user
     */
    public void invalidateEntry(int userId) {
        userProfileCache.remove(userId);
    }

    /**
     * Updates the database to reflect the most recent userstore call. For each
     * user that is no longer a same-business user, set the same business field
     * to false.
     */
    public void syncUserProfiles(@NonNull AppAccount account) throws Exception {
        // Throttled to once per hour by a stored timestamp. The timestamp is written only after
        // the sync returns, so a thrown exception leaves it due on the next call.
        if (System.currentTimeMillis() > (account.pref().LAST_USER_PROFILE_SYNC_MS.getValue() + BACKGROUND_SYNC_INTERVAL)) {
            syncUserProfiles(account, -1);
            account.pref().LAST_USER_PROFILE_SYNC_MS.setValue(System.currentTimeMillis());
        }
    }

    /**
     * userId -1 syncs everyone without a lookup. Otherwise returns that user's fetched profile, or
     * null if the server list does not include them. Synchronized so that two syncs never
     * interleave their table rewrites.
     */
    public final synchronized UserProfile syncUserProfiles(@NonNull final AppAccount account, int userId) throws Exception {

        if (!account.info().canAccessBusiness()) {
            // If a user cannot access business, bail as soon as possible.
            return null;
        }

        SQLiteDatabase writeableDb = account.getDatabaseHelper().getWritableDatabase();

        // A local row already marked non-business skips the network call and caches the sentinel.
        // With no local row, the sync proceeds.
        if (userId != -1) {
            Cursor userBusinessCursor = null;
            try {
                userBusinessCursor = writeableDb.query("user_profile", new String[]{"same_business"}, "user_id=?", new String[]{String.valueOf(userId)},
                        null, null, null);
                if (userBusinessCursor != null && userBusinessCursor.moveToFirst()) {
                    if (userBusinessCursor.getInt(0) == 0) {
                        userProfileCache.put(userId, NON_BUSINESS_USER_SENTINEL);
                        return null;
                    }
                }
            } finally {
                if (userBusinessCursor != null) {
                    userBusinessCursor.close();
                }
            }
        }

        final BaseSession businessSession = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), account.info())
                .getBusinessSession(Evernote.getEvernoteApplicationContext());

        // One call fetches every business user. The map gives direct lookup while walking the
        // local rows.
        final List<UserProfile> userList = businessSession.getUserStoreClient().listBusinessUsers(businessSession.getAuthenticationToken(), null);
        UserProfile fetchedUser = null;

        Map<Integer, UserProfile> userMap = new HashMap<Integer, UserProfile>(userList.size());
        for (UserProfile user : userList) {
            if (user.getId() == userId) {
                fetchedUser = user;
            }
            userMap.put(user.getId(), user);
        }

        // Both passes run in one transaction, so any exception rolls back all updates and
        // replacements.
        writeableDb.beginTransaction();

        try {
            ContentValues cv = new ContentValues();

            Cursor userCursor = null;
            try {
                userCursor = writeableDb.query("user_profile", new String[] {
                                "user_id",
                                "same_business",
                                "photo_last_updated",
                                "photo_url"
                        },
                        null, null, null, null, null);

                // Update users that are no longer same business and remove their photos from the cache if needed
                if (userCursor != null && userCursor.moveToFirst()) {
                    do {
                        int cachedUserId = userCursor.getInt(0);
                        boolean isSameBusiness = userCursor.getInt(1) == 1;
                        long photoLastUpdated = userCursor.getLong(2);
                        String photoUrl = userCursor.getString(3);

                        UserProfile user = userMap.get(cachedUserId);
                        // A row marked same-business that is absent from the server list is
                        // demoted rather than deleted.
                        if (isSameBusiness && user == null) {

                            cv.clear();
                            cv.put("same_business", 0);

                            writeableDb.update("user_profile", cv, "user_id=?", new String[]{
                                    String.valueOf(cachedUserId)
                            });

                            // Invalidate this cache entry in memory
                            getInstance().invalidateEntry(cachedUserId);
                        } else if (user != null) {
                            long newPhotoLastUpdated = user.getPhotoLastUpdated();

                            // If the user exists in the users map (was returned in the userlist)
                            // check if the cached photo needs to be cleaned for them or not
                            if ((newPhotoLastUpdated > photoLastUpdated || newPhotoLastUpdated == 0) && !TextUtils.isEmpty(photoUrl)) {
                                account.avatars().invalidateCache(photoUrl);
                            }
                        }
                    } while (userCursor.moveToNext());
                }
            } finally {
                if (userCursor != null) {
                    userCursor.close();
                }
            }

            // Replace the user in their new place in the SQLite db, and clear it in the cache
            for (UserProfile user : userList) {
                cv.clear();
                cv.put("user_id", user.getId());
                cv.put("name", user.getName());
                cv.put("email", user.getEmail());
                cv.put("username", user.getUsername());
                cv.put("time_joined", user.getJoined());
                cv.put("photo_last_updated", user.getPhotoLastUpdated());
                cv.put("same_business", 1);
                cv.put("photo_url", user.getPhotoUrl());
                writeableDb.replace("user_profile", null, cv);
                getInstance().invalidateEntry(user.getId());
            }

            writeableDb.setTransactionSuccessful();
        } finally {
            writeableDb.endTransaction();
        }
        // Null when userId is -1 or the user was not in the server list.
        return fetchedUser;
    }

    public static class NotSameBusinessException extends Exception {

    }
}

/*
 * Caches LinkedInConnectionStatus records in SharedPreferences, with one file per signed-in member
 * named by the prefix plus that member's id. Entries are keyed by the target's member id and hold
 * JSON values. checkLinkedInConnectionStatus reads the cache and refetches through
 * LinkedInAPIWrapper when an entry is missing or older than thirty days, then writes it back.
 * jsonObjectFromStatus and statusFromJsonObject convert records in both directions, storing dates
 * as epoch milliseconds. Each file is capped by evicting the entry with the oldest updateDate.
 */
package com.evernote.cardscan.linkedin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.vrallev.android.cat.Cat;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInConnectionStatusManager {
    public static final String STATUS_FILE_PREFIX = "LinkedInConnectionStatus_";

    /**
     * Returns null when the current user's member id is unknown. Otherwise it returns the cached
     * record, a freshly fetched one, or, when the fetch fails, whatever the cache held, which may
     * be null.
     */
    public static LinkedInConnectionStatus checkLinkedInConnectionStatus(Context context, LinkedInAPIWrapper wrapper, String email, String linkedInPublicProfileURL) {

        final String linkedInMemberId = wrapper.getMyLinkedInMemberID();
        if (linkedInMemberId == null || linkedInMemberId.isEmpty()) {
            return null;
        }

        LinkedInConnectionStatus rv = getConnectionStatusFromLocalCache(context, linkedInMemberId, email, linkedInPublicProfileURL);

        boolean shouldUpdate = false;

        if (rv == null || rv.updateDate == null) {
            shouldUpdate = true;
        } else { // rv.updateDate != null
            Calendar c = Calendar.getInstance();
            Date today = new Date();
            c.setTime(rv.updateDate);
            // The same thirty days, in seconds, as kTimeIntervalToFetchLinkedInProfile.
            c.add(Calendar.SECOND, 30 * 24 * 60 * 60);
            if (today.after(c.getTime())) {
                // local information is out of date, it was updated 30 days ago
                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            LinkedInProfileInfo lpi = null;

            // The public profile URL takes precedence over the email. API errors are only printed,
            // leaving lpi null so the cached value stands.
            if (linkedInPublicProfileURL != null) {
                try {
                    lpi = wrapper.getLinkedInProfileByPublicURL(linkedInPublicProfileURL);
                } catch (LinkedInErrorException e) {
                    e.printStackTrace();
                }
            } else if (email != null) {
                try {
                    lpi = wrapper.getLinkedInProfileByEmail(email);
                } catch (LinkedInErrorException e) {
                    e.printStackTrace();
                }
            }

            if (lpi != null) {
                // The fresh record starts with a null invitationSentDate, so an invitation date
                // held in the cache does not carry over into it.
                rv = new LinkedInConnectionStatus(lpi);
                saveConnectionStatusToLocalCache(context, linkedInMemberId, rv);
            }
        }
        return rv;
    }

    public static final int MAX_ENTRY_EACH_FILE = 200;


    /**
     * Null fields are left out and distance is always written; dates are stored as milliseconds
     * since the epoch.
     */
    public static JSONObject jsonObjectFromStatus(LinkedInConnectionStatus status) throws JSONException {
        JSONObject jo = new JSONObject();

        if (status.memberId != null) {
            jo.put("memberId", status.memberId);
        }
        if (status.email != null) {
            jo.put("email", status.email);
        }
        if (status.publicProfileURL != null) {
            jo.put("publicProfileURL", status.publicProfileURL);
        }
        jo.put("distance", status.distance);
        if (status.updateDate != null) {
            jo.put("updateDate", status.updateDate.getTime());
        }
        if (status.invitationSentDate != null) {
            jo.put("invitationSentDate", status.invitationSentDate.getTime());
        }
        return jo;
    }

    /**
     * Returns true only when the commit succeeds. A status without memberId writes nothing,
     * because the member id is the key.
     */
    public static boolean saveConnectionStatusToLocalCache(Context context, String myLinkedInMemberId, LinkedInConnectionStatus status) {
        if (context == null || myLinkedInMemberId == null || status == null) {
            return false;
        }

        String filename = STATUS_FILE_PREFIX + myLinkedInMemberId;
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        boolean rv = false;
        try {
            String key = null;
            String value = null;
            JSONObject jo = jsonObjectFromStatus(status);

            if (status.memberId != null) {
                key = status.memberId;
            }
            value = jo.toString();

            if (key != null && value != null) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, value);

                // getAll counts only committed entries, not the pending put. At 200 entries one is
                // evicted, so a new key leaves 200 entries and an overwritten key leaves 199.
                if (settings.getAll().size() >= MAX_ENTRY_EACH_FILE) {
                    String earliestMemberId = getEarliestEntryId(settings);
                    if (earliestMemberId != null) {
                        editor.remove(earliestMemberId);
                    }
                }
                rv = editor.commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Logs the whole file's contents after every attempt, whether or not the save
            // succeeded.
            Cat.d(settings.getAll().toString());
        }

        return rv;
    }

    /**
     * Keys that are missing leave the defaults in place: distance -1 and every other field null.
     */
    public static LinkedInConnectionStatus statusFromJsonObject(JSONObject jo) throws JSONException {
        LinkedInConnectionStatus status = new LinkedInConnectionStatus();
        if (jo.has("memberId")) {
            status.memberId = jo.getString("memberId");
        }
        if (jo.has("email")) {
            status.email = jo.getString("email");
        }
        if (jo.has("publicProfileURL")) {
            status.publicProfileURL = jo.getString("publicProfileURL");
        }
        if (jo.has("distance")) {
            status.distance = jo.getInt("distance");
        }
        if (jo.has("updateDate")) {
            long ts = jo.getLong("updateDate");
            status.updateDate = new Date(ts);
        }
        if (jo.has("invitationSentDate")) {
            long ts = jo.getLong("invitationSentDate");
            status.invitationSentDate = new Date(ts);
        }
        return status;
    }


    /**
     * Scans every entry for the smallest updateDate, and an entry without one counts as 0. Because
     * the test is <=, ties go to the later entry in iteration order. Example: updateDates 500,
     * 300, 300 pick the third key.
     */
    public static String getEarliestEntryId(SharedPreferences sp) {
        String rv = null;

        Long earliestTime = 0l;

        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            Long curTime = 0l;
            // Stays null when the entry cannot be parsed
            String key = null;
            try {
                String value = (String) entry.getValue();
                JSONObject jo = new JSONObject(value);
                if (jo.has("updateDate")) {
                    curTime = jo.getLong("updateDate");
                }
                key = entry.getKey();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (earliestTime == 0l || curTime <= earliestTime) {
                earliestTime = curTime;
                rv = key;
            }
        }
        return rv;
    }

    /**
     * Only updates records that are already cached. The lookup is by public profile URL alone, and
     * the given member id names the cache file.
     */
    public static void updateInvitationSentDate(Context context, String linkedInMemberId, String linkedInPublicProfileURL,
                                                Date date) {
        LinkedInConnectionStatus status = getConnectionStatusFromLocalCache(context, linkedInMemberId, null, linkedInPublicProfileURL);
        if (status != null) {
            status.invitationSentDate = date;
            saveConnectionStatusToLocalCache(context, linkedInMemberId, status);
        }
    }

    /**
     * Scans every entry and stops at the first match. A stored URL is compared with the given URL
     * when both exist; otherwise the stored email is compared with the given email.
     */
    public static LinkedInConnectionStatus getConnectionStatusFromLocalCache(Context context, String myLinkedInMemberId, String email, String linkedInPublicProfileURL) {
        if (context == null || myLinkedInMemberId == null ||
                (email == null && linkedInPublicProfileURL == null)) {
            return null;
        }

        LinkedInConnectionStatus rv = null;

        String filename = STATUS_FILE_PREFIX + myLinkedInMemberId;
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
            String value = (String) entry.getValue();
            try {
                JSONObject jo = new JSONObject(value);
                // An entry whose stored URL differs from the given URL is not tried by email. An
                // entry with a URL is matched by email only when no URL was passed.
                if (jo.has("publicProfileURL") && linkedInPublicProfileURL != null) {
                    if (jo.getString("publicProfileURL").equals(linkedInPublicProfileURL)) {
                        rv = statusFromJsonObject(jo);
                        break;
                    }
                } else {
                    if (jo.has("email")) {
                        if (jo.getString("email").equals(email)) {
                            rv = statusFromJsonObject(jo);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rv;
    }


    /**
     * A direct key lookup with no scan, since entries are keyed by the target's member id.
     */
    public static LinkedInConnectionStatus getConnectionStatusFromLocalCache(Context context, String myLinkedInMemberId, String targetLinkedInMemberId) {
        if (context == null || myLinkedInMemberId == null ||
                targetLinkedInMemberId == null) {
            return null;
        }

        LinkedInConnectionStatus rv = null;

        String filename = STATUS_FILE_PREFIX + myLinkedInMemberId;
        SharedPreferences settings = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        if (settings.contains(targetLinkedInMemberId)) {
            String value = settings.getString(targetLinkedInMemberId, "");
            try {
                JSONObject jo = new JSONObject(value);
                rv = statusFromJsonObject(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rv;
    }
}

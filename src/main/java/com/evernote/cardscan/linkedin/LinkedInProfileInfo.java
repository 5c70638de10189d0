/*
 * Parses a LinkedIn profile JSON object into public fields, filling its own fields plus the name,
 * company and job title fields inherited from SocialSearchResult. Static helpers pack the member
 * ID, the two header parts and the distance into one pipe-separated string, and split such a
 * string back into those four parts. Each splitter gives an empty string or zero when its part is
 * missing. toString prints every field on its own line.
 */
package com.evernote.cardscan.linkedin;

import com.evernote.cardscan.socialsearch.SocialSearchResult;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a wrapper class for LinkedIn profile info.
 *
 */

public class LinkedInProfileInfo extends SocialSearchResult {

    public String headline;
    public String publicProfileURL;
    public String avatarURL;
    public String email;
    public String memberID;
    public int distance;
    public String headerName;
    public String headerValue;

    /**
     * Each key is read only if present, so absent keys leave fields null or zero. A JSONException,
     * e.g. a key holding another type, stops parsing there after printing the stack trace, and
     * keeps the fields set so far. A null argument leaves every field unset.
     */
    public LinkedInProfileInfo(JSONObject jsonProfile) {
        if (jsonProfile == null)
            return;

        try {
            if (jsonProfile.has("id"))
                memberID = jsonProfile.getString("id");
            if (jsonProfile.has("formattedName"))
                formattedName = jsonProfile.getString("formattedName");
            if (jsonProfile.has("firstName"))
                firstName = jsonProfile.getString("firstName");
            if (jsonProfile.has("lastName"))
                lastName = jsonProfile.getString("lastName");
            if (jsonProfile.has("headline"))
                headline = jsonProfile.getString("headline");
            if (jsonProfile.has("publicProfileUrl"))
                publicProfileURL = jsonProfile.getString("publicProfileUrl");
            if (jsonProfile.has("pictureUrls")) {
                JSONObject pictureUrls = jsonProfile.getJSONObject("pictureUrls");
                // Only the first picture URL is kept; an empty values array makes getString(0)
                // throw, which ends the parse.
                if (pictureUrls.has("values"))
                    avatarURL = pictureUrls.getJSONArray("values").getString(0);
            }
            if (jsonProfile.has("emailAddress")) {
                email = jsonProfile.getString("emailAddress");
            }
            if (jsonProfile.has("distance")) {
                distance = jsonProfile.getInt("distance");

            }
            if (jsonProfile.has("positions")) {
                JSONObject positions = jsonProfile.getJSONObject("positions");
                if (positions.has("values")) {
                    JSONArray valuesArray = positions.getJSONArray("values");
                    // Every position with isCurrent true overwrites company and title, so when
                    // several are current the last one in the array wins; a current position
                    // without company or title keeps the earlier value for that field.
                    for (int i = 0; i < valuesArray.length(); i++) {
                        JSONObject positionObject = valuesArray.getJSONObject(i);
                        if (positionObject.has("isCurrent") && positionObject.getBoolean("isCurrent")) {
                            if (positionObject.has("company")) {
                                JSONObject companyObject = positionObject.getJSONObject("company");
                                if (companyObject.has("name")) {
                                    company = companyObject.getString("name");
                                }
                            }
                            if (positionObject.has("title")) {
                                jobTitle = positionObject.getString("title");
                            }
                        }
                    }
                }
            }
            if (jsonProfile.has("apiStandardProfileRequest")) {
                JSONObject profileRequest = jsonProfile.getJSONObject("apiStandardProfileRequest");
                if (profileRequest.has("headers")) {
                    JSONObject headers = profileRequest.getJSONObject("headers");
                    if (headers.has("values")) {
                        JSONArray values = headers.getJSONArray("values");
                        if (values.length() > 0) {
                            JSONObject value = values.getJSONObject(0);
                            if (value.has("value")) {
                                // Header is stored as "name:value"
                                String[] strings = value.getString("value").split(":");
                                if (strings.length >= 2) {
                                    headerName = strings[0].trim();
                                    headerValue = strings[1].trim();
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" unless id, name and value are all non-null; e.g. ("ab", "h", "v", 2) gives
     * "ab|h|v|2". Locale.US keeps the distance digits ASCII. A '|' inside any part shifts the
     * positions the splitters below read.
     */
    public static String getFormattedID(String id, String name, String value, int distance) {
        String ret = "";
        if (id != null && name != null && value != null) {
            ret = String.format(Locale.US, "%s|%s|%s|%d", id, name, value, distance);
        }
        return ret;
    }

    /**
     * headerName and headerValue stay null unless the constructor found a header containing a
     * colon, so such profiles yield "".
     */
    public static String getFormattedID(LinkedInProfileInfo profile) {
        return getFormattedID(profile.memberID, profile.headerName, profile.headerValue, profile.distance);
    }

    /**
     * Returns the text before the first '|', or the whole string when it has none; null or empty
     * input gives "".
     */
    public static String memberIDFromFormmatedID(String formattedID) {
        String ret = "";
        if (formattedID != null && !formattedID.isEmpty()) {
            String[] strings = formattedID.split("\\|");
            if (strings.length >= 1) {
                ret = strings[0];
            }
        }
        return ret;
    }

    public static String headerNameFromFormmatedID(String formattedID) {
        String ret = "";
        if (formattedID != null && !formattedID.isEmpty()) {
            // String.split drops trailing empty strings, so "id||" yields one field and this
            // returns "".
            String[] strings = formattedID.split("\\|");
            if (strings.length >= 2) {
                ret = strings[1];
            }
        }
        return ret;
    }

    public static String headerValueFromFormmatedID(String formattedID) {
        String ret = "";
        if (formattedID != null && !formattedID.isEmpty()) {
            // Returns the third field, e.g. "ab|h|v|2" gives "v"; fewer than three fields gives
            // "".
            String[] strings = formattedID.split("\\|");
            if (strings.length >= 3) {
                ret = strings[2];
            }
        }
        return ret;
    }

    public static int distanceFromFormmatedID(String formattedID) {
        int ret = 0;
        if (formattedID != null && !formattedID.isEmpty()) {
            String[] strings = formattedID.split("\\|");
            if (strings.length >= 4) {
                // Integer.parseInt throws NumberFormatException when the fourth field is not a
                // whole number; fewer than four fields return 0.
                ret = Integer.parseInt(strings[3]);
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        // Unset string fields print as "null", and distance prints 0 when the JSON had none.
        return "memeberID=" + memberID +
                "\n formattedName=" + formattedName +
                "\n firstName=" + firstName +
                "\n lastName=" + lastName +
                "\n headline=" + headline +
                "\n publicURL=" + publicProfileURL +
                "\n avatarURL=" + avatarURL +
                "\n email=" + email +
                "\n distance=" + distance +
                "\n headerName=" + headerName +
                "\n headerValue=" + headerValue;
    }
}

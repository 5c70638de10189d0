/*
 * Turns a LinkedIn connections JSON response into LinkedInProfileInfo objects, building each one
 * with the LinkedInProfileInfo JSON constructor.
 */
package com.evernote.cardscan.linkedin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInContacts {

    /**
     * Returns null only for null input, and otherwise a list, which is empty when _total is 0 or
     * missing or when values is absent. The loop runs _total times. A JSONException ends parsing
     * early but keeps the profiles already added.
     */
    public static ArrayList<LinkedInProfileInfo> getContacts(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ArrayList<LinkedInProfileInfo> contacts = new ArrayList<>();
        try {
            int total = 0;
            if (jsonObject.has("_total")) {
                total = jsonObject.getInt("_total");
            }
            JSONArray values = null;
            if (jsonObject.has("values")) {
                values = jsonObject.getJSONArray("values");
            }
            if (total > 0 && values != null) {
                for (int i = 0; i < total; i++) {
                    JSONObject jo = values.getJSONObject(i);
                    contacts.add(new LinkedInProfileInfo(jo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contacts;
    }

}

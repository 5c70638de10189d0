/*
 * Builds the configuration request body from a user name fixed at construction and an app id set
 * afterwards.
 */
package com.belnenix.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the configuration request ("system/getSystemConfig"); {@link #toString()} gives its JSON.
 */
public class GetActionConfig {

    private final String userName;
    private String appId;

    public GetActionConfig(String userName) {
        this.userName = userName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("userName", userName);
            // A null app id leaves the key out of the JSON.
            json.put("appId", appId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}

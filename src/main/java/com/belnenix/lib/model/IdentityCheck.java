/*
 * Gathers the identity check fields through setters and writes them under fixed keys in toString.
 * Unset fields are omitted.
 */
package com.belnenix.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the identity check ("id-card/identityCheck"): the entered name and ID number with the
 * collected face photo (Base64); {@link #toString()} gives its JSON.
 */
public class IdentityCheck {

    private String appId;
    private String idNo;
    private String idName;
    private String userName;
    private String requestId;
    private String photo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
            json.put("idNo", idNo);
            json.put("idName", idName);
            json.put("userName", userName);
            json.put("requestId", requestId);
            // The photo is placed in the JSON as the Base64 text it was given, so its length
            // drives the request size.
            json.put("photo", photo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}

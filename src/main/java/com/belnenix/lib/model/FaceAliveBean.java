/*
 * Collects the fields of one frame upload through setters. toString then writes them under fixed
 * key names as a JSON object, with the face-info block nested as an object rather than as text.
 * Fields never set are left out of the JSON.
 */
package com.belnenix.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of one frame upload ("authCloud/alive/face_static"); {@link #toString()} gives its JSON.
 */
public class FaceAliveBean {

    private String requestId;
    private String appId;
    private JSONObject faceInfo;
    private String appName;
    private String userName;
    private String cameraType;
    private String requestType;
    private String image;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The setter names carry the underscores of their JSON keys (face_info, app_name), unlike the
     * other fields.
     */
    public void setFace_info(JSONObject faceInfo) {
        this.faceInfo = faceInfo;
    }

    public void setApp_name(String appName) {
        this.appName = appName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // JSONObject drops a key whose value is null, so unset fields are absent from the output,
        // not written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("requestId", requestId);
            json.put("appId", appId);
            json.put("face_info", faceInfo);
            json.put("app_name", appName);
            json.put("userName", userName);
            json.put("cameraType", cameraType);
            json.put("requestType", requestType);
            json.put("image", image);
        } catch (JSONException e) {
            // With fixed key names and String or JSONObject values these puts cannot fail, so the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}

/*
 * Collects request settings through chained setters. The self type T lets each setter return the
 * concrete GET or POST builder, so calls chain without casts. Each subclass turns the collected
 * fields into an OkHttp request in enqueue.
 */
package com.obnevio.httprequest.builder;

import com.google.gson.JsonObject;
import com.obnevio.httprequest.response.HttpRequestResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class HttpRequestBaseBuilder<T extends HttpRequestBaseBuilder> {
    public Object mTag;
    public Map<String, String> mHeaders;
    public Map<String, String> mParams;
    public String mUrl;
    public JSONObject mJSONObject = null;
    public JsonObject mGsonObject = null;
    public String body;
    public boolean isBody = false;
    public String raw = null;

    public T tag(Object tag) {
        this.mTag = tag;
        return (T) this;
    }

    public T url(String url) {
        this.mUrl = url;
        return (T) this;
    }

    public T header(String key, String value) {
        // The map and its default User-Agent entry are created only on the first header call; a
        // later User-Agent header replaces that value, since map keys are unique.
        if (mHeaders == null) {
            mHeaders = new LinkedHashMap<>();
            // 默认的User-Agent
            mHeaders.put("User-Agent", "EDAMVersion=V2");
        }

        mHeaders.put(key, value);
        return (T) this;
    }

    public T param(String key, String value) {
        if (mParams == null) {
            // LinkedHashMap keeps parameters in insertion order, which is the order they appear in
            // the GET query or the POST JSON.
            mParams = new LinkedHashMap<>();
        }
        mParams.put(key, value);

        return (T) this;
    }

    public T json(JSONObject jsonObject) {
        this.mJSONObject = jsonObject;
        return (T) this;
    }

    public T body(String body) {
        this.body = body;
        return (T) this;
    }

    public T isBody(boolean isBody) {
        this.isBody = isBody;
        return (T) this;
    }

    public T json(JsonObject jsonObject) {
        this.mGsonObject = jsonObject;
        return (T) this;
    }

    public T raw(String raw) {
        this.raw = raw;
        return (T) this;
    }


    public abstract void enqueue(HttpRequestResponse callback);
}

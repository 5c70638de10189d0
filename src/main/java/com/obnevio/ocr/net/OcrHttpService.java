/*
 * Declares the Retrofit endpoints for OCR: an image recognition POST with caller-supplied headers
 * and a raw body, and a form-encoded limit query, both under OcrHttpServiceProxy.baseUrl.
 */
package com.obnevio.ocr.net;

import com.obnevio.ocr.bean.OcrResult;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface OcrHttpService {

    /**
     * The path starts with '/', so Retrofit resolves it from the host root and ignores any path in
     * the base URL.
     */
    @POST(OcrHttpServiceProxy.baseUrl + "/ocr")
    Call<OcrResult> ocr(@HeaderMap Map<String, Object> headers, @Body RequestBody requestBody);

    /**
     * Despite the parameter name, the map is sent as form fields next to authToken, not as HTTP
     * headers.
     */
    @FormUrlEncoded
    @POST(OcrHttpServiceProxy.baseUrl + "/getLimit")
    Call<OcrResult> getLimit(@FieldMap Map<String, Object> headers, @Field("authToken") String authToken);
}

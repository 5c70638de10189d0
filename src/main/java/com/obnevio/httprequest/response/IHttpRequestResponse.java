package com.obnevio.httprequest.response;

import okhttp3.Response;

/**
 * onSuccess(Response) runs on the OkHttp worker thread. onFailure is delivered on the main thread.
 */
public interface IHttpRequestResponse {
    /**
     * http响应成功（仅表示返回2xx响应码，并不表示结果成功）
     *
     * @param response http响应
     */
    void onSuccess(Response response);

    /**
     * http响应失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onFailure(int errorCode, String message);
}

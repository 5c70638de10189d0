/*
 * Holds a single OcrHttpServiceProxy whose Retrofit OcrHttpService points at the current account's
 * service URL. The instance is created when getInstance first touches Holder, so an account must
 * be available at that moment. Its base URL is fixed from then on. ocr runs OcrReqAuth.build() and
 * then sends the request through the service.
 */
package com.obnevio.ocr.net;

import com.obnevio.ocr.bean.OcrResult;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import com.evernote.util.Global;

/**
 * OCR相关的网络接口，
 * 使用的时候直接调用getInstance获取实例
 */
public class OcrHttpServiceProxy extends OcrBaseServiceProxy {

    /**
     * Compile-time constant, so the endpoint annotations in OcrHttpService can join it into their
     * paths.
     */
    public static final String baseUrl = "/third/ocr/v1";


    public final OcrHttpService service;

    private OcrHttpServiceProxy(){
        String realUrl = getBaseUrl();
        OkHttpClient client = getDefaultOkHttpBuilder().build();
        // The superclass is used as a raw type, so buildService returns Object and the cast is
        // needed.
        service = (OcrHttpService) buildService(client,realUrl,OcrHttpService.class);
    }

    public static OcrHttpServiceProxy getInstance(){
        // Holder is initialised on first access, and the JVM runs class initialisation only once
        // even with several threads.
        return Holder.proxy;
    }

    public final String getBaseUrl() {
        return Global.accountManager().getAccount().info().getServiceUrl();
    }



    public Call<OcrResult> ocr(Map<String, Object> header,RequestBody requestBody){
        OcrReqAuth.build();
        return service.ocr(header,requestBody);
    }

    public static class Holder{
        public static final OcrHttpServiceProxy proxy = new OcrHttpServiceProxy();
    }

}

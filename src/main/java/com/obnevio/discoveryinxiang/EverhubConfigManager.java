/*
 * Loads the discovery home configuration from the service and keeps the latest parsed copy in a
 * single shared instance. refreshConfig runs the request on an I/O thread, and on the main thread
 * it swaps the stored config for the new one. getEverhubConfig simply reads whatever is stored at
 * that moment.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.model.EverhubConfig;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import com.evernote.util.Global;
import com.google.gson.Gson;

/**
 * 加载并管理板块配置
 */
public class EverhubConfigManager {
    public static class SingleTonHolder {
        public static EverhubConfigManager INSTANCE = new EverhubConfigManager();
    }

    /**
     * Starts as a default EverhubConfig, so getEverhubConfig never returns null; each successful
     * refresh replaces the whole object.
     */
    public EverhubConfig mEverhubConfig = new EverhubConfig();

    public static EverhubConfigManager getInstance(){
        return EverhubConfigManager.SingleTonHolder.INSTANCE;
    }

    private EverhubConfigManager() {
    }

    /**
     * The result can be the default object if no refresh has finished yet.
     */
    public EverhubConfig getEverhubConfig(){
        return mEverhubConfig;
    }

    /**
     * 获取后台配置
     */
    public void refreshConfig() {
        // The request is built on Schedulers.io and the result is observed on the main thread,
        // with a 60-second (60L * 1000 ms) timeout. A null parse result becomes onError through
        // the RxJava 2 emitter, and the empty onError below keeps the previous config.
        Observable.create((ObservableOnSubscribe<EverhubConfig>) emitter -> {
            String serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
            HttpRequest.getInstance().get()
                    .url(serverUrl + "/third/discovery/client/restful/public/v2/discovery/prehomepage")
                    .enqueue(new HttpRequestResponse() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            EverhubConfig gsonFeeds = new Gson().fromJson(response, EverhubConfig.class);
                            emitter.onNext(gsonFeeds);
                            emitter.onComplete();
                        }

                        // A failure emits nothing, so the stream ends only when the 60-second
                        // timeout fires, and that error is dropped by the empty onError.
                        @Override
                        public void onFailure(int statusCode, String response) {

                        }
                    });

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .timeout(60L * 1000, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<EverhubConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EverhubConfig gsonFeeds) {
                        if (gsonFeeds == null) {
                            return;
                        }

                        // A plain reference swap on the main thread; readers holding the old
                        // object keep it.
                        mEverhubConfig = gsonFeeds;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}

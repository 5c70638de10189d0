/*
 * Fetches card groups by card holder id from the discovery service and caches the parsed results
 * in a single shared instance. obtainCardDataById is the entry point: it returns a cached group
 * straight away, or returns null and starts fetchDataByCardHolderId, which later hands the result
 * to the caller's callback. The two maps work together, with the state map marking an id LOADING
 * before the request and LOADED or FAILED after it. That state is what stops a second request for
 * the same id while one is running, and what lets a failed id be retried.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import com.google.gson.Gson;

public class EverhubCardDataLoader {
    public static final Logger LOGGER = Logger.getLogger(EverhubCardDataLoader.class);
    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * only once.
     */
    public static class SingleTonHolder {
        public static EverhubCardDataLoader INSTANCE = new EverhubCardDataLoader();
    }

    public static EverhubCardDataLoader getInstance(){
        return EverhubCardDataLoader.SingleTonHolder.INSTANCE;
    }

    /**
     * Called from the subscriber's onNext, which observeOn places on the Android main thread, and
     * only after the group has been cached.
     */
    public interface CardDataCallback {
        void onCardDataLoaded(CardGroupInfo cardGroupInfo);
    }

    public enum EverhubCardGroupState {
        LOADING, LOADED, FAILED
    }

    /**
     * Parsed groups by card holder id; an entry is added only on a successful, non-null response
     * and is never removed here.
     */
    public HashMap<Integer, CardGroupInfo> mEverhubCardGroupMap = new HashMap<>();
    /**
     * Load state by card holder id; it is set to LOADING before each request and to LOADED or
     * FAILED when the request ends.
     */
    public HashMap<Integer, EverhubCardGroupState> mEverhubCardGroupStateMap = new HashMap<>();

    private EverhubCardDataLoader() {
    }

    /**
     * 通过Id获取卡片组
     * 备注：如果已加载过且加载成功，则直接返回。
     *      如果loading中，则不做返回。
     *      如果没有加载/加载失败，则异步加载
     * @param cardHolderId 卡片Id
     * @return 卡片数据
     */

    public CardGroupInfo obtainCardDataById(int cardHolderId, CardDataCallback cardDataCallback){
        // 已加载，则直接从缓存获取并返回
        if(mEverhubCardGroupMap.containsKey(cardHolderId)) {
            // A cache hit returns at once and never calls the callback.
            return mEverhubCardGroupMap.get(cardHolderId);
        }
        // 没加载/加载失败，则重新加载
        else  {
            // 已加载过卡片组，判断卡片组状态
            if(mEverhubCardGroupStateMap.containsKey(cardHolderId)){
                // In the LOADING case nothing happens and the passed callback is not stored, so
                // only the caller that started the request is notified.
                EverhubCardGroupState cardGroupState = mEverhubCardGroupStateMap.get(cardHolderId);
                // loading状态
                if(cardGroupState == EverhubCardGroupState.LOADING) {
                } else if(cardGroupState == EverhubCardGroupState.LOADED) {
                    // 加载完成，则直接返回
                    return mEverhubCardGroupMap.get(cardHolderId);
                } else if(cardGroupState == EverhubCardGroupState.FAILED) {
                    // 加载失败，则重新加载
                    fetchDataByCardHolderId(cardHolderId, cardDataCallback);
                }
            } else {
                // 没加载过
                fetchDataByCardHolderId(cardHolderId, cardDataCallback);
            }
        }
        // Null means the data is not ready yet: a request is in flight or was just started, and
        // any result arrives through the callback.
        return null;
    }

    /**
     * 根据CardHolderId获取Card，异步请求
     * @param cardHolderId
     */
    public void fetchDataByCardHolderId(int cardHolderId, CardDataCallback cardDataCallback) {
        // Set before subscribing, so an obtainCardDataById call made during the request sees
        // LOADING and does not start a duplicate fetch.
        mEverhubCardGroupStateMap.put(cardHolderId, EverhubCardGroupState.LOADING);
        // subscribeOn(io) runs this block on an I/O thread and observeOn delivers results on the
        // main thread. The timeout is 60L * 1000 = 60000 ms, i.e. 60 seconds; it sits after
        // observeOn, so a timeout error comes from RxJava's computation scheduler rather than the
        // main thread.
        Observable.create((ObservableOnSubscribe<CardGroupInfo>) emitter -> {
            String serverUrl = Global.accountManager().getAccount().info().getServiceUrl();
            LOGGER.info("serverUrl is " + serverUrl);
            String authToken;
            try {
                authToken = Global.accountManager().getAccount().info().getAuthToken();
            } catch (Exception e) {
                LOGGER.error("Got Exception in doPost while building request", e);
                // If reading the token throws, the request still goes out, with the cookie reduced
                // to "auth=".
                authToken = "";
            }
            HttpRequest.getInstance().get()
                    .url(serverUrl + "/third/discovery/client/restful/public/discovery/card-holder")
                    .param("cardHolderId", String.valueOf(cardHolderId))
                    .param("versionNumber", String.valueOf(808))
                    .param("clientType", "4")
                    .header("Cookie", "auth=" + authToken)
                    .enqueue(new HttpRequestResponse() {

                        @Override
                        public void onFailure(int statusCode, String response) {
                            LOGGER.info("everhub_list_data 请求异常：" + response);
                            // The Throwable carries no message, so the onError log shows "null"
                            // and the id becomes FAILED.
                            emitter.onError(new Throwable());
                        }

                        @Override
                        public void onSuccess(int statusCode, String response) {
                            LOGGER.info("everhub_list_data 请求结束：" + response);
                            // If Gson returns null, for example on an empty body, the RxJava 2
                            // emitter turns onNext(null) into an onError with a
                            // NullPointerException, so the id ends up FAILED rather than reaching
                            // the null check below.
                            CardGroupInfo gsonFeeds = new Gson().fromJson(response, CardGroupInfo.class);
                            emitter.onNext(gsonFeeds);
                            emitter.onComplete();
                        }
                    });
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .timeout(60L * 1000, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<CardGroupInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CardGroupInfo userHomePageInfo) {
                        if (userHomePageInfo == null) {
                            LOGGER.info("obnevio_feeds onNext ：userHomePageInfo is null");
                            return;
                        }

                        // The cache and state are written before the callback runs, so a callback
                        // that calls obtainCardDataById again gets the cached group back.
                        mEverhubCardGroupMap.put(cardHolderId, userHomePageInfo);
                        mEverhubCardGroupStateMap.put(cardHolderId, EverhubCardGroupState.LOADED);
                        if(cardDataCallback != null){
                            cardDataCallback.onCardDataLoaded(userHomePageInfo);
                        }
                        LOGGER.info("obnevio_feeds onNext ：" + userHomePageInfo.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.info("obnevio_feeds 请求结束 onError ：" + e.getMessage());
                        // Timeouts, HTTP failures and parse failures all land here; marking FAILED
                        // lets the next obtainCardDataById call retry.
                        mEverhubCardGroupStateMap.put(cardHolderId, EverhubCardGroupState.FAILED);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}

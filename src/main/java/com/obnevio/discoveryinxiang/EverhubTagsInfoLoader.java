/*
 * Fetches and caches the popular tag list in a single shared instance. getPopTagList returns the
 * cached list and, while the cache is null, starts loadPopTags. That method requests the first
 * page of up to 50 tags, stores the parsed result, and tells an optional callback whether it
 * succeeded or failed.
 */
package com.obnevio.discoveryinxiang;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.evernote.util.Global;
import com.google.gson.Gson;

/**
 * 加载并缓存热门标签
 */
public class EverhubTagsInfoLoader {
    public static final Logger LOGGER = Logger.getLogger(EverhubTagsInfoLoader.class);
    /**
     * Null until a request succeeds; it is also null again if Gson parses the response to null, so
     * later calls fetch again.
     */
    public PopTagList popTagList;

    /**
     * Holder idiom: the instance is created once, on the first getInstance call.
     */
    public static class SingleTonHolder {
        public static EverhubTagsInfoLoader INSTANCE = new EverhubTagsInfoLoader();
    }

    public static EverhubTagsInfoLoader getInstance() {
        return EverhubTagsInfoLoader.SingleTonHolder.INSTANCE;
    }

    private EverhubTagsInfoLoader() {
    }

    /**
     * Returns at once with the current cache, which is null on a miss. Every call made while the
     * cache is null sends another request; the result comes only through the callback.
     */
    public PopTagList getPopTagList(PopTagListCallback popTagListCallback) {
        if (this.popTagList == null) {
            loadPopTags(popTagListCallback);
        }
        return popTagList;
    }

    /**
     * 加载热门标签
     */
    public void loadPopTags(PopTagListCallback popTagListCallback) {
        String serverUrl = Global.accountManager().getAccount().info().getServiceUrl();

        HttpRequest.getInstance().get()
                .url(serverUrl + "/third/discovery/client/restful/public/tag/hot")
                .param("pageSize", "50")
                .param("pageNum", "0")
                .enqueue(new HttpRequestResponse() {

                    @Override
                    public void onFailure(int statusCode, String response) {
                        LOGGER.info("everhub_list_data 请求异常：" + response);
                        if (popTagListCallback != null) {
                            // The cache stays unchanged on failure, so it remains null if nothing
                            // was loaded yet and the next getPopTagList call retries.
                            popTagListCallback.onPopTagListFailed();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LOGGER.info("everhub_list_data 请求结束：" + response);

                        // The cache is written before the callback, so getPopTagList called from
                        // inside the callback returns this same list.
                        popTagList = new Gson().fromJson(response, PopTagList.class);
                        if (popTagListCallback != null) {
                            popTagListCallback.onPopTagListLoaded(popTagList);
                        }
                    }
                });

    }

    /**
     * Both methods are optional to receive, since every call site checks the callback for null
     * first.
     */
    public static interface PopTagListCallback {
        void onPopTagListLoaded(PopTagList popTagList);

        void onPopTagListFailed();
    }
}

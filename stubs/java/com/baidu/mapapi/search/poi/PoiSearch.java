// Stand-in for the Baidu Map SDK's PoiSearch (not served): the search service is not reachable.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/** The Baidu search service is not available: a search answers NETWORK_ERROR with no POIs. */
public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.mLocation == null || option.mKeyword == null) {
            throw new IllegalArgumentException("option, location or keyword can not be null");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener target = listener;
                if (target != null) {
                    PoiResult result = new PoiResult();
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                    target.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}

// Stand-in for the Baidu Map SDK's SearchResult (not served).
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, KEY_ERROR, PERMISSION_UNFINISHED, NETWORK_TIME_OUT, NETWORK_ERROR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

/*
 * Nests the paging fields under commonParams, which is created up front, so it is not null by
 * default.
 */
package com.obnevio.wallet.request.param;

/**
 * Body of the order list request; pages are counted from 1.
 */
public class ListOrdersRequest {

    public CommonParams commonParams = new CommonParams();

    public static class CommonParams {
        public int pageNumber = 1;
        /**
         * Zero until the caller sets it.
         */
        public int pageSize;
    }
}

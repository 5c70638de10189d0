/*
 * Wraps an ordinary CreateOrderRequest together with a product SKU code and a feature info string.
 * All three are set through the constructor but stay publicly mutable.
 */
package com.obnevio.wallet.request.orders;

/**
 * Order creation for a feature SKU: the plain order request together with the SKU and its
 * feature data.
 */
public class CreateFeatureOrderRequest {

    public String productSkuCode;
    public String featureInfo;
    public CreateOrderRequest createOrderRequest;

    public CreateFeatureOrderRequest(String productSkuCode, String featureInfo, CreateOrderRequest createOrderRequest) {
        this.productSkuCode = productSkuCode;
        this.featureInfo = featureInfo;
        this.createOrderRequest = createOrderRequest;
    }
}

/*
 * Lists the billing providers with the commerce service name each reports; WEB has none, so
 * getCommerceService returns null for it.
 */
package com.evernote.market.billing.provider;

public enum BillingProviderType {
    WEB(null),
    GOOGLE("ANDROID"),
    AMAZON("AMAZON");

    private BillingProviderType(String commerceService) {
        this.commerceService = commerceService;
    }
    private String commerceService;

    public String getCommerceService() {
        return commerceService;
    }
}

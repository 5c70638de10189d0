package com.evernote.billing.prices;

import android.text.TextUtils;

/**
 * Placeholder price with a fixed SKU and no currency code. It is valid only when displayPrice is
 * non-empty, and the monthly and yearly calculations in Price return null for it.
 */
public class MockPrice extends Price {

    private String displayPrice;


    public MockPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getPriceString() {
        return displayPrice;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(displayPrice);
    }

    public String toString() {
        return "mock_purchase_sku " + displayPrice;
    }

    public float getUnitPrice() {
        return 0;
    }

    public int getUnitPriceScaleFactor() {
        // we must return non-zero here, as this method is used in getYearlySavings() and getPerMonthPriceOfYearlyPrice(), and it's used as the divisor in a division operation
        return 1;
    }

    public int getFractionalDigits() {
        return -1;
    }

    public String getCurrencyCode() {
        return null;
    }

    public String getCurrencySymbol() {
        return null;
    }

    @Override
    public String getProductSku() {
        return "mock_purchase_sku";
    }
}

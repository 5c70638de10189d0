/*
 * Builds a Price from a SKU and a JSON object of web pricing data, in which the unit price is a
 * numeric string divided by 10 to the power of fractionalDigits. The constructor formats the
 * display price once, and isValid depends on that string having been produced.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;

import org.json.JSONObject;

public class WebPrice extends Price {

    public static final Logger LOGGER = Logger.getLogger("WebPrice");

    private String sku;
    private String mUnitPrice;
    private String mCurrencyCode;
    private int mFractionalDigits;
    private String mCountry;
    private String mSymbol;
    private String displayPrice;

    public WebPrice(String sku, JSONObject json) {
        try {
            this.sku = sku;
            mUnitPrice = json.optString("unitprice");
            mCurrencyCode = json.optString("currency");
            mFractionalDigits = json.optInt("fractionalDigits");
            mCountry = json.optString("country");
            mSymbol = json.optString("symbol");
            // E.g. unitprice 3999 with fractionalDigits 2 gives 3999 / 100 = 39.99. A missing or
            // non-numeric unitprice makes parseFloat throw, and an unknown currency makes
            // formatPrice return null; either way displayPrice stays null and isValid is false.
            displayPrice = Price.formatPrice(getUnitPrice() / getUnitPriceScaleFactor() + "", mCurrencyCode, mFractionalDigits, mSymbol);
        } catch (Exception e) {
            LOGGER.error("WebPrice - exception thrown in constructor", e);
        }
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getCurrencySymbol() {
        return mSymbol;
    }

    public int getFractionalDigits() {
        return mFractionalDigits;
    }

    public String getPriceString() {
        return displayPrice;
    }

    public String getProductSku() {
        return sku;
    }

    public float getUnitPrice() {
        return Float.parseFloat(mUnitPrice);
    }

    public int getUnitPriceScaleFactor() {
        // A negative count returns 1 so the value still works as a divisor; a missing
        // fractionalDigits reads as 0, which also gives a factor of 1.
        if (mFractionalDigits < 0) {
            LOGGER.error("getUnitPriceScaleFactor - mFractionalDigits is negative; returning 1");
            return 1;
        } else {
            return (int) Math.pow(10d, (double) mFractionalDigits);
        }
    }

    public boolean isValid() {
        return (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(displayPrice));
    }

    @Override
    public String toString() {
        return sku + " " + displayPrice;
    }
}

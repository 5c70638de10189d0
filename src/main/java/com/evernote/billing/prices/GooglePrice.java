/*
 * Wraps one store SKU-details JSON string in a serializable Price. The constructor copies the
 * product id, type, display price, price in micro-units, currency code, title and description into
 * fields, and the getters hand them to Price's static helpers. getUnitPrice divided by
 * getUnitPriceScaleFactor gives the amount in currency units, e.g. 4990000 / 1000000 = 4.99.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.LogUtil;

import org.json.JSONObject;

/**
 * A serializable POJO holding relevant bits of a SKU details JSON string
 */
public class GooglePrice extends Price {

    public static final Logger LOGGER = Logger.getLogger("GooglePrice");

    // prices are given in micro-units
    private static final int MICRO_UNIT_SCALE_FACTOR = 1000000;

    private String productId;
    private String type;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;

    /**
     * Fields are read in order, and getString throws on a missing key; the exception is only
     * logged, so every field after the missing one stays null, and isValid is false if productId
     * or price was not reached.
     */
    public GooglePrice(String skuJsonString) {

        try {
            JSONObject object = new JSONObject(skuJsonString);

            productId = object.getString("productId");
            type = object.getString("type");
            price = object.getString("price");
            // optLong yields 0 when the key is absent, so the unit price becomes 0 instead of
            // aborting the parse.
            priceAmountMicros = object.optLong("price_amount_micros");
            priceCurrencyCode = object.getString("price_currency_code");
            title = object.getString("title");
            description = object.getString("description");

            LogUtil.sensitiveDebug(LOGGER, "Got GooglePrice: " + skuJsonString);

        } catch (Exception e) {
            LOGGER.error("GooglePrice - exception thrown in constructor", e);
        }
    }

    public String getPriceString() {
        return price;
    }

    public String getProductSku() {
        return productId;
    }

    public boolean isValid() {
        return (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(price));
    }

    @Override
    public String toString() {
        return productId + " " + price;
    }

    @Override
    public float getUnitPrice() {
        return priceAmountMicros;
    }

    @Override
    public int getUnitPriceScaleFactor() {
        return MICRO_UNIT_SCALE_FACTOR;
    }

    @Override
    public String getCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * A null symbol makes formatPrice keep the locale's own symbol, and the -1 below picks the
     * currency's default fraction digits.
     */
    @Override
    public String getCurrencySymbol() {
        return null;
    }

    @Override
    public int getFractionalDigits() {
        return -1;
    }
}

package com.evernote.billing.prices;

import android.text.TextUtils;

import com.amazon.inapp.purchasing.Item;
import com.evernote.android.arch.log.compat.Logger;

/**
 * A serializable POJO holding relevant bits of a com.amazon.inapp.purchasing.Item object
 */
public class AmazonPrice extends Price {

    public static final Logger LOGGER = Logger.getLogger("AmazonPrice");

    private String sku;
    private String price;
    private Item.ItemType itemType;
    private String title;
    private String description;


    /**
     * Any exception from the Item getters is logged and swallowed. Fields after the failing call
     * stay null, so isValid() reports false if sku or price was not read.
     */
    public AmazonPrice(Item item) {
        try {
            sku = item.getSku();
            price = item.getPrice();
            itemType = item.getItemType();
            title = item.getTitle();
            description = item.getDescription();
        } catch (Exception e) {
            LOGGER.error("AmazonPrice - exception thrown in constructor", e);
        }
    }

    public String getPriceString() {
        return price;
    }

    public String getProductSku() {
        return sku;
    }

    public boolean isValid() {
        return (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(price));
    }

    public String toString() {
        return sku + " " + price;
    }

    public float getUnitPrice() {
        return 0;
    }

    public int getUnitPriceScaleFactor() {
        // we must return non-zero here, as this method is used in getYearlySavings() and getPerMonthPriceOfYearlyPrice(), and it's used as the divisor in a division operation
        return 1;
    }

    /**
     * Null here makes getPerMonthPriceOfYearlyPrice() and getYearlySavings() in Price return null,
     * so the zero unit price is never formatted.
     */
    public String getCurrencyCode() {
        return null;
    }

    public String getCurrencySymbol() {
        return null;
    }

    public int getFractionalDigits() {
        // return -1 so that the currency's default fractional digits count will be used
        return -1;
    }

}

/*
 * Defines the common shape of a store price, plus static helpers that turn prices into display
 * strings. Subclasses expose a raw unit price with a scale factor, a currency code, fractional
 * digits and an optional symbol. getPerMonthPriceOfYearlyPrice and getYearlySavings turn these
 * into amounts in currency units and pass them to formatPrice, which uses a currency NumberFormat
 * for the default locale. isValidMap checks that a SKU-to-Price map holds a valid entry for each
 * requested SKU. A null input, a null currency code or a formatting exception yields null rather
 * than an error.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.ArraysUtil;
import com.evernote.util.LogUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Price implements Serializable {

    private static final Logger LOGGER = Logger.getLogger("Price");

    private static final boolean ROUND_SAVINGS = true;


    @Nullable
    public static String getPerMonthPriceOfYearlyPrice(@Nullable Price yearlyPrice) {

        if (yearlyPrice == null) {
            LOGGER.warn("getPerMonthPriceOfYearlyPrice - yearlyPrice is null; returning null");
            return null;
        }

        if (yearlyPrice.getCurrencyCode() == null) {
            LOGGER.warn("getPerMonthPriceOfYearlyPrice - getCurrencyCode() returned null; returning null");
            return null;
        }

        // Divides the raw yearly amount by 12 and then by the scale factor; e.g. 59990000 micros
        // gives about 4999166.7, then about 4.999, which formats to 5.00 with two digits.
        float perMonthPrice = yearlyPrice.getUnitPrice() / 12;
        perMonthPrice /= yearlyPrice.getUnitPriceScaleFactor();

        return formatPrice(perMonthPrice, yearlyPrice);
    }


    @Nullable
    public static String getYearlySavings(@Nullable Price monthlyPrice, @Nullable Price yearlyPrice) {

        if (monthlyPrice == null || yearlyPrice == null) {
            LOGGER.warn("getYearlySavings - monthlyPrice and/or yearlyPrice are null; returning null");
            return null;
        }

        if (monthlyPrice.getCurrencyCode() == null) {
            LOGGER.warn("getYearlySavings - getCurrencyCode() returned null; returning null");
            return null;
        }

        LogUtil.sensitiveDebug(LOGGER, "monthlyPrice sku = " + monthlyPrice.getProductSku() + ", yearlyPrice sku = " + yearlyPrice.getProductSku());

        // Twelve months minus one year, scaled only by the yearly price's factor, so both prices
        // are expected to share one scale. E.g. 7990000 * 12 - 59990000 = 35890000 micros, and /
        // 1000000 = 35.89, shown as 36 because ROUND_SAVINGS rounds to a whole number. Currency,
        // digits and symbol all come from the monthly price.
        float savings = monthlyPrice.getUnitPrice() * 12;
        savings -= yearlyPrice.getUnitPrice();
        savings /= yearlyPrice.getUnitPriceScaleFactor();

        return formatPrice("" + savings, monthlyPrice.getCurrencyCode(), monthlyPrice.getFractionalDigits(), monthlyPrice
                .getCurrencySymbol(), ROUND_SAVINGS);
    }



    public static boolean isValidMap(@Nullable Map<String, Price> skuToPriceMap, @Nullable String... skus) {

        if (skuToPriceMap == null) {
            LOGGER.warn("isValidMap - skuToPriceMap is null; returning false");
            return false;
        }

        if (skuToPriceMap.isEmpty()) {
            LOGGER.warn("isValidMap - skuToPriceMap is empty; returning false");
            return false;
        }

        // A null or empty skus array skips the loop, so any non-empty map passes; otherwise each
        // listed SKU must map to a non-null Price whose isValid() is true.
        if (!ArraysUtil.isEmpty(skus)) {

            for (String sku : skus) {

                Price price = skuToPriceMap.get(sku);

                if (price == null) {
                    LOGGER.warn("isValidMap - skuToPriceMap does not have a Price for sku " + sku + "; returning false");
                    return false;
                }

                if (!price.isValid()) {
                    LOGGER.warn("isValidMap - Price object for sku " + sku + " failed isValid() test; returning false");
                    return false;
                }
            }
        }

        return true;
    }


    // BEGIN formatting utility methods

    @Nullable
    private static String formatPrice(float rawPrice, Price price) {
        return formatPrice(String.valueOf(rawPrice), price.getCurrencyCode(), price.getFractionalDigits(), price.getCurrencySymbol());
    }

    @Nullable
    public static String formatPrice(@NonNull String rawPrice, @Nullable String isoCurrencyCode, int fractionalDigits, @Nullable String currencyStringOverride) {
        return formatPrice(rawPrice, isoCurrencyCode, fractionalDigits, currencyStringOverride, false);
    }

    @Nullable
    private static String formatPrice(@Nullable String rawPrice, @Nullable String isoCurrencyCode, int fractionalDigits, @Nullable String currencyStringOverride,
            boolean roundToWholeNumber) {

        if (rawPrice == null) {
            LOGGER.warn("formatPrice - price is null; returning null");
            return null;
        }

        if (isoCurrencyCode == null) {
            LOGGER.warn("formatPrice - currencyCode is null; returning null");
            return null;
        }

        try {

            NumberFormat numberFormat;

            Currency currency;

            // Currency.getInstance throws IllegalArgumentException for an unknown code, and the
            // catch below turns that into a null result.
            currency = Currency.getInstance(isoCurrencyCode);

            numberFormat = NumberFormat.getCurrencyInstance();

            numberFormat.setCurrency(currency);
            numberFormat.setGroupingUsed(true);

            // A negative count falls back to the currency's default, e.g. 2 for USD or 0 for JPY.
            if (fractionalDigits >= 0) {
                numberFormat.setMaximumFractionDigits(fractionalDigits);
            } else {
                numberFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            }

            BigDecimal priceObj = new BigDecimal(rawPrice);

            String formattedPrice;

            // Math.round rounds half up, so 35.5 becomes 36 before formatting.
            if (roundToWholeNumber) {
                long roundedValue = Math.round(priceObj.doubleValue());
                formattedPrice = numberFormat.format(roundedValue);
            } else {
                formattedPrice = numberFormat.format(priceObj.doubleValue());
            }

            // replace currency symbol, if we have an override
            if (currencyStringOverride != null) {

                // The default symbol is looked up for a Locale built from the currency code, and
                // only its first occurrence is replaced. quote and quoteReplacement keep symbols
                // such as $ literal, and text that lacks the symbol is left unchanged.
                String defaultCurrencySymbol = currency.getSymbol(new Locale(isoCurrencyCode));

                if (defaultCurrencySymbol != null) {
                    if (!TextUtils.equals(currencyStringOverride, defaultCurrencySymbol)) {
                        formattedPrice = formattedPrice.replaceFirst(Pattern.quote(defaultCurrencySymbol),
                                Matcher.quoteReplacement(currencyStringOverride));
                    }
                }
            }

            return formattedPrice;

        } catch (Exception e) {
            LOGGER.error("formatPrice - exception thrown formatting price: ", e);
        }

        return null;
    }

    // END formatting utility methods

    // methods to be implemented by child classes

    public abstract String getPriceString();

    public abstract String getProductSku();

    public abstract boolean isValid();

    /**
     * getUnitPrice divided by getUnitPriceScaleFactor is the amount in currency units; the factor
     * is a divisor in the helpers above, so it must not be zero.
     */
    public abstract float getUnitPrice();

    public abstract int getUnitPriceScaleFactor();

    /**
     * A negative value makes formatPrice use the currency's default fraction digits.
     */
    public abstract int getFractionalDigits();

    /**
     * A null code makes the per-month and savings helpers return null.
     */
    public abstract String getCurrencyCode();

    public abstract String getCurrencySymbol();

}

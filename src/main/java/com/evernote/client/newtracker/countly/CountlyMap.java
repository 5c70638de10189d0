/*
 * Gathers tracking attributes into a string-to-string map through a chained Builder, where each
 * setter stores its argument under a fixed KeyName key, or under a dimension's readable name, and
 * returns the same builder. Nearly every setter skips null or empty input, so absent fields never
 * appear as keys; value(long) is the exception and always writes. build() hands the builder's own
 * map to the new CountlyMap, so the built object and the builder share one instance and later
 * builder calls still change the result.
 */
package com.evernote.client.newtracker.countly;

import android.text.TextUtils;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.newtracker.base.KeyName;
import com.evernote.client.tracker.GATracker;

import java.util.HashMap;

/**
 * 类名称：CountlyMap
 * 类描述: Countly特定的map封装类
 */
public class CountlyMap {

  /**
   * Public and mutable: this is the very map the builder filled, not a snapshot of it.
   */
  public HashMap<String, String> map;

  /**
   * Takes the builder's map by reference without copying it.
   */
  private CountlyMap(Builder builder) {
    this.map = builder.map;
  }

  public HashMap<String, String> getMap() {
    return map;
  }

  public static class Builder {

    public HashMap<String, String> map;

    public Builder() {
      map = new HashMap<>();
    }

    /**
     * Wraps the caller's map instead of creating a new one, so entries already in it are kept.
     * Later setters write into that same map, and any setter whose key already exists overwrites
     * the earlier value.
     */
    public Builder(HashMap<String, String> map) {
      this.map = map;
    }

    public Builder category(String category) {
      if (!TextUtils.isEmpty(category)) {
        map.put(KeyName.CATEGORY, category);
      }
      return this;
    }

    public Builder action(String action) {
      if (!TextUtils.isEmpty(action)) {
        map.put(KeyName.ACTION, action);
      }
      return this;
    }

    public Builder label(String label) {
      if (!TextUtils.isEmpty(label)) {
        map.put(KeyName.LABEL, label);
      }
      return this;
    }

    /**
     * Always writes, even for zero: value(0) stores "0". Event values are never omitted the way
     * empty strings are.
     */
    public Builder value(long value) {
      map.put(KeyName.VALUE, String.valueOf(value));
      return this;
    }

    public Builder description(String description) {
      if (!TextUtils.isEmpty(description)) {
        map.put(KeyName.DESCRIPTION, description);
      }
      return this;
    }

    public Builder transactionId(String transactionId) {
      if (!TextUtils.isEmpty(transactionId)) {
        map.put(KeyName.TRANSACTION_ID, transactionId);
      }
      return this;
    }

    public Builder affiliation(String affiliation) {
      if (!TextUtils.isEmpty(affiliation)) {
        map.put(KeyName.AFFILIATION, affiliation);
      }
      return this;
    }

    /**
     * Revenue, shipping, tax, price and quantity arrive as text, so the caller chooses the number
     * format; an empty string leaves the key out.
     */
    public Builder revenue(String revenue) {
      if (!TextUtils.isEmpty(revenue)) {
        map.put(KeyName.REVENUE, revenue);
      }
      return this;
    }

    public Builder shipping(String shipping) {
      if (!TextUtils.isEmpty(shipping)) {
        map.put(KeyName.SHIPPING, shipping);
      }
      return this;
    }

    public Builder tax(String tax) {
      if (!TextUtils.isEmpty(tax)) {
        map.put(KeyName.TAX, tax);
      }
      return this;
    }

    public Builder currencyCode(String currencyCode) {
      if (!TextUtils.isEmpty(currencyCode)) {
        map.put(KeyName.CURRENCY_CODE, currencyCode);
      }
      return this;
    }

    public Builder sku(String sku) {
      if (!TextUtils.isEmpty(sku)) {
        map.put(KeyName.SKU, sku);
      }
      return this;
    }

    public Builder productionName(String productionName) {
      if (!TextUtils.isEmpty(productionName)) {
        map.put(KeyName.PRODUCTION_NAME, productionName);
      }
      return this;
    }

    public Builder price(String price) {
      if (!TextUtils.isEmpty(price)) {
        map.put(KeyName.PRICE, price);
      }
      return this;
    }

    public Builder quantity(String quantity) {
      if (!TextUtils.isEmpty(quantity)) {
        map.put(KeyName.QUANTITY, quantity);
      }
      return this;
    }

    /**
     * The key is the dimension's readable name, not a KeyName constant. The entry is skipped if
     * the dimension is null, its name is empty or the value is empty.
     */
    public Builder customDimension(GATracker.CustomDimension customDimension, String value) {
      if (customDimension != null && !TextUtils.isEmpty(customDimension.getReadableName()) && !TextUtils.isEmpty(value)) {
        map.put(customDimension.getReadableName(), value);
      }
      return this;
    }

    public Builder customDimension(GoogleAnalyticsDimension dimension, String value) {
      if (dimension != null && !TextUtils.isEmpty(dimension.getReadableName()) && !TextUtils.isEmpty(value)) {
        map.put(dimension.getReadableName(), value);
      }
      return this;
    }

    public Builder host(String host) {
      if (!TextUtils.isEmpty(host)) {
        map.put(KeyName.HOST, host);
      }
      return this;
    }

    public Builder controlGroup(String controlGroup) {
      if (!TextUtils.isEmpty(controlGroup)) {
        map.put(KeyName.CONTROL_GROUP, controlGroup);
      }
      return this;
    }

    public Builder referralUri(String uri) {
      if (!TextUtils.isEmpty(uri)) {
        map.put(KeyName.REFERRAL_URI, uri);
      }
      return this;
    }

    /**
     * Adds an arbitrary key; both key and value must be non-empty, otherwise nothing is stored.
     */
    public Builder extraDimension(String key, String value) {
      if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
        map.put(key, value);
      }
      return this;
    }

    public Builder screenName(String screenName) {
      if (!TextUtils.isEmpty(screenName)) {
        map.put(KeyName.SCREEN_NAME, screenName);
      }
      return this;
    }

    /**
     * Further builder calls after build() still change the returned object's map, because the map
     * is shared.
     */
    public CountlyMap build() {
      return new CountlyMap(this);
    }

  }

}

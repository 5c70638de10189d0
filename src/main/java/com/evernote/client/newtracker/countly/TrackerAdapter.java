/*
 * Turns each tracking call into one Countly event with count 1. The event key is the category, or
 * a fixed KeyName key for screens, exceptions and e-commerce, or "utm" for campaigns. The
 * segmentation map is built with CountlyMap.Builder. Ordinary events and screens start from the
 * wrapper's session dimension map, and web clipper events start from its web clipper map.
 * Exceptions and e-commerce start from an empty map, so they carry no session dimensions. Every
 * path ends in record, which hands the built map and a sum to the Countly instance the wrapper
 * holds.
 */
package com.evernote.client.newtracker.countly;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.newtracker.base.ICommerceTracker;
import com.evernote.client.newtracker.base.IEventTracker;
import com.evernote.client.newtracker.base.IExceptionTracker;
import com.evernote.client.newtracker.base.IScreenTracker;
import com.evernote.client.newtracker.base.KeyName;
import com.evernote.client.tracker.GATracker;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * 类名称：TrackerAdapter
 * 类描述：把追踪事件转换成Countly事件并记录。事件的key是分类（页面、异常、电商用KeyName里的固定key），
 * 分段(segmentation)由CountlyMap生成，并带上CountlyWrapper里的会话级自定义维度。
 */
public class TrackerAdapter implements IEventTracker, IScreenTracker, IExceptionTracker, ICommerceTracker {

  /**
   * Countly默认的事件队列长度，立即发送的事件发送后恢复成这个值
   */
  public static final int DEFAULT_EVENT_QUEUE_SIZE = 10;

  /**
   * Supplies both the Countly instance and the dimension maps that each event starts from; it is
   * fixed at construction.
   */
  public final CountlyWrapper mWrapper;

  public TrackerAdapter(CountlyWrapper wrapper) {
    mWrapper = wrapper;
  }

  /**
   * Read on every call, so events always go to whatever instance the wrapper holds at that moment.
   */
  public Countly countly() {
    return mWrapper.mCountly;
  }

  /**
   * 事件的分段：会话维度的副本加上分类、操作、标签
   */
  public CountlyMap.Builder eventMap(String category, String action, String label) {
    return new CountlyMap.Builder(mWrapper.obtainCustomDimensionMap())
        .category(category)
        .action(action)
        .label(label);
  }

  /**
   * The count is always 1 and the sum carries the numeric value; for example, an item with price
   * 2.5 and quantity 3 is recorded with sum 7.5.
   */
  public void record(String key, CountlyMap map, double sum) {
    countly().recordEvent(key, map.getMap(), 1, sum);
  }

  @Override
  public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
    // Delegates with value 0, so both the value segment and the sum are 0.
    trackEvent(category, action, label, 0L);
  }

  @Override
  public void trackEvent(String category, String action, String label, long value) {
    // The long value is written both as a segment and as the event sum, so value 5 gives sum 5.0.
    record(category, eventMap(category, action, label).value(value).build(), value);
  }

  @Override
  public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label, @Nullable String value) {
    // A text value can't be a sum, so it goes only into the KeyName.VALUE segment and the sum
    // stays 0.
    record(category, eventMap(category, action, label).extraDimension(KeyName.VALUE, value).build(), 0);
  }

  /**
   * Countly把事件攒够一个队列才发送；这里临时把队列长度设为1，让这个事件（和队列里已有的事件）马上发出。
   */
  @Override
  public void trackEventImmediately(String category, String action, String label, long value) {
    Countly countly = countly();
    // Locking on the Countly instance keeps two immediate sends from this class from interleaving
    // their queue-size changes. The finally block restores the default even when recording throws;
    // without it, every later event would be sent one at a time.
    synchronized (countly) {
      countly.setEventQueueSizeToSend(1);
      try {
        trackEvent(category, action, label, value);
      } finally {
        countly.setEventQueueSizeToSend(DEFAULT_EVENT_QUEUE_SIZE);
      }
    }
  }

  @Override
  public void trackEventWithCustomDimensions(@NonNull String category, @NonNull String action, @NonNull String label,
                                             Map<GATracker.CustomDimension, String> customDmiensions) {
    // A null map adds nothing; otherwise each entry is added through customDimension after the
    // category, action and label segments.
    CountlyMap.Builder builder = eventMap(category, action, label);
    if (customDmiensions != null) {
      for (Map.Entry<GATracker.CustomDimension, String> entry : customDmiensions.entrySet()) {
        builder.customDimension(entry.getKey(), entry.getValue());
      }
    }
    record(category, builder.build(), 0);
  }

  @Override
  public void trackEventWithCustomENDimensions(@NonNull String category, @NonNull String action, @NonNull String label,
                                               Map<GoogleAnalyticsDimension, String> customDmiensions) {
    // Passing null for the extras means only the Google Analytics dimensions are added.
    trackEventWithCustomENDimensions(category, action, label, customDmiensions, null);
  }

  @Override
  public void trackEventWithCustomENDimensions(@NonNull String category, @NonNull String action, @NonNull String label,
                                               Map<GoogleAnalyticsDimension, String> customDmiensions,
                                               Map<String, String> extraCustomDmiensions) {
    // Either map may be null and is then skipped; the sum is always 0 for these events.
    CountlyMap.Builder builder = eventMap(category, action, label);
    if (customDmiensions != null) {
      for (Map.Entry<GoogleAnalyticsDimension, String> entry : customDmiensions.entrySet()) {
        builder.customDimension(entry.getKey(), entry.getValue());
      }
    }
    if (extraCustomDmiensions != null) {
      for (Map.Entry<String, String> entry : extraCustomDmiensions.entrySet()) {
        builder.extraDimension(entry.getKey(), entry.getValue());
      }
    }
    record(category, builder.build(), 0);
  }

  /**
   * utm参数各自作为分段写入，事件key是"utm"
   */
  @Override
  public void trackGeneralCampaignAndTrafficSourceAttribution(String utmCampaign, String utmSource, String utmMedium, String utmContent) {
    // Each utm value, null included, is handed to extraDimension under its parameter name.
    CountlyMap map = new CountlyMap.Builder(mWrapper.obtainCustomDimensionMap())
        .extraDimension("utm_campaign", utmCampaign)
        .extraDimension("utm_source", utmSource)
        .extraDimension("utm_medium", utmMedium)
        .extraDimension("utm_content", utmContent)
        .build();
    record("utm", map, 0);
  }

  /**
   * 剪藏事件带剪藏维度（不是会话维度）、host和url
   */
  @Override
  public void trackWebClipperEvent(String category, String action, String hostName, String url) {
    // Starts from the web clipper dimension map instead of the session map, and has no label
    // segment.
    CountlyMap map = new CountlyMap.Builder(mWrapper.obtainWebClipperDimensionMap())
        .category(category)
        .action(action)
        .host(hostName)
        .referralUri(url)
        .build();
    record(category, map, 0);
  }

  @Override
  public void trackPageView(String screenName) {
    record(KeyName.SCREEN, new CountlyMap.Builder(mWrapper.obtainCustomDimensionMap()).screenName(screenName).build(), 0);
  }

  @Override
  public void trackDataWarehouseScreenView(String screenName) {
    CountlyMap map = new CountlyMap.Builder(mWrapper.obtainCustomDimensionMap())
        .screenName(screenName)
        .customDimension(GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT, "1")
        .build();
    record(KeyName.SCREEN, map, 0);
  }

  @Override
  public void trackException(@NonNull String description) {
    // Starts from a new empty map, so an exception carries only its description and none of the
    // session dimensions.
    record(KeyName.EXCEPTION_EVENT, new CountlyMap.Builder(new HashMap<>()).description(description).build(), 0);
  }

  /**
   * 事件的sum是单价乘数量
   */
  @Override
  public void trackECommerceItem(String transactionId, String name, String sku, String category, double price, long quantity,
                                 String currencyCode) {
    // Price and quantity are kept as text segments while their product becomes the sum; price 2.5
    // and quantity 3 give sum 7.5.
    CountlyMap map = new CountlyMap.Builder(new HashMap<>())
        .transactionId(transactionId)
        .productionName(name)
        .sku(sku)
        .category(category)
        .price(String.valueOf(price))
        .quantity(String.valueOf(quantity))
        .currencyCode(currencyCode)
        .build();
    record(KeyName.ECOMMERCE_ITEM, map, price * quantity);
  }

  /**
   * 事件的sum是交易收入
   */
  @Override
  public void trackECommerceTransaction(String transactionId, String affiliation, double revenue, double shipping, double tax,
                                        String currencyCode) {
    // Revenue is the sum; shipping and tax appear only as text segments, and no session dimensions
    // are included.
    CountlyMap map = new CountlyMap.Builder(new HashMap<>())
        .transactionId(transactionId)
        .affiliation(affiliation)
        .revenue(String.valueOf(revenue))
        .shipping(String.valueOf(shipping))
        .tax(String.valueOf(tax))
        .currencyCode(currencyCode)
        .build();
    record(KeyName.ECOMMERCE_TRANSACTION, map, revenue);
  }
}

/*
 * Initialises the shared Countly SDK when constructed and forwards each tracking call to the
 * TrackerAdapter returned by the subclass's trackBuilder(). Every track method first checks
 * isCountlyEnable() and a non-null adapter, so turning tracking off or lacking an adapter makes
 * the call do nothing. Custom and web-clipper dimensions are kept in two maps that are written
 * under synchronized(this) and handed out as shallow clones. The identifier given to Countly
 * depends on privacy consent: the device id once the user has agreed, otherwise a random id saved
 * in shared preferences.
 */
package com.evernote.client.newtracker.countly;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.newtracker.base.ICommerceTracker;
import com.evernote.client.newtracker.base.ICustomDimension;
import com.evernote.client.newtracker.base.IEventTracker;
import com.evernote.client.newtracker.base.IExceptionTracker;
import com.evernote.client.newtracker.base.IScreenTracker;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.Utils;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.utils.SharedPrefGlobalUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ly.count.android.sdk.Countly;

/**
 * 类名称：CountlyWrapper
 * 类描述：Countly的四种追踪统计事件的实现
 */
public abstract class CountlyWrapper implements ICountlyConfig, ICustomDimension,
    IExceptionTracker, ICommerceTracker, IEventTracker, IScreenTracker {

  /**
   * Holds whatever init() returns on Countly's shared instance; the lifecycle calls below go
   * through it.
   */
  public Countly mCountly;
  public TrackerAdapter trackerAdapter;
  /**
   * Keyed by each dimension's readable name; a later non-empty value for the same dimension
   * replaces the earlier one.
   */
  public HashMap<String, String> mCustomDimensionMap = new HashMap<>();

  /**
   * webclipper dimension map
   */
  public HashMap<String, String> mWebClipperDimensionMap = new HashMap<>();

  public CountlyWrapper() {
    // serverUrl(), appKey() and, further down, trackBuilder() are virtual calls made from the
    // constructor. They run before the subclass's field initialisers, so overrides must not depend
    // on subclass fields. The identifier is fixed here, based on the consent state at construction
    // time.
    mCountly = Countly.sharedInstance().init(Evernote.getEvernoteApplicationContext(), serverUrl(), appKey(), getUUid());
    mCountly.enableCrashReporting();
    mCountly.setViewTracking(true);
    trackerAdapter = trackBuilder();
    // A null adapter is only printed as a stack trace; construction still completes, and every
    // track method then skips forwarding.
    if (trackerAdapter == null) {
      try {
        throw new Exception("TrackerAdapter shouldn't be null.");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public abstract TrackerAdapter trackBuilder();

  /**
   * A random UUID with its hyphens removed leaves 32 hex characters. Only if that string ends up
   * empty is the fallback used, a fixed prefix plus the current milliseconds.
   */
  public static String generateUUID() {
    String uuid = "";
    try {
      uuid = UUID.randomUUID().toString().replaceAll("-", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (TextUtils.isEmpty(uuid)) {
      uuid = "obnevio" + System.currentTimeMillis();
    }
    return uuid;
  }

  /**
   * Consent is checked on each call. Without consent, the first call generates an id and saves it
   * under "sp_custom_uuid", and later calls read that saved id back, so it stays stable across
   * launches.
   */
  public static String getUUid() {
    String uuid;
    if (PrivacyUtil.checkIsAgree()) {
      uuid = Utils.getDeviceId();
    } else {
      uuid = SharedPrefGlobalUtils.getString(Evernote.getEvernoteApplicationContext(), "sp_custom_uuid", "");
      if (TextUtils.isEmpty(uuid)) {
        uuid = generateUUID();
        SharedPrefGlobalUtils.putString(Evernote.getEvernoteApplicationContext(), "sp_custom_uuid", uuid);
      }
    }
    return uuid;
  }

  /**
   * Returns a shallow copy, so a caller can add event fields to it without changing the stored
   * dimensions. Keys and values are immutable strings.
   */
  public HashMap<String, String> obtainCustomDimensionMap() {
    return (HashMap<String, String>) mCustomDimensionMap.clone();
  }

  public HashMap<String, String> obtainWebClipperDimensionMap() {
    return (HashMap<String, String>) mWebClipperDimensionMap.clone();
  }

  /**
   * Forwards the activity start to Countly only while tracking is enabled; any exception is
   * printed and swallowed, so the calling activity is not interrupted.
   */
  public void onStart(Activity activity) {
    if (isCountlyEnable()) {
      try {
        mCountly.onStart(activity);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void onStop() {
    if (isCountlyEnable()) {
      try {
        mCountly.onStop();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A null or empty value is ignored, so passing one never clears a value that was set earlier.
   */
  @Override
  public void setCustomDimension(GATracker.CustomDimension dimension, String value) {
    if (!TextUtils.isEmpty(value)) {
      synchronized (this) {
        mCustomDimensionMap.put(dimension.getReadableName(), value);
      }
    }
  }

  @Override
  public void setCustomDimension(GoogleAnalyticsDimension dimension, String value) {
    if (!TextUtils.isEmpty(value)) {
      synchronized (this) {
        mCustomDimensionMap.put(dimension.getReadableName(), value);
      }
    }
  }

  /**
   * Writes into its own map, separate from the general custom dimensions, and guards it with the
   * same lock on this.
   */
  @Override
  public void setWebClipperDimension(GATracker.CustomDimension dimension, String value) {
    if (!TextUtils.isEmpty(value)) {
      synchronized (this) {
        mWebClipperDimensionMap.put(dimension.getReadableName(), value);
      }
    }
  }

  /**
   * Each tracking method from here on follows the same guard: it forwards to the adapter only when
   * Countly is enabled and an adapter exists, and otherwise drops the call silently.
   */
  @Override
  public void trackDataWarehouseScreenView(String screenName) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackDataWarehouseScreenView(screenName);
    }
  }

  @Override
  public void trackException(@NonNull String description) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackException(description);
    }
  }

  @Override
  public void trackECommerceItem(String transactionId, String name, String sku, String category, double price, long quantity, String currencyCode) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackECommerceItem(transactionId, name, sku, category, price, quantity, currencyCode);
    }
  }

  @Override
  public void trackECommerceTransaction(String transactionId, String affiliation, double revenue, double shipping, double tax, String currencyCode) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackECommerceTransaction(transactionId, affiliation, revenue, shipping, tax, currencyCode);
    }
  }

  @Override
  public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackEvent(category, action, label);
    }
  }

  /**
   * This overload also forwards a map of free-form string-keyed dimensions alongside the typed
   * ones.
   */
  @Override
  public void trackEventWithCustomENDimensions(@NonNull String category, @NonNull String action, @NonNull String label,
                                               Map<GoogleAnalyticsDimension, String> customDmiensions, Map<String, String> extraCustomDmiensions) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackEventWithCustomENDimensions(category, action, label, customDmiensions, extraCustomDmiensions);
    }
  }

  @Override
  public void trackEvent(String category, String action, String label, long value) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackEvent(category, action, label, value);
    }
  }

  /**
   * Whether this is sent at once is left to the adapter; the wrapper only applies the usual guard.
   */
  @Override
  public void trackEventImmediately(String category, String action, String label, long value) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackEventImmediately(category, action, label, value);
    }
  }

  @Override
  public void trackPageView(String screenName) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackPageView(screenName);
    }
  }

  @Override
  public void trackEventWithCustomDimensions(@NonNull String category, @NonNull String action, @NonNull String label, Map<GATracker.CustomDimension, String> customDmiensions) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackEventWithCustomDimensions(category, action, label, customDmiensions);
    }
  }

  @Override
  public void trackEventWithCustomENDimensions(@NonNull String category, @NonNull String action, @NonNull String label, Map<GoogleAnalyticsDimension, String> customDmiensions) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackEventWithCustomENDimensions(category, action, label, customDmiensions);
    }
  }

  @Override
  public void trackWebClipperEvent(String category, String action, String hostName, String url) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackWebClipperEvent(category, action, hostName, url);
    }
  }

  @Override
  public void trackGeneralCampaignAndTrafficSourceAttribution(String utmCampaign, String utmSource, String utmMedium, String utmContent) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackGeneralCampaignAndTrafficSourceAttribution(utmCampaign, utmSource, utmMedium, utmContent);
    }
  }

  /**
   * The value is passed on as a nullable string here; the long-valued overload above handles
   * numeric values.
   */
  @Override
  public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label, @Nullable String value) {
    if (isCountlyEnable() && trackerAdapter != null) {
      trackerAdapter.trackEvent(category, action, label, value);
    }
  }
}

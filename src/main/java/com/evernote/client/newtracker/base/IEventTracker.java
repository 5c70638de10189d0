package com.evernote.client.newtracker.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;

import java.util.Map;

/**
 * 类名称：IEventTracker
 * 类描述：GA事件追踪接口
 */
public interface IEventTracker {

  /**
   * Track evernote event with ga default dimensions.
   *
   * @param category the category
   * @param action   the action
   * @param label    the label
   */
  void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label);

  /**
   * 有值信息的事件
   *
   * @param category 事件分类
   * @param action   事件操作
   * @param label    事件标签
   * @param value    事件的值，无值时置0
   */
  void trackEvent(String category, String action, String label, long value);

  /**
   * Track evernote event with ga default dimensions and customized dimensions.
   *
   * @param category    the category
   * @param action      the action
   * @param label       the label
   * @param value       the value
   */
  void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label, @Nullable String value);

  /**
   * 立即发送事件
   *
   * @param category category
   * @param action   action
   * @param label    label
   * @param value    value
   */
  void trackEventImmediately(String category, String action, String label, long value);

  /**
   * 发送带额外自定义参数的EventTracker事件
   *
   * @param category         类别
   * @param action           动作
   * @param label            标签
   * @param customDmiensions the dimensions
   */
  void trackEventWithCustomDimensions(@NonNull String category, @NonNull String action, @NonNull String label, Map<GATracker.CustomDimension, String> customDmiensions);

  /**
   * 发送带额外自定义ENDimensions参数的EventTracker事件
   *
   * @param category         类别
   * @param action           动作
   * @param label            标签
   * @param customDmiensions 自定义参数
   */
  void trackEventWithCustomENDimensions(@NonNull String category, @NonNull String action, @NonNull String label, Map<GoogleAnalyticsDimension, String> customDmiensions);

  /**
   * 发送带额外自定义ENDimensions参数的EventTracker事件
   *
   * @param category              类别
   * @param action                动作
   * @param label                 标签
   * @param customDmiensions      自定义参数
   * @param extraCustomDmiensions 额外的自定义参数
   */
  void trackEventWithCustomENDimensions(@NonNull String category, @NonNull String action, @NonNull String label, Map<GoogleAnalyticsDimension, String> customDmiensions, Map<String, String> extraCustomDmiensions);

  /**
   * 通用 utm跟踪
   *
   * @param utmCampaign
   * @param utmSource
   * @param utmMedium
   * @param utmContent
   */
  void trackGeneralCampaignAndTrafficSourceAttribution(String utmCampaign, String utmSource, String utmMedium, String utmContent);

  /**
   * 扩展剪裁事件统计
   *
   * @param category webClipper category
   * @param action   webClipper action
   * @param hostName 剪藏所在的host
   * @param url      剪藏的url
   */
  void trackWebClipperEvent(String category, String action, String hostName, String url);

}

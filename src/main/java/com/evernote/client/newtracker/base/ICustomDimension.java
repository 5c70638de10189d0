package com.evernote.client.newtracker.base;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;

/**
 * 类名称：ICustomDimension
 * 类描述：GA自定义维度接口
 */
public interface ICustomDimension {

  /**
   * 设置CustomDimension，用于给Analytics事件打标签
   *
   * @param dimension CustomDimension
   * @param value     CustomDimension的值
   */
  void setCustomDimension(GATracker.CustomDimension dimension, String value);

  /**
   * 设置自定义维度
   *
   * @param dimension
   * @param value
   */
  void setCustomDimension(GoogleAnalyticsDimension dimension, String value);

  /**
   * 设置自定义维度
   *
   * @param dimension
   * @param value
   */
  void setWebClipperDimension(GATracker.CustomDimension dimension, String value);

}

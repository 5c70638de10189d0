package com.evernote.client.newtracker.countly;

import com.evernote.client.newtracker.base.ITrackerConfig;

/**
 * 类名称：ICountlyConfig
 * 类描述：Countly的服务器地址、应用key和开关配置
 */
public interface ICountlyConfig extends ITrackerConfig {

  /**
   * @return Countly服务器地址
   */
  String serverUrl();

  /**
   * @return Countly应用key
   */
  String appKey();

  /**
   * @return Countly是否开启，关闭时所有追踪事件都被丢弃
   */
  boolean isCountlyEnable();
}

package com.evernote.client.newtracker.base;

/**
 * 类名称：ITrackerConfig
 * 类描述：Countly配置接口
 */
public interface ITrackerConfig {

  /**
   * 启动/关闭日志显示
   *
   * @param enabled
   */
  void enableDebugLogging(boolean enabled);

}

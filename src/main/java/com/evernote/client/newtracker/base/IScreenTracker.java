package com.evernote.client.newtracker.base;

/**
 * 类名称：IScreenTracker
 * 类描述：Countly页面路由统计追踪接口
 */
public interface IScreenTracker {

  /**
   * 发送pageView view事件
   *
   * @param screenName the screen name
   */
  void trackPageView(String screenName);

  /**
   * 数据仓库 screenview事件
   *
   * @param screenName the screenView
   */
  void trackDataWarehouseScreenView(String screenName);

}

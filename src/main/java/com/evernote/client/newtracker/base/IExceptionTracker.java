package com.evernote.client.newtracker.base;

import androidx.annotation.NonNull;

/**
 * 类名称：IExceptionTracker
 * 类描述：GA异常追踪接口
 */
public interface IExceptionTracker {

  /**
   * @param description 异常描述
   */
  void trackException(@NonNull String description);

}

package com.evernote.client.gtm.tests;

/**
 * Interface implemented by each TestGroup Enum.
 */
public interface BaseTestGroupInterface {
  /**
   * Return group name, e.g. A_foo or B_bar.
   *
   */
  String getGroupName();
}

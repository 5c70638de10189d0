package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestId;

/*
  Interface implemented by subclasses of BaseTest.
 */
public interface BaseTestInterface<T extends BaseTestGroupInterface> {
  /*
     Return default test group, which is used when no matching group is found.
  */
  T getDefaultGroup();

  /*
    Return the test id.
   */
  TestId getTestId();

  /*
    Return whether this device should be included in the test.
   */
  boolean shouldIncludeDeviceInTest();
}

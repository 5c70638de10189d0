/*
 * Split test deciding whether to show the first-note reminder message. showMessage is true only
 * for the SHOW_REMINDERS group (B_Reminders), and CONTROL is the default. The test's analytics
 * event is marked as sent once only.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class FirstNoteReminderTest extends BaseTest<FirstNoteReminderTest.TestGroup> {
  public FirstNoteReminderTest() {
    super(TestId.FIRST_NOTE_REMINDER_EXPERIMENT, TestGroup.class);
  }

  public static boolean showMessage() {
    // Identity comparison is enough because the groups are enum constants.
    return TestGroups.getEnabledTestGroupNonNull(TestId.FIRST_NOTE_REMINDER_EXPERIMENT) == TestGroup.SHOW_REMINDERS;
  }

  @Override
  public boolean clearTestState() {
    return false;
  }

  @Override
  public TestGroup getDefaultGroup() {
    return TestGroup.CONTROL;
  }

  @Override
  public boolean shouldIncludeDeviceInTest() {
    return true;
  }

  @Override
  public boolean sendAnalyticsEventOnlyOnce() {
    // Overrides BaseTest's false default, so this test's analytics event is flagged to be sent
    // only once.
    return true;
  }

  public enum TestGroup implements BaseTestGroupInterface {
    CONTROL("A_Control"),
    SHOW_REMINDERS("B_Reminders");

    private String mGroupName;

    TestGroup(String groupName) {
      mGroupName = groupName;
    }

    @Override
    public String getGroupName() {
      return mGroupName;
    }
  }
}

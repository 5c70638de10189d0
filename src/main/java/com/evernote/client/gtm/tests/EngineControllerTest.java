/*
 * Split test that gates whether engines may initialize. enginesAllowedToInitialize returns false
 * only for the CONTROL group. A null group from TestGroups is treated as CONTROL here, even though
 * the declared default group is LOAD_AND_SHOW.
 */
package com.evernote.client.gtm.tests;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class EngineControllerTest extends BaseTest<EngineControllerTest.TestGroup> {
  public static final Logger LOGGER = Logger.getLogger("EngineControllerTest");
  private static final boolean DEBUG = !Evernote.isPublicBuild();

  public EngineControllerTest() {
    super(TestId.ENGINE_CONTROLLER, TestGroup.class);
  }

  public static boolean enginesAllowedToInitialize() {
    // Returns true for LOAD_AND_SHOW. It returns false for CONTROL, including the case where
    // TestGroups returns no group at all.
    return !TestGroup.CONTROL.equals(getEnabledEngineTestGroup());
  }

  private static TestGroup getEnabledEngineTestGroup() {
    // Unlike the other tests here, this one uses getEnabledTestGroupStatic with false, which may
    // return null, so the check below is needed.
    TestGroup testGroup = TestGroups.getEnabledTestGroupStatic(TestId.ENGINE_CONTROLLER, false);
    if (testGroup == null) {
      if (DEBUG) {
        LOGGER.warn("getEnabledTestGroup - getEnabledTestGroup returned null; returning CONTROL");
      }
      // Falling back to CONTROL blocks engine initialization whenever the group cannot be
      // determined.
      return TestGroup.CONTROL;
    }

    if (DEBUG) {
      LOGGER.debug("getEnabledTestGroup - enabled group name = " + testGroup.name());
    }
    return testGroup;
  }

  @Override
  public TestGroup getDefaultGroup() {
    // This is the default BaseTest uses for unknown names, so it differs from the CONTROL fallback
    // above.
    return TestGroup.LOAD_AND_SHOW;
  }

  @Override
  public boolean shouldIncludeDeviceInTest() {
    // No additional requirements
    return true;
  }

  @Override
  public boolean clearTestState() {
    return false;
  }

  public enum TestGroup implements BaseTestGroupInterface {
    // Group names must be unique and should be named like this:  A_foo, B_bar, C_baz, etc.
    CONTROL("A_control"),
    LOAD_AND_SHOW("C_loadedShow");

    public String mGroupName;

    TestGroup(String groupName) {
      mGroupName = groupName;
    }

    @Override
    public String getGroupName() {
      return mGroupName;
    }
  }
}
